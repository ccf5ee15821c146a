/*
 * Full-screen activity that requests a splash ad into the spreadlayout container of its layout. It
 * ends with a RESULT_OK intent whose result extra is a JSON string with a status of click, failed
 * or close, and Adview.onActivityResult parses that string for the JavaScript caller. Click and
 * failure finish at once, and a close from the ad finishes with close. Returning to this screen
 * after leaving it finishes with click.
 */
package com.dorrobex.jike_ad_adview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galribex.interfaces.AdViewSpreadListener;
import com.galribex.manager.AdViewSpreadManager;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdView extends Activity implements AdViewSpreadListener {
    public static final int NOTIFY_COUNTER_NUM = 1;
    /**
     * Set when onRestart finds the window without focus, so the next restart finishes the splash
     * whatever the focus.
     */
    public boolean waitingOnRestart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(UZResourcesIDFinder.getResLayoutID("mo_adview_spread_layout"));


        // The key is supplied by Adview.jsmethod_showSplash through the intent.
        String key = getIntent().getStringExtra("key");

        // 设置开屏logo
        AdViewSpreadManager.getInstance(this).setSpreadLogo("");

        // 设置开屏通知类型
        AdViewSpreadManager.getInstance(this).setSpreadNotifyType(NOTIFY_COUNTER_NUM);

        int spread_layout_id = UZResourcesIDFinder.getResIdID("spreadlayout");
        // The container is found by a resource id resolved at run time and cast to RelativeLayout.
        // The key comes from the intent and is null if none was put there.
        AdViewSpreadManager.getInstance(this).request(SplashAdView.this, key,
                this, (RelativeLayout) findViewById(spread_layout_id), null);
    }

    @Override
    public void onAdSpreadNotifyCallback(String key, ViewGroup container, int notifyType,
                                         int secondsLeft) {

    }

    @Override
    public void onAdClick(String key) {
        Intent in = new Intent();
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", "click");
            in.putExtra("result", ret.toString());
            // Each exit path sets the result before finish and calls overridePendingTransition
            // right after finish, so the exit uses the zoom animations.
            setResult(RESULT_OK, in);
            finish();
            overridePendingTransition(UZResourcesIDFinder.getResAnimID("mo_adview_anim_zoomin"), UZResourcesIDFinder.getResAnimID("mo_adview_anim_zoomout"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClose(String key) {
        jump();
    }

    @Override
    public void onAdDisplay(String key) {

    }

    @Override
    public void onAdFailed(String key) {
        Intent in = new Intent();
        JSONObject ret = new JSONObject();

        try {
            ret.put("status", "failed");
            in.putExtra("result", ret.toString());
            setResult(RESULT_OK, in);
            finish();
            overridePendingTransition(UZResourcesIDFinder.getResAnimID("mo_adview_anim_zoomin"), UZResourcesIDFinder.getResAnimID("mo_adview_anim_zoomout"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdRecieved(String key) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so Activity's default back handling never runs and the back
        // key does not dismiss the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // 点击开屏后从其他界面返回时结束开屏
        jumpWhenCanClick();
    }

    private void jump() {
        Intent in = new Intent();
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", "close");
            in.putExtra("result", ret.toString());
            setResult(RESULT_OK, in);
            finish();
            overridePendingTransition(UZResourcesIDFinder.getResAnimID("mo_adview_anim_zoomin"), UZResourcesIDFinder.getResAnimID("mo_adview_anim_zoomout"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void jumpWhenCanClick() {
        // Finishes with a click status only when the window has focus or a previous restart was
        // deferred, and the manager's static hasJumped flag is false. For example, a first restart
        // without focus only sets waitingOnRestart, and the second restart finishes the activity.
        if ((this.hasWindowFocus() || waitingOnRestart)
                && !AdViewSpreadManager.hasJumped) {
            Intent in = new Intent();
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", "click");
                in.putExtra("result", ret.toString());
                setResult(RESULT_OK, in);
                finish();
                overridePendingTransition(UZResourcesIDFinder.getResAnimID("mo_adview_anim_zoomin"), UZResourcesIDFinder.getResAnimID("mo_adview_anim_zoomout"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            waitingOnRestart = true;
        }
    }

}
