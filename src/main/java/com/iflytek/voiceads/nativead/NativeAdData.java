/*
 * Wraps one ad object from a batch reply, with the context and ad slot it was loaded for, and
 * answers the NativeAdInfo getters by reading keys straight from that JSON. trackImpression checks
 * that the view is really on an unlocked, lit screen, reports the impression URLs and sets the
 * exposed flag. trackClick always calls openLandingUrl but reports click URLs only while that flag
 * is set, so an impression must succeed before clicks are counted. The landing action depends on
 * adtype: download ads go to AppDownloader, all others to ClickHandler.
 */
package com.iflytek.voiceads.nativead;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;

import com.iflytek.voiceads.NativeAdInfo;
import com.iflytek.voiceads.download.AppDownloader;
import com.iflytek.voiceads.protocol.AdSlot;
import com.iflytek.voiceads.request.ClickHandler;
import com.iflytek.voiceads.util.AdLog;
import com.iflytek.voiceads.util.DeviceUtils;
import com.iflytek.voiceads.util.TrackingUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdData extends NativeAdInfo {
    private JSONObject json;
    private Context context;
    protected AdSlot adSlot;
    private String logTag = "NativeData";

    /**
     * Holds the latest trackImpression outcome: true after a reported impression, false after a
     * failed visibility check, and unchanged when the view is visible but impr_url is absent.
     */
    private boolean exposed;

    public NativeAdData(JSONObject json, Context context, AdSlot adSlot) {
        this.exposed = false;
        this.json = json;
        this.context = context;
        this.adSlot = adSlot;
    }

    private void openLandingUrl() {
        String landingUrl = this.json.optString("landing_url");
        // Only a valid URL other than about:blank is acted on; anything else, including a missing
        // landing_url, is just logged.
        if (URLUtil.isValidUrl(landingUrl) && !landingUrl.equals("about:blank")) {
            if ("redirect".equalsIgnoreCase(this.json.optString("adtype"))) {
                ClickHandler.handleClick(this.context, null, landingUrl, this.adSlot, null);
            } else if ("download".equalsIgnoreCase(this.json.optString("adtype"))) {
                try {
                    JSONObject downloadInfo = new JSONObject();
                    downloadInfo.put("url", landingUrl);
                    downloadInfo.put("inst_downstart_url", this.json.optJSONArray("inst_downstart_url"));
                    downloadInfo.put("inst_downsucc_url", this.json.optJSONArray("inst_downsucc_url"));
                    downloadInfo.put("inst_installstart_url", this.json.optJSONArray("inst_installstart_url"));
                    downloadInfo.put("inst_installsucc_url", this.json.optJSONArray("inst_installsucc_url"));
                    // An empty or missing package_name is sent as noPackage, so the downloader
                    // always receives a non-empty name.
                    if (this.json.optString("package_name").length() > 0) {
                        downloadInfo.put("package_name", this.json.optString("package_name"));
                    } else {
                        downloadInfo.put("package_name", "noPackage");
                    }

                    AppDownloader downloader = AppDownloader.getInstance(this.context);
                    downloader.setAdSlot(this.adSlot);
                    // The context must be an Activity; any other context makes this cast throw,
                    // the catch below swallows it and no download starts.
                    downloader.startDownload((Activity)this.context, downloadInfo.toString());
                    AdLog.trace(this.context, "Installation -- startRequest", Log.VERBOSE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any adtype other than download, not only redirect, opens the URL through
                // ClickHandler.
                ClickHandler.handleClick(this.context, null, landingUrl, this.adSlot, null);
            }
        } else {
            AdLog.warn("Ad_Android_SDK", "Invalid click url: " + landingUrl);
        }

    }

    @Override
    public String getTitle() {
        // Returns null rather than optString's empty string when the key is absent, so callers can
        // tell missing from empty; the other single-value getters follow the same rule.
        return this.json.has("title") ? this.json.optString("title") : null;
    }

    @Override
    public boolean trackImpression(View v) {
        boolean result = false;
        // All five checks must pass: screen unlocked and on, view VISIBLE, shown through its
        // parent chain, and inside the visible screen area.
        if (!DeviceUtils.isScreenLocked(this.context) && !DeviceUtils.isScreenOff(this.context) && v.getVisibility() == View.VISIBLE && v.isShown() && DeviceUtils.isVisibleOnScreen(this.context, v)) {
            if (this.json.has("impr_url")) {
                result = true;
                exposed = true;
                Log.i(logTag, "曝光成功");
                // Each passing call reports again; nothing here limits impressions to one per ad.
                TrackingUtils.report(null, this.json.optJSONArray("impr_url"));
            }
        } else {
            Log.i(logTag, "曝光失败");
            exposed = false;
        }

        return result;
    }

    @Override
    public String getSubTitle() {
        return this.json.has("sub_title") ? this.json.optString("sub_title") : null;
    }

    @Override
    public boolean trackClick(View v) {
        boolean result = false;
        // Runs before and regardless of the exposed check, so the landing page or download opens
        // even when the click is not reported.
        openLandingUrl();
        if (exposed) {
            if (this.json.has("click_url")) {
                result = true;
                JSONArray jsonArray = this.json.optJSONArray("click_url");
                try {
                    String tmp = jsonArray.toString();
                    // Macros in the click URLs are replaced with the touch coordinates kept in the
                    // ad slot, e.g. ...?x=IT_CLK_PNT_DOWN_X becomes ...?x=-999 while ACTION_DOWN_X
                    // still holds the slot's default; the array is rebuilt only when a macro
                    // occurs.
                    if (tmp.contains("IT_CLK_PNT_DOWN_X") || tmp.contains("IT_CLK_PNT_DOWN_Y") || tmp.contains("IT_CLK_PNT_UP_X") || tmp.contains("IT_CLK_PNT_UP_Y")) {
                        tmp = tmp
                                .replaceAll("IT_CLK_PNT_DOWN_X", adSlot.getParam("ACTION_DOWN_X"))
                                .replaceAll("IT_CLK_PNT_DOWN_Y", adSlot.getParam("ACTION_DOWN_Y"))
                                .replaceAll("IT_CLK_PNT_UP_X", adSlot.getParam("ACTION_UP_X"))
                                .replaceAll("IT_CLK_PNT_UP_Y", adSlot.getParam("ACTION_UP_Y"));
                        jsonArray = new JSONArray(tmp);
                    }
                    TrackingUtils.report(null, jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If substitution or re-parsing fails, the original click URLs are reported
                    // with their macros left in place.
                    TrackingUtils.report(null, this.json.optJSONArray("click_url"));
                }
            }
        }

        return result;
    }

    @Override
    public String getImageUrl() {
        return this.json.has("image") ? this.json.optString("image") : null;
    }

    @Override
    public String getIconUrl() {
        return this.json.has("icon") ? this.json.optString("icon") : null;
    }

    @Override
    public ArrayList<String> getImageUrls() {
        ArrayList<String> urls = null;
        if (this.json.has("img_urls")) {
            JSONArray array = this.json.optJSONArray("img_urls");
            urls = new ArrayList<>();
            // An entry that getString throws on is skipped, so the list can be shorter than
            // img_urls; without the key the method returns null, not an empty list.
            for (int i = 0; i < array.length(); i++) {
                try {
                    urls.add(array.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return urls;
    }
}
