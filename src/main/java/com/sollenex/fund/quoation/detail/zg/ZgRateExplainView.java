/*
 * Shows fee rates and the warning and stop lines from the same detail response, in a vertical
 * panel inflated from its own layout. Each constructor inflates the layout and looks up the text
 * views. setData then copies each non-empty rate string into its view unchanged, with no
 * formatting or units added.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;

public class ZgRateExplainView extends LinearLayout {

    /**
     * Keeps a reference to the most recent response passed to setData. The method reads the fields
     * through this reference.
     */
    private PeDetailRsp detail;
    private TextView subscribeFeeView;
    private TextView purchaseFeeView;
    private TextView stopLineView;
    private TextView warningLineView;
    private TextView managementFeeView;
    private TextView trusteeshipView;
    private TextView performanceFeeView;
    private TextView redeemFeeView;


    public ZgRateExplainView(Context context) {
        super(context);
        initView();
    }

    public ZgRateExplainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ZgRateExplainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // The layout is inflated into this view first, so bindViews can find its children with
        // findViewById.
        ViewInflater.inflate(R.layout.layout_zg_rate, this);
        bindViews();
    }

    /**
     * Each lookup depends on that id being in layout_zg_rate; an id that is not there leaves its
     * field null.
     */
    private void bindViews() {
        subscribeFeeView = (TextView) findViewById(R.id.tv_buy_price);
        purchaseFeeView = (TextView) findViewById(R.id.tv_buy_first_price);
        managementFeeView = (TextView) findViewById(R.id.tv_manager_price);
        trusteeshipView = (TextView) findViewById(R.id.tv_help_manage_price);
        performanceFeeView = (TextView) findViewById(R.id.tv_price_cal_method);
        warningLineView = (TextView) findViewById(R.id.tv_alert_line);
        stopLineView = (TextView) findViewById(R.id.tv_stop_lose_line);
        redeemFeeView = (TextView) findViewById(R.id.tv_sale_price);
    }

    /**
     * detail is dereferenced without a check, so callers must pass a non-null response or a
     * NullPointerException is thrown.
     */
    public void setData(PeDetailRsp detail) {
        this.detail = detail;

        // A null or empty rate leaves that view's current text in place, so calling setData again
        // with a blank field does not clear an earlier value.
        if (!TextUtils.isEmpty(this.detail.subscribeFeeRate)) {
            subscribeFeeView.setText(this.detail.subscribeFeeRate);
        }

        if (!TextUtils.isEmpty(this.detail.purchaseFeeRate)) {
            purchaseFeeView.setText(this.detail.purchaseFeeRate);
        }

        if (!TextUtils.isEmpty(this.detail.managementFeeRate)) {
            managementFeeView.setText(this.detail.managementFeeRate);
        }

        if (!TextUtils.isEmpty(this.detail.trusteeshipRate)) {
            trusteeshipView.setText(this.detail.trusteeshipRate);
        }

        if (!TextUtils.isEmpty(this.detail.performanceFeeRate)) {
            performanceFeeView.setText(this.detail.performanceFeeRate);
        }

        // The warning and stop lines are handled the same way as the fee rates: the string is
        // shown as it arrives.
        if (!TextUtils.isEmpty(this.detail.warningLine)) {
            warningLineView.setText(this.detail.warningLine);
        }

        if (!TextUtils.isEmpty(this.detail.stopLine)) {
            stopLineView.setText(this.detail.stopLine);
        }

        // The redemption fee rate follows the same rule: it is written only when the string is not
        // empty.
        if (!TextUtils.isEmpty(this.detail.redeemFeeRate)) {
            redeemFeeView.setText(this.detail.redeemFeeRate);
        }
    }
}
