/*
 * Drives the show_ad_cp module method in a Robolectric activity and checks the ad's outcome only
 * through dialogs and toasts. The test passes the app id, position id and app name, then checks
 * that a dialog shows and that the type toast and the show toast appear. A click on the ad view
 * must give the click and download toasts, and dismissing the dialog the dismiss toast.
 */
package com.dorrobex.jike;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class APIModuleMainTest {

    private APIModuleMain module;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new APIModuleMain(new UZWebView(activity));
    }

    private void show(String params) throws Exception {
        // The callback fails the test if it is ever called, so results must arrive only as toasts.
        module.jsmethod_show_ad_cp(new UZModuleContext(new JSONObject(params),
                (success, ret, err) -> fail("show_ad_cp never answers")));
        // Runs the work the call queued on the main looper, so the dialog exists before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsClicksAndDismissesTheAd() throws Exception {
        show("{\"app_id\":\"5001121\",\"pos_id\":\"901121417\",\"app_name\":\"demo\"}");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ShadowToast.showedToast("type:  4"));
        assertTrue(ShadowToast.showedToast("广告被展示"));

        ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(ShadowToast.showedToast("广告被点击"));
        assertTrue(ShadowToast.showedToast("点击开始下载"));

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("广告消失"));
    }
}
