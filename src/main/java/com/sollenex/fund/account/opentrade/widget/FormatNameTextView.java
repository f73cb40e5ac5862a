/*
 * Shows a prompt asking the user to bind a bank card held in their own name, with the name
 * inserted into the template and colored with the level-1 text color. Names longer than nine
 * characters are cut to nine plus "...". A null or empty name leaves the current text unchanged.
 */
package com.sollenex.fund.account.opentrade.widget;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;


public class FormatNameTextView extends AppCompatTextView {
    public FormatNameTextView(Context context) {
        super(context);
    }

    public FormatNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormatNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (name.length() > 9) {
                name = name.substring(0, 9) + "...";
            }
            String text = "请绑定本人(%s)的银行卡";
            // The span starts where %s sits in the template and spans the inserted name's length,
            // so it covers only the name. A 12-character name becomes 9 characters plus "...", and
            // the span covers those 12 characters.
            int index = text.indexOf('%');
            SpannableString spannableString = new SpannableString(String.format(text, name));
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dj_text_level1_color)), index, index + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        }
    }
}
