/*
 * Plain holder for a video ad's click type, target URL, tracking lists and package name, read by
 * VideoAdClickHandler.
 */
package com.iflytek.voiceads.videoad;

import org.json.JSONArray;

public class VideoAdClickInfo {
    public String clickType;
    public String clickUrl;
    public JSONArray clickTrackUrls;
    public JSONArray downloadStartUrls;
    public JSONArray downloadSuccUrls;
    public JSONArray installStartUrls;
    public JSONArray installSuccUrls;
    public String packageName;
}
