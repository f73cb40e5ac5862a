package com.sollenex.android.base.util;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthInputFilter implements InputFilter {

	private int maxLength;

	public MaxLengthInputFilter(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Widths come from TextEllipsisUtils.countWidth, not char count. A field that is full,
		// less the replaced span, rejects input, and returning null keeps the source as typed.
		int keptWidth = TextEllipsisUtils.countWidth(dest) - TextEllipsisUtils.countWidth(dest.subSequence(dstart, dend));
		if (keptWidth >= maxLength) {
			return "";
		}
		int lable = this.maxLength - keptWidth;
		for (int i = 0; i <= source.length(); i++) {
			if (TextEllipsisUtils.countWidth(source.subSequence(0, i)) > lable) {
				i--;
				return source.subSequence(0, i);
			}
		}
		return null;
	}

}
