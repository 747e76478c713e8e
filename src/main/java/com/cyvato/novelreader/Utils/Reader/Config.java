/*
 * Reads the reader's text settings from resources once into a single shared instance. createConfig
 * must run before getInstance, which returns null until then; the PageFactory constructor calls
 * createConfig. Values are kept from the first call, so resource changes made afterwards are not
 * seen.
 */
package com.cyvato.novelreader.Utils.Reader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.cyvato.novelreader.R;

/**
 * 阅读器的文字设置（字号、行距、边距、颜色、字体），取自res/values/reader_values.xml
 */
public class Config {
    private static Config config;

    private final float fontSize;
    private final float lineSpace;
    private final float margin;
    private final int textColor;
    private final int bgColor;

    private Config(Context context) {
        Resources resources = context.getResources();
        fontSize = resources.getDimension(R.dimen.reader_font_size);
        lineSpace = resources.getDimension(R.dimen.reader_line_space);
        margin = resources.getDimension(R.dimen.reader_margin);
        textColor = ContextCompat.getColor(context, R.color.reader_text);
        bgColor = ContextCompat.getColor(context, R.color.reader_bg);
    }

    public static synchronized Config createConfig(Context context) {
        if (config == null) {
            // The application context is used, so the singleton keeps no Activity alive.
            config = new Config(context.getApplicationContext());
        }
        return config;
    }

    public static Config getInstance() {
        return config;
    }

    /**
     * Always the default typeface; no resource is read for it.
     */
    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public float getMargin() {
        return margin;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
