/*
 * Handles a tap on a video ad by opening the ad's click target and then firing the click-tracking
 * URLs held in clickInfo. The target goes through ClickHandler, or for download clicks becomes a
 * JSON request for AppDownloader. Tracking URLs may carry touch-coordinate placeholders, which are
 * filled from the ad slot params that VideoAdView stores on touch.
 */
package com.iflytek.voiceads.videoad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import com.iflytek.voiceads.download.AppDownloader;
import com.iflytek.voiceads.protocol.AdSlot;
import com.iflytek.voiceads.request.ClickHandler;
import com.iflytek.voiceads.util.AdLog;
import com.iflytek.voiceads.util.TrackingUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAdClickHandler {

    private Context context;
    protected AdSlot adInfoProvider;
    public VideoAdClickInfo clickInfo;

    private void openClickUrl() {

        String clickUrl = clickInfo.clickUrl;
        // URLUtil.isValidUrl rejects null and unrecognised schemes; "about:blank" passes that
        // check, so it is excluded explicitly.
        if (!URLUtil.isValidUrl(clickUrl) || clickUrl.equals("about:blank")) {
            AdLog.info("Ad_Android_SDK", "Invalid click url: " + clickUrl);
            return;
        }
        // Any click type other than "download", including null, goes to ClickHandler, just as
        // "redirect" does.
        if ("redirect".equalsIgnoreCase(clickInfo.clickType)) {
            ClickHandler.handleClick(context, null, clickUrl, adInfoProvider, null);
        } else if ("download".equalsIgnoreCase(clickInfo.clickType)) {
            try {
                JSONObject clickObj = new JSONObject();
                clickObj.put("url", clickUrl);
                clickObj.put("inst_downstart_url", clickInfo.downloadStartUrls);
                clickObj.put("inst_downsucc_url", clickInfo.downloadSuccUrls);
                clickObj.put("inst_installstart_url", clickInfo.installStartUrls);
                clickObj.put("inst_installsucc_url", clickInfo.installSuccUrls);
                String packageName = clickInfo.packageName;
                // An empty package name is sent as "noPackage". Any exception while building or
                // starting the download is caught and printed.
                if (packageName.length() > 0) {
                    clickObj.put("package_name", clickInfo.packageName);
                } else {
                    clickObj.put("package_name", "noPackage");
                }

                AppDownloader downloader = AppDownloader.getInstance(context);
                downloader.setAdSlot(adInfoProvider);
                downloader.startDownload((Activity) context, clickObj.toString());
                AdLog.trace(context, "Installation -- startRequest", Log.VERBOSE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ClickHandler.handleClick(context, null, clickUrl, adInfoProvider, null);
        }

    }

    public void reportClick() {

        // The target is opened before tracking, and tracking still runs even when the URL was
        // rejected.
        openClickUrl();

        if (clickInfo.clickTrackUrls != null){
            try {
                JSONArray clickTrackUrls = clickInfo.clickTrackUrls;
                String  clickTrackUrlsStr = clickTrackUrls.toString();
                // Placeholders are replaced in the serialised array and the text is parsed back
                // into a JSONArray; for example, "x=IT_CLK_PNT_DOWN_X" becomes "x=120.0" when
                // ACTION_DOWN_X was stored as "120.0".
                if (clickTrackUrlsStr.contains("IT_CLK_PNT_DOWN_X") || clickTrackUrlsStr.contains("IT_CLK_PNT_DOWN_Y")
                || clickTrackUrlsStr.contains("IT_CLK_PNT_UP_X")   || clickTrackUrlsStr.contains("IT_CLK_PNT_UP_Y")){
                    clickTrackUrls = new JSONArray(clickTrackUrlsStr
                            .replaceAll("IT_CLK_PNT_DOWN_X", adInfoProvider.getParam("ACTION_DOWN_X"))
                            .replaceAll("IT_CLK_PNT_DOWN_Y", adInfoProvider.getParam("ACTION_DOWN_Y"))
                            .replaceAll("IT_CLK_PNT_UP_X", adInfoProvider.getParam("ACTION_UP_X"))
                            .replaceAll("IT_CLK_PNT_UP_Y", adInfoProvider.getParam("ACTION_UP_Y")));
                }

                TrackingUtils.report(null, clickTrackUrls);
            }catch (Exception e){
                e.printStackTrace();
                TrackingUtils.report(null, clickInfo.clickTrackUrls);
            }
        }
    }
}
