/*
 * Adds screen-size helpers and number-to-text formatting for TextViews on top of the base
 * FundViewUtils. Several helpers get the app context from the "Fund" plugin in RouterFacade. When
 * that plugin is missing they fall back to a sentinel: 0, -1 or uncolored text. The TextView
 * helpers either hand off to base-class methods with the application context, or build the text
 * themselves: they add a sign, color it by sign, and scale the number and its unit with
 * RelativeSizeSpans.
 */
package com.sollenex.fund.commonlib.fundutils;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.logging.core.Logger;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ui.widget.LastInputEditText;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.methodProvider.AppService;

public class FundViewUtils extends com.sollenex.fund.djbasiclib.utils.FundViewUtils {
    public static int getDefaultDisplayWidth(Context context) {
        // Width goes through the application context, while height passes the given context
        // unchanged.
        return getDisplayWidth(context.getApplicationContext());
    }

    public static int getDefaultDisplayHeight(Context context) {
        return getDisplayHeight(context);
    }

    public static int getFundStatusBarHeight() {
        int statusBarHeight = 0;
        AppService appService = ((AppService) RouterFacade.INSTANCE.getPlugin("Fund"));
        // Stays 0 when the plugin is missing or the SDK is below KitKat.
        if (appService != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            statusBarHeight = getStatusBarHeight(appService.getAppContext());
        }
        return statusBarHeight;
    }

    public static int getFundTopPadding() {
        // Uses -1 rather than 0 when the plugin is missing, and has no SDK check, so callers can
        // tell a missing plugin from a zero height.
        int topPadding = -1;
        AppService appService = ((AppService) RouterFacade.INSTANCE.getPlugin("Fund"));
        if (appService != null) {
            topPadding = getStatusBarHeight(appService.getAppContext());
        }
        return topPadding;
    }

    public static boolean isLongScreen(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            // getRealSize includes the system bar areas. Taking the shorter side as width gives
            // the same ratio in portrait and landscape.
            display.getRealSize(size);
            float width = (size.x < size.y) ? size.x : size.y;
            float height = (size.x > size.y) ? size.x : size.y;
            // 1080x2160 gives 2.0 and counts as long, 1080x2130 gives about 1.972 and also counts,
            // while 1080x1920 gives about 1.78 and does not.
            if ((height / width) >= 1.97f) {
                return true;
            }
        }
        return false;
    }

    public static float getFundDimension(int d) {
        // Returns -1 without the plugin; otherwise d dp converted to pixels by dpToPx.
        float dimension = -1;
        AppService appService = ((AppService) RouterFacade.INSTANCE.getPlugin("Fund"));
        if (appService != null) {
            dimension = dpToPx(appService.getAppContext(), d);
        }
        return dimension;
    }

    public static float getDimension(Context context, int d) {
        return dpToPx(context.getApplicationContext(), d);
    }

    public static void applyInputLimit(Editable editableText, LastInputEditText editText) {
        // Hands off to the base limitDecimalInput.
        limitDecimalInput(editableText, editText);
    }

    public static void setAmountText(TextView textView, Double amount) {
        // Hands off to the base signed-percent formatter with the application context.
        setSignedPercentText(textView.getContext().getApplicationContext(), textView, amount);
    }

    public static void setAmountTextSized(TextView textView, Double amount, float number_multi,
                                          float unit_multi) {
        setSignedPercentSpans(textView.getContext().getApplicationContext(),
                textView, amount,
                number_multi, unit_multi);
    }

    public static void setPercentSpansWithColor(TextView textView, Double percent, float number_multi, float unit_multi, int number_fraction_digits) {
        setPercentSpansWithDigits(textView.getContext().getApplicationContext(),
                textView,
                percent,
                number_multi, unit_multi, number_fraction_digits);
    }

    public static Spannable buildFundSpannable(String source, int flag, int highlightEndIndex, int color) {
        AppService appService = ((AppService) RouterFacade.INSTANCE.getPlugin("Fund"));
        if (appService != null) {
            return createColoredText(appService.getAppContext(), source, flag, highlightEndIndex, color);
        }
        // Without the plugin the source comes back uncolored, and flag, highlightEndIndex and
        // color are ignored.
        return new SpannableString(source);
    }

    public static void setPercentText(TextView textView, Double percent) {
        setSignedText(textView.getContext().getApplicationContext(), textView, percent);
    }


    public static void setPercentSpans(TextView textView, Double percent, float number_multi, float unit_multi) {
        if (textView == null) {
            return;
        }
        String display_text = null;
        // Null or NaN shows a plain "--" and returns early, so the '%' lookup below never runs on
        // text without '%'.
        if (percent == null || Double.isNaN(percent)) {
            display_text = "--";
            textView.setText(display_text);
            return;
        } else if (percent > 0) {
            display_text = "+" + NumberFormatUtils.formatAmount(percent) + "%";
        } else if (percent < 0) {
            display_text = NumberFormatUtils.formatAmount(percent) + "%";
        } else if (percent == 0) {
            display_text = NumberFormatUtils.formatAmount(percent) + "%";
        }

        final SpannableString textSpan = new SpannableString(display_text);
        // Marks where the number ends. If formatAmount gives "1.23", the text is "+1.23%",
        // endIndex is 5, the number span covers 0 to 5 and the unit span covers the '%' at 5.
        int endIndex = textSpan.toString().indexOf("%");
        Logger.log("span:0/" + endIndex + "/" + (endIndex + 1));
        // INCLUSIVE_INCLUSIVE also scales text later inserted at either edge of each span.
        textSpan.setSpan(new RelativeSizeSpan(number_multi), 0, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textSpan.setSpan(new RelativeSizeSpan(unit_multi), endIndex, endIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(textSpan);
    }

    public static void setPercentTextSized(TextView textView, Double percent, float number_multi,
                                           float unit_multi) {
        // Calls the five-argument setPercentSpans that takes a Context, not the four-argument
        // method above.
        setPercentSpans(textView.getContext().getApplicationContext(), textView, percent,
                number_multi, unit_multi);
    }

    public static SpannableString buildColoredChangeText(Context context, String value) {
        SpannableString spannableString;
        // When isValidEmail returns true, shows "--" in the balance color. Otherwise the value
        // must parse as a double, or Double.valueOf throws NumberFormatException.
        if (NumberFormatUtils.isValidEmail(value)) {
            spannableString = new SpannableString("--");
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dj_fund_balance)), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // The sign comes from the parsed number, but the text comes from formatStringNumber on
            // the original string. A positive value gets '+' and the up color, a negative one the
            // down color, and zero the balance color, each span covering the whole text.
            Double v = Double.valueOf(value);
            if (v > 0) {
                String text = "+" + NumberFormatUtils.formatStringNumber(value);
                spannableString = new SpannableString(text);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dj_fund_up)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (v < 0) {
                String text = NumberFormatUtils.formatStringNumber(value);
                spannableString = new SpannableString(text);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dj_fund_down)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                String text = NumberFormatUtils.formatStringNumber(value);
                spannableString = new SpannableString(text);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dj_fund_balance)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * @param level1   是否是level1
     */
    public static void setChangeText(Context context, TextView textView, Double change, String unit, boolean level1, float number_multi, float unit_multi) {
        if (textView == null) {
            return;
        }
        String changeText = null;
        // "--" takes the level-1 text color or the balance color, depending on level1.
        if (change == null || Double.isNaN(change)) {
            textView.setText("--");
            if (level1) {
                textView.setTextColor(context.getResources().getColor(R.color.dj_text_level1_color));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
            }
            return;
        } else if (change > 0) {
            changeText = "+" + FundStringUtil.formatNumberFull(change, false, true, 2) + unit;
            textView.setTextColor(context.getResources().getColor(R.color.dj_fund_up));
        } else if (change < 0) {
            changeText = FundStringUtil.formatNumberFull(change, false, true, 2) + unit;
            textView.setTextColor(context.getResources().getColor(R.color.dj_fund_down));
        } else if (change == 0) {
            changeText = FundStringUtil.formatNumberFull(change, false, true, 2) + unit;
            textView.setTextColor(context.getResources().getColor(R.color.dj_fund_balance));
        }

        final SpannableString textSpan = new SpannableString(changeText);
        // Finds the first place the unit occurs. Only that one character gets unit_multi, so with
        // a longer unit the rest of it keeps the base size.
        int endIndex = textSpan.toString().indexOf(unit);
        Logger.log("span:0/" + endIndex + "/" + (endIndex + 1));
        textSpan.setSpan(new RelativeSizeSpan(number_multi), 0, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textSpan.setSpan(new RelativeSizeSpan(unit_multi), endIndex, endIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(textSpan);
    }

}
