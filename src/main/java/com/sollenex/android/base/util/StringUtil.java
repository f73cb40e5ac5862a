package com.sollenex.android.base.util;

import android.text.Spanned;

import com.sollenex.gear.util.TextFormatter;

import java.util.Locale;

/**
 * Tagged titles of the status screens: a text drawn as a tag in front of a status's text, through
 * TextFormatter's tag spans.
 */
public class StringUtil {

    /**
     * The reward tag ("悬赏￥12.34" for 1234 分, in the reward colour of TextFormatter.formatReward)
     * in front of sp (none when null).
     */
    public static CharSequence valueOfferReward(int amount, Spanned sp, boolean border) {
        String reward = String.format(Locale.CHINA, "悬赏￥%.2f", amount / 100.0);
        return TextFormatter.buildTagText(reward, sp, "#d6b785", "#d6b785", "#d6b785");
    }

    /** prefix as a tag (a column's "专栏") in front of sp (none when null). */
    public static CharSequence valueSolidPrefix(String prefix, Spanned sp, boolean border) {
        return TextFormatter.createTaggedText(prefix, sp, border);
    }
}
