/*
 * Starts and stops a repeating rotation on a view and keeps one shared flag for all views. The
 * rotation swings between -4 and 4 degrees about the view's center, taking 120 ms each way, and
 * reverses without end until stopShakeAnim clears it.
 */
package com.melnerix.inotification.notyios10.pro.customviews;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * The endless jiggle of the app slots while they are being edited. startAnim tells whether a
 * shake is running.
 */
public class ShakeAnim {
    public static boolean startAnim;

    public static void shakeEternal(Context context, View view) {
        RotateAnimation shake = new RotateAnimation(-4, 4, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shake.setDuration(120);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setRepeatCount(Animation.INFINITE);
        view.startAnimation(shake);
        startAnim = true;
    }

    public static void stopShakeAnim(View view) {
        view.clearAnimation();
        startAnim = false;
    }
}
