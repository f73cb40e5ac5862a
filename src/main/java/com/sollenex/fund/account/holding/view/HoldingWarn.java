/*
 * Displays a holding-share notice from the holding_warn layout, stacked vertically, with a fixed
 * five-character prefix in orange ahead of the given tips.
 */
package com.sollenex.fund.account.holding.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;

public class HoldingWarn extends LinearLayout {

    TextView tipsText;

    public HoldingWarn(Context context) {
        super(context);
        initView();
    }

    public HoldingWarn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoldingWarn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    void initView() {
        ViewInflater.inflate(R.layout.holding_warn, this);
        setOrientation(VERTICAL);
        tipsText = (TextView) findViewById(R.id.holding_share_tips_text);

    }

    /**
     * A null or empty tips string leaves the view and its text as they were, so an earlier notice
     * stays visible. The prefix sits at index 0, so the span covers characters 0 up to 5; for tips
     * "X" only the prefix turns orange and X keeps the default colour.
     */
    public void setHoldingShareTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            setVisibility(VISIBLE);

            SpannableString msp = new SpannableString("温馨提示：" + tips);
            msp.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.orange)), msp.toString().indexOf("温馨提示："), msp.toString().indexOf("温馨提示：") + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsText.setText(msp);
        }

    }
}
