/*
 * Checks how the strip restyles itself from local broadcasts sent by the settings screens, and
 * that the blur view spreads colour further as its radius grows. Most broadcasts carry their value
 * as an extra. custom-event-name, custom_name and changeBackground carry none, and the test saves
 * preferences just before sending them. The two drawing tests use native graphics so pixels can be
 * read back from real bitmaps.
 */
package com.melnerix.inotification.notyios10.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerix.inotification.notyios10.pro.customviews.BlurBackground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class StripSettingsTest {
    static void local(Intent intent) {
        // Only receivers registered with LocalBroadcastManager hear these; the idle lets their
        // work settle before the caller asserts.
        LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(intent);
        Host.idle();
    }

    @Test
    public void settingsBroadcastsRestyleTheStrip() {
        Host.start();
        TextView mobi = Host.find(R.id.tv_mobi);
        local(new Intent("setColorStatusBar").putExtra("color", Color.BLUE));
        // The strip colour ends up on rltContent as a plain ColorDrawable.
        assertEquals(Color.BLUE, ((ColorDrawable) Host.find(R.id.rltContent).getBackground()).getColor());
        local(new Intent("setColorTextStatusBar").putExtra("colorText", Color.RED));
        assertEquals(Color.RED, mobi.getCurrentTextColor());
        Typeface before = mobi.getTypeface();
        local(new Intent("setFontTextStatusBar").putExtra("nameFont", "fontsan.otf"));
        assertNotSame(before, mobi.getTypeface());
        local(new Intent("setFontSize").putExtra("fontSize", 20));
        // fontSize is read as sp, so the expected pixel size is TypedValue's conversion of 20sp
        // under the current display metrics, within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, Host.app().getResources().getDisplayMetrics()),
                mobi.getTextSize(), 0.01);

        // With SIGNAL and BATTERY saved as false, custom-event-name hides both the battery icon
        // and its percentage.
        Host.save().edit().putBoolean("SIGNAL", false).putBoolean("BATTERY", false).commit();
        local(new Intent("custom-event-name"));
        assertEquals(View.GONE, Host.find(R.id.ln_battery).getVisibility());
        assertEquals(View.GONE, Host.find(R.id.tv_batter).getVisibility());

        Host.save().edit().putString("MOBINAME", "Mine").commit();
        local(new Intent("custom_name"));
        assertEquals("Mine", mobi.getText().toString());

        // setbackground with BACKGROUND 0 and blur radius 5 makes changeBackground put a bitmap
        // into img_blur, and its corner pixel is checked against a fixed colour.
        Host.save().edit().putBoolean("setbackground", true).putInt("BACKGROUND", 0).putInt("blur_radius", 5).commit();
        local(new Intent("changeBackground"));
        ImageView blur = Host.find(R.id.img_blur);
        assertEquals(Color.rgb(21, 101, 192), ((BitmapDrawable) blur.getDrawable()).getBitmap().getPixel(0, 0));

        // The extra true leaves lvControl visible, and false hides it.
        local(new Intent("hideListControl").putExtra("hideListControl", true));
        assertEquals(View.VISIBLE, Host.find(R.id.lvControl).getVisibility());
        local(new Intent("hideListControl").putExtra("hideListControl", false));
        assertEquals(View.GONE, Host.find(R.id.lvControl).getVisibility());
    }

    @Test
    public void wallpaperLiesUnderTheBlurOrTheBundledImage() {
        Host.start();
        // With no wallpaper set, img_blur's background is bg_blur_12.
        assertEquals(R.drawable.bg_blur_12, shadowOf(Host.find(R.id.img_blur).getBackground()).getCreatedFromResId());
        // The running listener is destroyed first, so the next Host.start begins again with the
        // green wallpaper in place.
        Host.listener.destroy();
        WallpaperShadow.wallpaper = new ColorDrawable(Color.GREEN);
        Host.start();
        assertEquals(Color.GREEN, ((ColorDrawable) Host.find(R.id.img_blur).getBackground()).getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textColourTintsTheSignalBars() {
        Host.start();
        local(new Intent("setColorTextStatusBar").putExtra("colorText", 0xFFB2EBF2));
        ImageView bar = Host.find(R.id.img_batt1);
        // The bar is laid out at 4x4 and drawn into a bitmap, so the pixel at (1, 1) shows the
        // tinted colour.
        bar.layout(0, 0, 4, 4);
        Bitmap out = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(out));
        assertEquals(0xFFB2EBF2, out.getPixel(1, 1));
    }

    /** Draws a view that is black on its left half and white on its right, blurred over the radius. */
    static Bitmap blurred(int radius) {
        ImageView source = new ImageView(Host.app());
        // A 64x8 bitmap, black for x below 32 (a default Paint fills opaque black) and white from
        // x 32 on.
        Bitmap image = Bitmap.createBitmap(64, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        new Canvas(image).drawRect(0, 0, 32, 8, new android.graphics.Paint());
        source.setImageBitmap(image);
        source.layout(0, 0, 64, 8);
        BlurBackground blur = new BlurBackground(Host.app(), null);
        // The source is laid out before the blur reads it, so it has a size to draw.
        blur.setBlurredView(source);
        blur.setBlurRadius(radius);
        blur.layout(0, 0, 64, 8);
        Bitmap out = Bitmap.createBitmap(64, 8, Bitmap.Config.ARGB_8888);
        blur.draw(new Canvas(out));
        return out;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blurSpreadsWithTheRadius() {
        Bitmap small = blurred(1);
        Bitmap large = blurred(4);
        // far from the edge both stay black; near it the larger radius has mixed in more white
        assertEquals(Color.BLACK, small.getPixel(2, 4));
        assertEquals(Color.BLACK, small.getPixel(20, 4));
        // At x 20, 12px from the edge at 32, radius 4 already has red above 0 while radius 1 stays
        // black; at x 30, 2px from the edge, radius 1 gives a red value strictly between 0 and
        // 255.
        assertTrue(Color.red(large.getPixel(20, 4)) > 0);
        assertTrue(Color.red(small.getPixel(30, 4)) > 0 && Color.red(small.getPixel(30, 4)) < 255);
    }
}
