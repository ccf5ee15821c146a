/*
 * Shows the message as a short toast in the given context.
 */
package com.dorrobex.jike;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast.
 */
public class TToast {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
