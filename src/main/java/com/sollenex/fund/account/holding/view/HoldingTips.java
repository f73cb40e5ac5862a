/*
 * Shows a tip banner inflated from layout_alert_tip. showTips hides the view for a null or empty
 * list and otherwise shows it with all the strings joined into one text view.
 */
package com.sollenex.fund.account.holding.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.ViewInflater;

import java.util.List;

public class HoldingTips extends LinearLayout {

    protected ImageView icon;
    protected TextView text;
    protected LinearLayout container;

    public HoldingTips(Context context) {
        super(context);
        initView();
    }

    public HoldingTips(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoldingTips(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ViewInflater.inflate(R.layout.layout_alert_tip, this);
        bindViews();
    }

    /**
     * Strings are appended with no separator, so ["A.", "B."] displays as A.B.; the builder is
     * flattened with toString, so the shown text carries no spans.
     */
    public void showTips(List<String> arr, View view) {
        if (arr == null || arr.size() == 0) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (String s : arr) {
                builder.append(s);
            }
            text.setText(builder.toString());

        }

    }


    /**
     * Called from initView after inflation; the ids must exist in layout_alert_tip, otherwise the
     * fields stay null.
     */
    private void bindViews() {
        icon = (ImageView) findViewById(R.id.iv_tip_icon);
        text = (TextView) findViewById(R.id.tv_pay_channel_block_tips);
        container = (LinearLayout) findViewById(R.id.tip_container);
    }

}
