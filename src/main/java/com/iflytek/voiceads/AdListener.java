package com.iflytek.voiceads;

/**
 * The events of a video ad: those of every ad, and the video's own.
 */
public interface AdListener extends IFLYAdListener {
    /**
     * These video events come on top of every ad's events.
     */
    void onVideoStart();

    void onVideoPause();

    void onVideoProgress(int position, int duration);
}
