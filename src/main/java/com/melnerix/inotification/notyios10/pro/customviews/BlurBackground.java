/*
 * A view whose whole content is a blurred, scaled-down snapshot of the view given to
 * setBlurredView. Each onDraw takes a fresh snapshot, so the blur follows changes only when this
 * view is invalidated, which both setters do. Nothing is drawn until the source view has a size.
 */
package com.melnerix.inotification.notyios10.pro.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of another view: that view is drawn into a bitmap a quarter of its size,
 * box-blurred over the blur radius (in those small pixels), and drawn back scaled up.
 */
public class BlurBackground extends View {
    /**
     * Example: a 1080x1920 source gives a 270x480 bitmap, sixteen times fewer pixels to blur.
     */
    private static final int DOWNSAMPLE = 4;
    private View mBlurredView;
    private int mBlurRadius = 1;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        mBlurredView = blurredView;
        invalidate();
    }

    public void setBlurRadius(int radius) {
        mBlurRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurredView == null || mBlurredView.getWidth() == 0 || mBlurredView.getHeight() == 0) {
            return;
        }
        // Math.max keeps the bitmap at least 1x1 for a source under four pixels across.
        int width = Math.max(1, mBlurredView.getWidth() / DOWNSAMPLE);
        int height = Math.max(1, mBlurredView.getHeight() / DOWNSAMPLE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas small = new Canvas(bitmap);
        // The scale shrinks the source's full drawing into the small bitmap.
        small.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        mBlurredView.draw(small);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two one-dimensional passes, first along rows and then along columns, make a square box
        // blur. A radius of 1 averages three small pixels per pass, which is about twelve screen
        // pixels.
        pixels = boxBlur(boxBlur(pixels, width, height, 1, width), width, height, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // save and restore keep the upscale from reaching anything drawn later, and the filtering
        // paint smooths the enlarged pixels.
        canvas.save();
        canvas.scale(DOWNSAMPLE, DOWNSAMPLE);
        canvas.drawBitmap(bitmap, 0, 0, mPaint);
        canvas.restore();
    }

    /**
     * One pass of a box blur: each pixel becomes the mean of the pixels within the radius along
     * one direction (step 1 along rows, step width along columns), clamped at the edges.
     */
    private int[] boxBlur(int[] in, int width, int height, int step, int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? height : width;
        int length = step == 1 ? width : height;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // At an edge the window is cut, not padded: with radius 1, pixel 0 averages pixels
                // 0 and 1, so n is 2.
                for (int k = Math.max(0, i - mBlurRadius); k <= Math.min(length - 1, i + mBlurRadius); k++) {
                    int c = in[start + k * step];
                    // The unsigned shift keeps alpha in 0 to 255; each channel is averaged on its
                    // own and packed back in the same place.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
