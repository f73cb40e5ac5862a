/*
 * Caps text at the length passed to the constructor, measured by TextLengthUtils, and trims each
 * edit to the longest prefix of the inserted text that still fits.
 */
package com.sollenex.android.stockmodule.view;

import android.text.InputFilter;
import android.text.Spanned;

import com.sollenex.android.stockmodule.util.TextLengthUtils;

public class MaxLengthInputFilter implements InputFilter {
    private int maxLength;

    public MaxLengthInputFilter(int length) {
        maxLength = length;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Lengths come from TextLengthUtils, not char counts. Once dest, less the replaced span,
        // is full, every insertion is dropped.
        int keptLength = TextLengthUtils.getLength(dest) - TextLengthUtils.getLength(dest.subSequence(dstart, dend));
        if (keptLength >= maxLength) {
            return "";
        }
        int leftCapacity = maxLength - keptLength;

        // 截取不超过剩余长度的最长前缀
        for (int i=0; i <= source.length(); i++) {
            CharSequence sub = source.subSequence(0, i);
            if (TextLengthUtils.getLength(sub) > leftCapacity) {
                // Example: max 10 with 8 kept leaves 2; if a 3-char prefix measures 3, i is 3 here
                // and the first 2 chars are returned.
                return source.subSequence(0, i - 1);
            }
        }

        // Null tells the framework to keep the inserted text as typed.
        return null;
    }
}
