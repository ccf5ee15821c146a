/*
 * Exposes a JavaScript-callable method that sets up the TTAdManager with an app id and name,
 * builds a TTAdNative from it, and loads and shows one interstitial (interaction) ad for a given
 * slot id. jsmethod_show_ad_cp must run first because it assigns mTTAdNative, which
 * loadInteractionAd uses. Ad lifecycle and download events are only logged under TAG and toasted,
 * and no result is sent back through the module context.
 */
package com.dorrobex.jike;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class APIModuleMain extends UZModule implements View.OnClickListener {

	/**
	 * Set by jsmethod_show_ad_cp on every call, so each call builds a fresh native loader from the
	 * reconfigured manager.
	 */
	private TTAdNative mTTAdNative;

	private Button mShow_InterstitialAd_btn;
	private Button mShow_InterstitialAd_btn_ladingpage;
	private static String TAG = "InteractionActivity";


	public APIModuleMain(UZWebView webView) {
		super(webView);
	}

	/**
	 * Expects mTTAdNative to be non-null. Width and height become the accepted image size of the
	 * slot, for example 600 by 600 when the caller passes neither.
	 */
	private void loadInteractionAd(String _codeid, int width, int height) {
		my_msg("loadInteractionAd" +_codeid);
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(_codeid)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(width, height)
				.build();
		mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
			@Override
			public void onError(int code, String message) {
				// Load errors end here: the code and message go only to my_msg, and no ad is
				// shown.
				my_msg("code: " + code + "  message: " + message);
			}

			@Override
			public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {

				TToast.show(mContext, "type:  " + ttInteractionAd.getInteractionType() + "");
				// Listeners are attached before showInteractionAd so that the show, click and
				// dismiss events of this ad are caught, and each one logs under TAG and toasts.
				ttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
					@Override
					public void onAdClicked() {

						Log.d(TAG,"被点击");
						TToast.show(mContext, "广告被点击");
					}

					@Override
					public void onAdShow() {
						Log.d(TAG,"被展示");

						TToast.show(mContext, "广告被展示");


					}

					@Override
					public void onAdDismiss() {
						Log.d(TAG,"插屏广告消失");
						TToast.show(mContext, "广告消失");


					}

				});
				// 下载类广告
				if (ttInteractionAd.getInteractionType() == 4) {
					// Only ads whose interaction type is 4 get download progress callbacks; other
					// types are shown without one.
					ttInteractionAd.setDownloadListener(new TTAppDownloadListener() {
						@Override
						public void onIdle() {
							Log.d(TAG,"点击开始下载");
							TToast.show(mContext, "点击开始下载");

						}

						@Override
						public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
							Log.d(TAG,"下载中");
							TToast.show(mContext, "下载中");
						}

						@Override
						public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
							Log.d(TAG,"下载暂停");
							TToast.show(mContext, "下载暂停");

						}

						@Override
						public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
							Log.d(TAG,"下载失败");
							TToast.show(mContext, "下载失败");


						}

						@Override
						public void onDownloadFinished(long totalBytes, String fileName, String appName) {
							Log.d(TAG,"下载完成");
							TToast.show(mContext, "下载完成");


						}

						@Override
						public void onInstalled(String fileName, String appName) {
							Log.d(TAG,"安装完成");
							TToast.show(mContext, "安装完成");


						}
					});
				}

				ttInteractionAd.showInteractionAd(mContext);
			}
		});

	}

	public void jsmethod_show_ad_cp(UZModuleContext moduleContext) {
		my_msg("jsmethod_show_ad_cp");
		// app_id and pos_id have no defaults here, while width and height each fall back to 600.
		String APP_ID = moduleContext.optString("app_id");
		String POS_ID = moduleContext.optString("pos_id");

		String app_name = moduleContext.optString("app_name");


		int banner_width = moduleContext.optInt("width", 600);
		int banner_height = moduleContext.optInt("height", 600);
		int margin_left = moduleContext.optInt("margin_left");
		int margin_top = moduleContext.optInt("margin_top");
		my_msg(APP_ID);

		// The manager is obtained from the factory with mContext and gets the app id and name
		// again on every call before the native loader is created from it.
		TTAdManager ttAdManager = TTAdManagerFactory.getInstance(mContext);
		ttAdManager.setAppId(APP_ID);
		ttAdManager.setName(app_name);
		ttAdManager.setPaid(true);
		my_msg(app_name);

		mTTAdNative = ttAdManager.createAdNative(mContext);


		loadInteractionAd(POS_ID,banner_width, banner_height);


	}



	// 创建Toast但不显示
	public void my_msg(String _msg)
	{
		Toast.makeText(mContext, _msg, Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View v) {

	}

}
