/*
 * Draws the control overlay for a video ad: a close button at top right, an optional center view,
 * two text labels and an orientation toggle at bottom right. layoutViews adds each non-null part
 * when the overlay is attached, and removeAllViews clears them on detach, so every reattach lays
 * them out again with fresh click listeners. The close icon comes from a resource id when one is
 * set; otherwise it is fetched from imageUrl through ImageLoader and delivered by
 * BitmapLoadListener. FullscreenToggleListener and CloseClickListener handle taps by reading this
 * class's package-private fields.
 */
package com.iflytek.voiceads.videoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.voiceads.listener.AdControlListener;
import com.iflytek.voiceads.image.CacheConfig;
import com.iflytek.voiceads.image.CacheConfig.CacheLocation;
import com.iflytek.voiceads.image.ImageLoader;

public class VideoAdViewController extends RelativeLayout {

    AdControlListener controlListener;
    Context context;

    int fullscreenIconResId;
    int exitFullscreenIconResId;

    private int imageResId;
    private String imageUrl;
    private int imageSize;
    private int margin;

    private TextView topRightText;
    private TextView bottomRightText;
    private View centerButton;

    ImageView closeImage;
    ImageView orientationImage;

    /**
     * The image is requested with an internal-cache location, and the result reaches closeImage
     * through BitmapLoadListener.
     */
    private void loadImageFromUrl(String imageUrl) {
        CacheConfig config = new CacheConfig();
        config.setUrl(imageUrl);
        config.setCacheLocation(CacheLocation.INTERNAL_CACHE);
        ImageLoader loader = new ImageLoader(context, config);
        loader.load(new BitmapLoadListener(this));
    }

    private void layoutTopRightText() {
        if (topRightText != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // With margin 10 the text sits 10 px below the top and 60 px in from the right; the
            // reserved gap depends on margin alone, not on imageSize.
            params.topMargin = margin;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            //向左平移 预留关闭按钮空间
            params.rightMargin = margin * 6;
            addView(topRightText, params);
        }

    }

    private void layoutBottomRightText() {
        if (bottomRightText != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            //向左平移 预留全屏按钮空间
            params.rightMargin = margin * 6;
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = margin;
            addView(bottomRightText, params);
            //隐藏按钮
            bottomRightText.setVisibility(View.GONE);
        }

    }

    private void layoutCenterButton() {
        if (centerButton != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(centerButton, params);
        }
    }

    private void layoutOrientationButton() {
        if (orientationImage != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    imageSize, imageSize);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = margin;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = margin;
            addView(orientationImage, params);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), fullscreenIconResId);
            orientationImage.setImageBitmap(icon);
            orientationImage.setOnClickListener(new FullscreenToggleListener(this));
        }
    }

    /**
     * 布局所有的视图区域
     */
    public void layoutViews() {
        // Views are added in this order, so later ones, ending with the orientation button, draw
        // above earlier ones where they overlap.
        layoutCloseImage();
        layoutCenterButton();
        layoutTopRightText();
        layoutBottomRightText();
        layoutOrientationButton();
    }

    /**
     * Layout关闭按钮在当前视图
     */
    public void layoutCloseImage() {
        if (closeImage != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    imageSize, imageSize);
            params.topMargin = margin;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = margin;
            addView(closeImage, params);
            closeImage.setOnClickListener(new CloseClickListener(this));
            loadCloseImage();
        }

    }

    public void loadCloseImage(){
        // Loading is skipped when the close image already has a drawable, so a reattach keeps the
        // icon already shown. A resource id of 0 means none and falls back to imageUrl.
        if (closeImage != null && closeImage.getDrawable() == null) {
            if (imageResId != 0) {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), imageResId);
                closeImage.setImageBitmap(icon);
            } else {
                loadImageFromUrl(imageUrl);
            }
        }
    }

    public void release(){
        // Dropping these references makes every later layout call skip its view, since each layout
        // method checks for null first.
        context = null;
        topRightText = null;
        controlListener = null;
        centerButton = null;
        closeImage = null;
        bottomRightText = null;
        orientationImage = null;
    }

    /**
     * 默认构造函数
     */
    protected VideoAdViewController() {
        super(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        layoutViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the children lets the next onAttachedToWindow add them again; adding a view
        // that still has a parent would throw.
        removeAllViews();
        super.onDetachedFromWindow();
    }
}
