package com.sollenex.android.commonui.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.FontManager;

/**
 * The text sizes of the four font size levels a user can pick (0 小, 1 标准, 2 中, 3 大), in dp,
 * and the app's typefaces. A level outside 0..3 counts as the standard level.
 */
public class TextSizeUtil {

    private static final float[] CONTENT = {15, 16, 17.5f, 19};
    private static final float[] TITLE = {17, 18, 19.5f, 21};
    private static final float[] COMMENT = {14, 15, 16.5f, 18};
    private static final float[] INFO = {12, 13, 14, 15};
    private static final float[] LINE_SPACING = {5, 6, 7, 8};

    private static int level(int level) {
        return level < 0 || level >= CONTENT.length ? 1 : level;
    }

    /** The size of post and comment text at the level. */
    public static float getTextSize(int level) {
        return CONTENT[level(level)];
    }

    public static float toContentTextSize(int level) {
        return getTextSize(level);
    }

    public static float getScaledTextSize(int level) {
        return getTextSize(level);
    }

    public static float getFontSize(int level) {
        return getTextSize(level);
    }

    public static float getTitleTextSize(int level) {
        return TITLE[level(level)];
    }

    public static float getCommentTextSize(int level) {
        return COMMENT[level(level)];
    }

    public static float getInfoTextSize(int level) {
        return INFO[level(level)];
    }

    /** The size of text set inside text of the given size: two steps smaller. */
    public static int getChildTextSize(float textSize) {
        return Math.round(textSize - 2);
    }

    /** The extra line spacing, in dp, of text at the level. */
    public static float getLineSpacing(int level) {
        return LINE_SPACING[level(level)];
    }

    public static float getLineSpacingMultiplier(int level) {
        return 1.0f + getLineSpacing(level) / getTextSize(level);
    }

    /** The height of one line of text at the level, in dp. */
    public static int getLineHeight(int level) {
        return Math.round(getTextSize(level) + getLineSpacing(level));
    }

    /** The width, in dp, of an inline icon in text at the level. */
    public static int getIconWidth(int level) {
        return Math.round(getTextSize(level));
    }

    /** The font size a web page uses for the level, as whole CSS pixels. */
    public static int getHtmlSize(int level) {
        return Math.round(getTextSize(level));
    }

    public static int getHtmlTextSize(int level) {
        return getHtmlSize(level);
    }

    public static void applyTextSize(TextView view, int level) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize(level));
    }

    public static void applyFontSize(TextView view, int level) {
        applyTextSize(view, level);
    }

    public static void applyTitleSize(TextView view, int level) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize(level));
    }

    public static void applyBold(Context context, TextView view) {
        FontManager.applyBoldFont(context, view);
    }

    public static void applyMedium(Context context, TextView view) {
        FontManager.applyMediumFont(context, view);
    }

    public static void applyRegular(Context context, TextView view) {
        FontManager.applyRegularFont(context, view);
    }

    /** Numbers use the medium face of the number font. */
    public static void applyNumberFont(Context context, TextView view) {
        FontManager.applyMediumFont(context, view);
    }

    public static void applyValueStyle(Context context, TextView view) {
        FontManager.applyMediumFont(context, view);
    }

    public static Typeface getTypeface(Context context) {
        return FontManager.getMediumTypeface(context);
    }
}
