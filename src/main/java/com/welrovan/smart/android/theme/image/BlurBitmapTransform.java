package com.welrovan.smart.android.theme.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs the image: shrinks it by SCALE and runs a box blur of RADIUS over the small copy, which
 * the view then stretches back.
 */
public class BlurBitmapTransform extends BitmapTransformation {

    private static final int SCALE = 8;
    private static final int RADIUS = 4;

    public BlurBitmapTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = Math.max(1, toTransform.getWidth() / SCALE);
        int h = Math.max(1, toTransform.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        if (small != toTransform)
            small.recycle();
        pixels = boxBlur(pixels, w, h, RADIUS);
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null)
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** A box blur of the given radius across, then down, a w x h image's pixels. */
    public static int[] boxBlur(int[] pixels, int w, int h, int radius) {
        return blur(blur(pixels, w, h, 1, w, radius), h, w, w, 1, radius);
    }

    /**
     * Averages each pixel with its radius neighbours along one direction: len pixels a line,
     * lines of them, step between neighbours, stride between lines.
     */
    private static int[] blur(int[] in, int len, int lines, int step, int stride, int radius) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    @Override
    public String getId() {
        return "BlurBitmapTransform." + SCALE + "." + RADIUS;
    }
}
