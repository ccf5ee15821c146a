/*
 * Hosts a video ad as a RelativeLayout that stacks a VideoView under a VideoAdViewController
 * overlay, adding both when attached and removing them when detached. Touch coordinates for down
 * and up are stored in the ad slot params that VideoAdClickHandler substitutes into tracking URLs.
 * On release the click is reported and event 2, ad click, is sent. reset drops the parts, so a
 * later attach adds nothing.
 */
package com.iflytek.voiceads.videoad;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.iflytek.voiceads.listener.AdControlListener;
import com.iflytek.voiceads.util.AdLog;

public class VideoAdView extends RelativeLayout {
    private VideoAdClickHandler clickHandler;
    private VideoAdEventHandler eventHandler;
    private int position;

    private VideoAdViewController controller;
    private AdControlListener controlListener;

    private VideoView videoView;
    Handler handler;

    private PositionTicker positionTicker;

    private void addVideoView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (videoView != null) {
            addView(videoView, params);
        }
    }

    private void addControllerView() {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (controller != null) {
            addView(controller, params);
        }

    }

    /**
     * 重置播放控制状态
     */
    public void reset() {
        // With videoView and controller null, addVideoView and addControllerView add nothing on
        // the next attach; the controller is released before its reference is dropped.
        videoView = null;
        positionTicker = null;
        controlListener = null;
        clickHandler = null;
        if (controller != null)
            controller.release();
        controller = null;
    }

    protected VideoAdView() {
        super(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The video is added before the overlay, so the controller draws on top of it.
        addVideoView();
        addControllerView();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeAllViews();
        AdLog.error("Ad_Android_SDK", "onDetachedFromWindow,position=" + position);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a click handler is set, touches fall through to RelativeLayout's default handling.
        if (clickHandler == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickHandler.adInfoProvider.setParam("ACTION_DOWN_X", event.getX()+"");
                clickHandler.adInfoProvider.setParam("ACTION_DOWN_Y", event.getY()+"");
                break;
            case MotionEvent.ACTION_UP:
                clickHandler.adInfoProvider.setParam("ACTION_UP_X", event.getX()+"");
                clickHandler.adInfoProvider.setParam("ACTION_UP_Y", event.getY()+"");
                AdLog.error("Ad_Android_SDK", "onTouchEvent:ACTION_DOWN");
                clickHandler.reportClick();
                eventHandler.sendEvent(2);
                break;
            default:
                break;

        }
        // Consuming ACTION_DOWN is what lets this view receive the matching ACTION_UP that reports
        // the click.
        return true;
    }

    /**
     * Posts an empty tick message, then schedules positionTicker to run again after 1000 ms. It
     * keeps ticking only while positionTicker refers to this runnable.
     */
    class PositionTicker implements Runnable {
        /**
         * Must be set before run, which reads this view's handler and positionTicker.
         */
        VideoAdView videoAdView;

        public void run() {
            videoAdView.handler.sendMessage(Message.obtain());
            videoAdView.handler.postDelayed(videoAdView.positionTicker, 1000);
        }
    }
}
