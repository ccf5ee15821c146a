/*
 * Checks the module's two store methods on a Robolectric activity. Each starts an ACTION_VIEW
 * intent and answers success with status 1 and the target as msg. When the activity cannot be
 * started, it answers an error with status 0. answers keeps every callback result as text, in
 * arrival order.
 */
package com.dorrobex.marketComment;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketCommentTest {

    private Activity activity;
    private MarketComment module;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new MarketComment(new UZWebView(activity));
    }

    private UZModuleContext call(String params) throws Exception {
        return new UZModuleContext(new JSONObject(params),
                (success, ret, err) -> answers.add((success ? "success " : "error ") + ret));
    }

    @Test
    public void gotoSelectOpensTheStorePage() throws Exception {
        module.jsmethod_gotoSelect(call("{\"package_name\":\"com.example.app\"}"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The package name becomes the id of a market details URI.
        assertEquals("market://details?id=com.example.app", started.getDataString());
        assertEquals("success {\"status\":1,\"msg\":\"com.example.app\"}", answers.get(0));
    }

    @Test
    public void openUrlStartsTheNamedActivity() throws Exception {
        module.jsmethod_openUrl(call("{\"url\":\"https://example.com/a\",\"package_name\":\"com.example.app\","
                + "\"activity_name\":\"com.example.app.Main\"}"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // An explicit component is built from package_name and activity_name, so the intent
        // targets that activity directly.
        assertEquals("com.example.app", started.getComponent().getPackageName());
        assertEquals("com.example.app.Main", started.getComponent().getClassName());
        assertEquals("https://example.com/a", started.getDataString());
        // org.json writes each slash in the msg string as a backslash and slash.
        assertEquals("success {\"status\":1,\"msg\":\"https:\\/\\/example.com\\/a\"}", answers.get(0));
    }

    @Test
    public void activityThatCannotStartAnswersAnError() throws Exception {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // known activity resolves, so both calls take their error path.
        shadowOf(activity.getApplication()).checkActivities(true);
        module.jsmethod_gotoSelect(call("{\"package_name\":\"com.example.app\"}"));
        // No package_name or activity_name is given here; the error answer still carries the URL
        // as msg.
        module.jsmethod_openUrl(call("{\"url\":\"https://example.com/a\"}"));

        assertEquals(List.of("error {\"status\":0,\"msg\":\"com.example.app\"}",
                "error {\"status\":0,\"msg\":\"https:\\/\\/example.com\\/a\"}"), answers);
    }
}
