/*
 * Draws one line of text into a bitmap sized to the measured width and the full font height.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 把文字画成图片, 小部件用图片显示温度.
 */
public class TextBitmapRenderer {

    public static Bitmap render(Context context, String text, Typeface typeface, int textSizePx, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSizePx);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Math.max(1, ...) keeps both sizes positive, because createBitmap rejects a zero width or
        // height, as empty text would give.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, metrics.bottom - metrics.top);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // metrics.top is negative, so -top sets the baseline low enough that the tallest glyphs
        // start at row 0.
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }
}
