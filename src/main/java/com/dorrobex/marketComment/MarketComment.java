package com.dorrobex.marketComment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketComment extends UZModule {

	private UZModuleContext mJsCallback;

	public MarketComment(UZWebView webView) {
		super(webView);

	}

	// 去评分
	public void jsmethod_gotoSelect(UZModuleContext moduleContext) {
		String package_name = moduleContext.optString("package_name");
		String mAddress = "market://details?id=" + package_name;
		Intent marketIntent = new Intent("android.intent.action.VIEW");
		marketIntent.setData(Uri.parse(mAddress));
		// Android throws ActivityNotFoundException when nothing handles the market URI; the
		// script then gets an error with status 0.
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			failed(moduleContext, package_name);
			return;
		}

		// 成功
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", 1);
			// The result echoes the requested package name back to the caller.
			ret.put("msg", package_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);

	}

	public void jsmethod_openUrl(UZModuleContext moduleContext) {
		String url = moduleContext.optString("url");
		String title = moduleContext.optString("title");
		String msg = moduleContext.optString("msg");
		String package_name = moduleContext.optString("package_name");
		String activity_name = moduleContext.optString("activity_name");

        Intent mIntent = new Intent();
        // Both names are needed; the activity name must be the fully qualified class name inside
        // that package.
        ComponentName comp = new ComponentName(package_name, activity_name);
        mIntent.setComponent(comp);
        mIntent.setAction("android.intent.action.VIEW");
        mIntent.setData(Uri.parse(url));
        // The target activity must exist and be exported, or Android refuses the launch with an
        // exception; the script then gets an error with status 0.
        try {
            startActivity(mIntent);
        } catch (ActivityNotFoundException | SecurityException e) {
            failed(moduleContext, url);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title).setMessage(msg)
				.setPositiveButton("去领取", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});


		// 成功
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", 1);
			// The result echoes the url parameter back to the caller.
			ret.put("msg", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, true);

	}

	// 通知弹窗
	private AlertDialog.Builder mAlert;

	/** Answers a call whose activity could not be started: status 0, echoing the same value. */
	private void failed(UZModuleContext moduleContext, String msg) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", 0);
			ret.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.error(ret, null, true);
	}

}
