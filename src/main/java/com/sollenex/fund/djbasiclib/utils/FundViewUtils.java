/*
 * Formats fund figures into TextViews and spans, sizes text to fit a width, reads screen and
 * status-bar dimensions, and caps numeric input in an EditText. The signed and percent setters
 * share one pattern: a null or NaN value shows "--" in the balance color. Otherwise the sign of
 * the number picks the up, down or balance color resource, and the text comes from
 * NumberFormatUtils. The span variants then split the string at its first "%", so the digits and
 * the percent sign each get their own relative size.
 */
package com.sollenex.fund.djbasiclib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.logging.core.Logger;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.djbasiclib.R;

import java.util.concurrent.atomic.AtomicInteger;

public class FundViewUtils {
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final int[] COLORS = {Color.parseColor("#3B7EEE"), Color.parseColor("#0AB6EF"),
            Color.parseColor("#FFAC12"), Color.parseColor("#FF6600"), Color.parseColor("#EE2424")};

    /**
     * Shrinks textSize recursively, one common_1dp pixel step per call, until the measured width
     * fits maxWidth or the size reaches the common_13dp floor, and returns that size. At the floor
     * the text may still be wider than maxWidth. The paint is left set to the returned size, and a
     * null paint is replaced by a fresh one. Example at density 2 (1dp = 2 px, 13dp = 26 px):
     * starting at 32 px, a text too wide at 32 and 30 but fitting at 28 returns 28.
     */
    public static int fitTextSize(Context context, String text, int textSize, Paint paint, float maxWidth) {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(text);
        if (textWidth <= maxWidth || textSize <= context.getResources().getDimensionPixelSize(R.dimen.common_13dp)) {
            return textSize;
        }
        return fitTextSize(context, text, textSize - context.getResources().getDimensionPixelSize(R.dimen.common_1dp), paint, maxWidth);
    }


    /**
     * Converts using the display density of the context's resources, so at density 3 a value of 10
     * dp gives 30 px; the result is fractional and not rounded.
     */
    public static float dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /** The largest text size, at most maxSize px, at which text fits in maxWidth px. */
    public static float getFitTextSize(Context context, String text, int maxSize, Paint paint, float maxWidth) {
        // Steps down one pixel at a time and stops at 1 even if the text is still too wide. There
        // is no null fallback here, so paint must be given, and it keeps the returned size
        // afterwards. Example: maxSize 20 with text that first fits at 17 px sets 20, 19, 18 and
        // 17, then returns 17.
        float size = maxSize;
        paint.setTextSize(size);
        while (size > 1 && paint.measureText(text) > maxWidth) {
            size--;
            paint.setTextSize(size);
        }
        return size;
    }

    /**
     * 获取屏幕的宽度（px）
     *
     * @param context 上下文
     * @return 屏幕宽px
     */
    @SuppressLint("NewApi")
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Display.getSize is only called behind this SDK check, which is why the NewApi lint
        // warning is suppressed; older releases fall back to Display.getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Point point = new Point();
            display.getSize(point);
            return point.x;
        } else {
            return display.getWidth();
        }
    }

    /**
     * Same width lookup as getScreenWidth, but the Point-based path starts one API level earlier,
     * at HONEYCOMB_MR2.
     */
    public static int getScreenWidthCompat(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            screenWidth = point.x;
        } else {
            screenWidth = display.getWidth();
        }
        return screenWidth;
    }

    /**
     * Height counterpart of getScreenWidthCompat, reading point.y or Display.getHeight under the
     * same SDK split.
     */
    public static int getScreenHeightCompat(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            screenHeight = point.y;
        } else {
            screenHeight = display.getHeight();
        }
        return screenHeight;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name in the "android" package. getIdentifier yields 0
        // when no such resource exists, so the method then returns 0 rather than throwing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Positive values get an explicit "+" prefix and the up color, negatives the down color, and
     * zero the balance color. view must be non-null here, and gravity is centered after every
     * branch.
     */
    public static void setSignedText(Context context, TextView view, Double number) {
        if (number == null || Double.isNaN(number)) {
            view.setText("--");
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
        } else if (number > 0) {
            view.setText("+" + NumberFormatUtils.formatAmount(number));
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_up));
        } else if (number < 0) {
            view.setText(NumberFormatUtils.formatAmount(number));
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_down));
        } else {
            view.setText(NumberFormatUtils.formatAmount(number));
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
        }
        view.setGravity(Gravity.CENTER);
    }

    /**
     * Percent version of setSignedText: it appends "%" and leaves gravity untouched. Any exception
     * is logged and swallowed, so the view may keep earlier text or color.
     */
    public static void setSignedPercentText(Context context, TextView view, Double number) {
        if (view == null)
            return;
        try {
            if (number == null || Double.isNaN(number)) {
                view.setText("--");
                view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
            } else if (number > 0) {
                view.setText("+" + NumberFormatUtils.formatAmount(number) + "%");
                view.setTextColor(context.getResources().getColor(R.color.dj_fund_up));
            } else if (number < 0) {
                view.setText(NumberFormatUtils.formatAmount(number) + "%");
                view.setTextColor(context.getResources().getColor(R.color.dj_fund_down));
            } else {
                view.setText(NumberFormatUtils.formatAmount(number) + "%");
                view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
            }
        } catch (Exception e) {
            LogManager.instance.error(e.toString());
        }
    }

    /**
     * The early return for null or NaN means every string built below contains the appended "%",
     * so indexOf finds one. The number with its sign gets prefixSpanSize over [0, index), and the
     * percent sign gets suffixSpanSize over [index, index + 1). For a string such as "+1.50%",
     * "+1.50" and "%" are scaled separately.
     */
    public static void setSignedPercentSpans(Context context, TextView view, Double number, float prefixSpanSize, float suffixSpanSize) {
        if (view == null)
            return;
        String str;
        if (number == null || Double.isNaN(number)) {
            view.setText("--");
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
            return;
        } else if (number > 0) {
            str = "+" + NumberFormatUtils.formatAmount(number) + "%";
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_up));
        } else if (number < 0) {
            str = NumberFormatUtils.formatAmount(number) + "%";
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_down));
        } else {
            str = NumberFormatUtils.formatAmount(number) + "%";
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
        }
        SpannableString spannableStr = new SpannableString(str);
        int index = spannableStr.toString().indexOf("%");
        // Debug log of the two span ranges set next.
        Logger.log("span:0/" + index + "/" + (index + 1));
        spannableStr.setSpan(new RelativeSizeSpan(prefixSpanSize), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStr.setSpan(new RelativeSizeSpan(suffixSpanSize), index, index + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(spannableStr);
    }

    /**
     * Unlike setSignedPercentSpans, no "+" is added and the number is always formatted with two
     * decimal digits via formatDecimalDigits. Null or NaN still reach the span step as "--", which
     * the index check leaves without spans.
     */
    public static void setPercentSpans(Context context, TextView view, Double number, float prefixSpanSize, float suffixSpanSize) {
        if (view == null)
            return;
        String str;
        boolean valid = (number != null && !Double.isNaN(number));
        if (valid) {
            str = NumberFormatUtils.formatDecimalDigits(number, 2) + "%";
            if (number > 0) {
                view.setTextColor(context.getResources().getColor(R.color.dj_fund_up));
            } else if (number < 0) {
                view.setTextColor(context.getResources().getColor(R.color.dj_fund_down));
            } else {
                view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
            }
        } else {
            str = "--";
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
        }

        SpannableString spannableStr = new SpannableString(str);
        int index = spannableStr.toString().indexOf("%");
        Logger.log("span:0/" + index + "/" + (index + 1));
        // "--" has no percent sign to size
        if (index >= 0) {
            spannableStr.setSpan(new RelativeSizeSpan(prefixSpanSize), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStr.setSpan(new RelativeSizeSpan(suffixSpanSize), index, index + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        view.setText(spannableStr);
    }

    /**
     * Same as setPercentSpans, except the caller chooses the digits passed to formatDecimalDigits.
     */
    public static void setPercentSpansWithDigits(Context context, TextView view, Double number, float prefixSpanSize, float suffixSpanSize, int digits) {
        if (view == null)
            return;
        String str;
        boolean valid = (number != null && !Double.isNaN(number));
        if (valid) {
            str = NumberFormatUtils.formatDecimalDigits(number, digits) + "%";
            if (number > 0) {
                view.setTextColor(context.getResources().getColor(R.color.dj_fund_up));
            } else if (number < 0) {
                view.setTextColor(context.getResources().getColor(R.color.dj_fund_down));
            } else {
                view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
            }
        } else {
            str = "--";
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
        }

        SpannableString spannableStr = new SpannableString(str);
        int index = spannableStr.toString().indexOf("%");
        Logger.log("span:0/" + index + "/" + (index + 1));
        // "--" has no percent sign to size
        if (index >= 0) {
            spannableStr.setSpan(new RelativeSizeSpan(prefixSpanSize), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStr.setSpan(new RelativeSizeSpan(suffixSpanSize), index, index + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        view.setText(spannableStr);
    }

    /**
     * Plain-text percent with no "+" prefix and no spans; apart from whatever sign formatAmount
     * writes, only the color separates positive from negative.
     */
    public static void setPercentText(Context context, TextView view, Double number) {
        if (view == null)
            return;
        if (number == null || Double.isNaN(number)) {
            view.setText("--");
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
        } else if (number > 0) {
            view.setText(NumberFormatUtils.formatAmount(number) + "%");
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_up));
        } else if (number < 0) {
            view.setText(NumberFormatUtils.formatAmount(number) + "%");
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_down));
        } else {
            view.setText(NumberFormatUtils.formatAmount(number) + "%");
            view.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
        }
    }

    /**
     * Enforces at most 9 integer digits and 2 fraction digits by deleting the one character just
     * before the cursor, which is treated as the newest input; each call removes at most one
     * character. Example: typing a third decimal into "12.34" gives "12.345", with decimalPoi 2
     * and 3 fraction digits, so the character before the cursor is removed.
     */
    public static void limitDecimalInput(Editable s, EditText etIncome) {
        String content = s.toString();
        int decimalPoi = content.indexOf(".");
        int cursorPosi = etIncome.getSelectionStart();
        if (decimalPoi < 0) {
            // Without a decimal point the whole length counts as integer digits, so a tenth
            // character is removed.
            if (content.length() > 9) {
                s.delete(cursorPosi - 1, cursorPosi);
            }
        } else {
            // 整数部分最多9位，小数部分最多2位
            if (decimalPoi > 9) {
                // 整数部分不能超过9位
                s.delete(cursorPosi - 1, cursorPosi);
            } else {
                // Counts the characters after the first decimal point; for "7.125" the point is at
                // 1 and 5 - 1 - 1 = 3.
                int fractonCount = content.length() - decimalPoi - 1;
                if (fractonCount > 2) {
                    // 小数位数不能超过2位
                    s.delete(cursorPosi - 1, cursorPosi);
                }
            }
        }
    }

    /**
     * Reads Display.getWidth directly with no SDK branch, unlike getScreenWidthCompat.
     */
    public static int getDisplayWidth(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }


    /**
     * Height counterpart of getDisplayWidth.
     */
    public static int getDisplayHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }


    /**
     * color is a color resource id resolved through the context, and start and end must lie within
     * text. SPAN_EXCLUSIVE_EXCLUSIVE keeps characters later inserted at either edge uncolored.
     */
    public static Spannable createColoredText(Context context, String text, int start, int end, int color) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static Spannable createPercentSpan(String str, float suffixSpanSize) {
        SpannableString spannableStr = new SpannableString(str);
        int index = spannableStr.toString().indexOf("%");
        Logger.log("span:0/" + index + "/" + (index + 1));
        // A scale of 1 leaves the digits at normal size, so only the first "%" is resized; a
        // string without "%" comes back with no spans.
        if (index >= 0) {
            spannableStr.setSpan(new RelativeSizeSpan(1), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStr.setSpan(new RelativeSizeSpan(suffixSpanSize), index, index + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableStr;
    }

}
