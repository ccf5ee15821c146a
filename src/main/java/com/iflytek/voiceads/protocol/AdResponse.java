/*
 * Holds the fields of a single-ad server reply and fills them from its JSON. parse reads the text,
 * resets the fields, then copies the keys into them, turning a nested target into its own
 * JSONObject and base64-decoding the material content when ma_enc asks for it. A reply that is not
 * valid JSON raises AdError 70500.
 */
package com.iflytek.voiceads.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.util.AdLog;
import com.iflytek.voiceads.util.CodecUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Convert json to local variables.
 */
public class AdResponse {
    /**
     * Used only to route the trace log of the raw reply.
     */
    private Context context;

    /*
     * common response.
     */
    public int resultCode;
    public String infoCn;
    public String infoEn;
    public String adType;

    /*
     * data response.
     */
    public String material;
    public String platformId;
    public String packageName;
    public String sessionId;
    public String materialContent;
    public String encoding;
    public int duration;
    public String cssUrl;
    public String jsUrl;
    public String needSend;
    public JSONObject target;

    /*
     * urls response.
     */
    public JSONArray imprUrls;
    public JSONArray clickUrls;
    public JSONArray downStartUrls;
    public JSONArray downSuccUrls;
    public JSONArray installStartUrls;
    public JSONArray installSuccUrls;

    /*
     * advanced response.
     */
    public String closeIcon;

    public AdResponse(Context context) {
        this.context = context;
    }

    /**
     * set default value for instance.
     */
    public void reset() {
        // Most of these defaults are overwritten by parse, because optInt and optString give 0 and
        // empty strings for absent keys; resultCode, for one, ends as 0, not -1, when rc is
        // missing.
        resultCode = -1;
        infoEn = "";
        infoCn = "";
        adType = "";

        material = "";
        materialContent = "";
        encoding = "";

        packageName = "";
        needSend = "";
        clearUrls(imprUrls);
        clearUrls(clickUrls);
        clearUrls(downStartUrls);
        clearUrls(downSuccUrls);
        clearUrls(installStartUrls);
        clearUrls(installSuccUrls);
        duration = 0;
        closeIcon = "";
        sessionId = "";
        cssUrl = "";
        jsUrl = "";
        platformId = "";
        target = null;
    }

    public void clearUrls(JSONArray urls) {

    }

    /**
     * fill Response variables from raw json data.
     */
    public void parse(String data) throws AdError {
        try {
            // Parsing happens before reset, so an invalid reply throws while the fields still hold
            // the previous response.
            JSONObject jsonObject = new JSONObject(data);
            AdLog.debug("Ad_Android_SDK", "reponse1:" + jsonObject.toString());
            AdLog.trace(context, "reponse data:" + jsonObject.toString(), Log.VERBOSE);
            reset();
            resultCode = jsonObject.optInt("rc");
            infoEn = jsonObject.optString("info_en");
            infoCn = jsonObject.optString("info_cn");
            adType = jsonObject.optString("adtype");
            material = jsonObject.optString("mat");// Content Type
            materialContent = jsonObject.optString("ma");// Content

            encoding = jsonObject.optString("ma_enc");
            // optJSONArray leaves these null when a key is missing or is not an array.
            imprUrls = jsonObject.optJSONArray("impr_url");
            clickUrls = jsonObject.optJSONArray("click_url");

            packageName = jsonObject.optString("package_name");
            needSend = jsonObject.optString("need_send");
            downStartUrls = jsonObject.optJSONArray("inst_downstart_url");
            downSuccUrls = jsonObject.optJSONArray("inst_downsucc_url");
            installStartUrls = jsonObject.optJSONArray("inst_installstart_url");
            installSuccUrls = jsonObject.optJSONArray("inst_installsucc_url");

            // An absent or non-numeric dur gives 0.
            duration = jsonObject.optInt("dur");

            closeIcon = jsonObject.optString("close_icon");
            sessionId = jsonObject.optString("sessionid");
            cssUrl = jsonObject.optString("css_url");
            platformId = jsonObject.optString("platform_id");
            jsUrl = jsonObject.optString("js_url");
            // The nested target is read back as JSON text and re-parsed; absent or empty gives
            // null, and text that is not a JSON object throws and ends as AdError 70500.
            String targetString = jsonObject.optString("target");
            if (TextUtils.isEmpty(targetString)) {
                target = null;
            } else {
                target = new JSONObject(targetString);
            }

            // Matched ignoring case, so BASE64 also triggers decoding; any other encoding leaves
            // the content as received.
            if (encoding.equalsIgnoreCase("base64")) {
                materialContent = CodecUtil.decodeBase64(materialContent);
            }
            AdLog.debug("Ad_Android_SDK", materialContent);
        } catch (JSONException e) {
            e.printStackTrace();
            AdLog.error("Ad_Android_SDK", "Invalid response data!");
            throw new AdError(70500);
        }
    }

}
