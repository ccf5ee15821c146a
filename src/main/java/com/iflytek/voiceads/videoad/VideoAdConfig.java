/*
 * Holds one private static JSON config, initially null.
 */
package com.iflytek.voiceads.videoad;

import org.json.JSONObject;

/**
 *
 * 视频广告配置类
 *
 */
public class VideoAdConfig {

    static private JSONObject config = null;
}
