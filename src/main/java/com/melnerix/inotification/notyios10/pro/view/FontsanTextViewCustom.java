/*
 * Every instance loads the font from assets anew in its constructor, and only the two-argument
 * constructor that layout inflation calls is defined.
 */
package com.melnerix.inotification.notyios10.pro.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView set in the app's own font, assets/fonts/fontsan.otf.
 */
public class FontsanTextViewCustom extends TextView {
    public FontsanTextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontsan.otf"));
    }
}
