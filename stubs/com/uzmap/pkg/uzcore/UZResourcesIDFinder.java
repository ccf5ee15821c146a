/*
 * Stand-in for the host app's resource lookup: ids by name in the running app's resources.
 */
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.content.Context;

public class UZResourcesIDFinder {

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResAnimID(String name) {
        return find(name, "anim");
    }

    private static int find(String name, String type) {
        Context app = ActivityThread.currentApplication();
        return app == null ? 0 : app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
