/*
 * Holds the status fields and the ad object array from a batch reply, refilled on each parse;
 * NativeAdRequest keeps one instance and reads resultCode and batchAds after parsing.
 */
package com.iflytek.voiceads.protocol;

import android.content.Context;
import android.util.Log;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.util.AdLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchResponse {
    private Context context;
    /*
     * common response.
     */
    public int resultCode;
    public String infoCn;
    public String infoEn;
    public String matype;
    public int batchCount;

    /*
     * advanced response.
     */
    public JSONArray batchAds;

    public BatchResponse(Context context) {
        this.context = context;
    }

    /**
     * set default value for instance.
     */
    public void reset() {
        resultCode = -1;
        infoEn = "";
        infoCn = "";
        matype = "";
        batchCount = 0;
        setAds(batchAds);
    }

    /**
     * fill Response variables from raw json data.
     */
    public void parse(String data) throws AdError {
        try {
            // Invalid JSON throws here, before reset, so the previous reply's fields stay in place
            // and AdError 70500 is raised.
            JSONObject jsonObject = new JSONObject(data);
            AdLog.debug("Ad_Android_SDK", "reponse:" + jsonObject.toString());
            AdLog.trace(context, "reponse data:" + jsonObject.toString(), Log.VERBOSE);
            reset();
            // A missing rc reads as 0, replacing reset's -1.
            resultCode = jsonObject.optInt("rc");
            infoEn = jsonObject.optString("info_en");
            infoCn = jsonObject.optString("info_cn");
            matype = jsonObject.optString("matype");
            batchCount = jsonObject.optInt("batch_cnt");
            // Null when batch_ma is absent or not an array; batchCount comes from a separate key
            // and is not taken from this array's length.
            batchAds = jsonObject.optJSONArray("batch_ma");
        } catch (JSONException e) {
            e.printStackTrace();
            AdLog.error("Ad_Android_SDK", "Invalid response data!");
            throw new AdError(70500);
        }
    }

    public void setAds(JSONArray batchAds) {
    }
}
