/*
 * A vertical view that shows a plan's latest adjustment date and investment remark, and passes
 * taps on the title row to an optional callback.
 */
package com.sollenex.fund.account.holding.view;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

public class HoldingAdjustData extends LinearLayout {
    private LinearLayout changeTitleLayout;

    private TextView changeDateView;

    private TextView remarkView;

    /**
     * May stay null. The tap handler checks it when the tap happens, so setCallback can come
     * before or after bindPlanInfo.
     */
    HoldingAdjustData.AdjustCallback callback;

    byte mode = 1;

    public interface AdjustCallback {
        void onAdjustClick();
    }

    public HoldingAdjustData(Context context) {
        super(context);
        initViews();
    }

    public HoldingAdjustData(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HoldingAdjustData(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    void initViews() {
        ViewInflater.inflate(R.layout.holding_adjust_data, this);
        this.setOrientation(LinearLayout.VERTICAL);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        changeDateView = (TextView) findViewById(R.id.tv_change_date);
        changeTitleLayout = (LinearLayout) findViewById(R.id.ll_change_holding_title);
    }

    public void setCallback(HoldingAdjustData.AdjustCallback cb) {
        callback = cb;
    }

    /**
     * Shows the section only when info is non-null and last_remark is non-empty. The else branch
     * hides just the title row and the remark, leaving this view's own visibility and the date
     * text as they were. The date text is last_trade_date_fmt shown as is.
     */
    public void bindPlanInfo(final PlanInfo info) {
        if (info != null && !NumberFormatUtils.isEmptyString(info.last_remark)) {
            setVisibility(View.VISIBLE);
            changeTitleLayout.setVisibility(View.VISIBLE);
            remarkView.setVisibility(View.VISIBLE);
            changeDateView.setText("最新方案：" + info.last_trade_date_fmt);
            remarkView.setText("本期投资说明：" + info.last_remark);
            changeTitleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onAdjustClick();
                    }
                }
            });
        } else {
            changeTitleLayout.setVisibility(View.GONE);
            remarkView.setVisibility(View.GONE);
        }
    }
}
