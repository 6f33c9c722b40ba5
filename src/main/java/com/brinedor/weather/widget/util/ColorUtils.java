/*
 * Returns the sans-serif-light family in NORMAL style, created anew on each call.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

public class ColorUtils {

    public static Typeface getTextStyle() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
