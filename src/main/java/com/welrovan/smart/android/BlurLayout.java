package com.welrovan.smart.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.theme.image.BlurBitmapTransform;

/**
 * A blurred, darkened copy of the theme's wallpaper laid over the home screen while the menu panel is
 * open. The wallpaper is shrunk to a few dozen pixels and box-blurred; scaling it back up with
 * filtering smooths it further.
 */
public class BlurLayout extends FrameLayout {

    static final int BLUR_WIDTH = 48;
    static final int BLUR_RADIUS = 2;
    private static final int DIM_COLOR = 0x66000000;

    private final ImageView mImage;
    private boolean mEnabled = false;

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImage.setColorFilter(DIM_COLOR, android.graphics.PorterDuff.Mode.SRC_ATOP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEnableBlur(boolean enable) {
        if (enable == mEnabled) {
            return;
        }
        mEnabled = enable;
        animate().cancel();
        if (enable) {
            Bitmap wallpaper = loadWallpaper();
            mImage.setImageBitmap(wallpaper != null ? blur(wallpaper) : null);
            setAlpha(0f);
            setVisibility(VISIBLE);
            animate().alpha(1f).setDuration(200).setListener(null);
        } else {
            animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mEnabled) {
                        setVisibility(GONE);
                        mImage.setImageBitmap(null);
                    }
                }
            });
        }
    }

    /**
     * The current theme's wallpaper, the one this app sets. The system wallpaper itself is not
     * read: that needs a permission this app does not hold.
     */
    private Bitmap loadWallpaper() {
        return ThemeHelper.get().getTheme() != null ? ThemeHelper.get().getThemeWallpaper() : null;
    }

    /** A small blurred copy: scaled to BLUR_WIDTH wide, then a box blur across and down. */
    static Bitmap blur(Bitmap src) {
        int w = BLUR_WIDTH;
        int h = Math.max(1, src.getHeight() * w / Math.max(1, src.getWidth()));
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        small.setPixels(BlurBitmapTransform.boxBlur(px, w, h, BLUR_RADIUS), 0, w, 0, 0, w, h);
        return small;
    }
}
