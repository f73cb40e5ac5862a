/*
 * Shows or hides a status explanation box from the holding_status_tips layout, based on a tip
 * string. applyFundType routes by product type, and only "licai" sets a tip, a fixed text about
 * the performance benchmark; the other types reach empty methods. setStatusFromNode and
 * setHoldingFundStatus set the tip directly, and whichever call runs last decides what is shown.
 */
package com.sollenex.fund.account.holding.view;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.HoldingNodeRsp;

public class HoldingStatus extends LinearLayout{

    View explainContainer;
    TextView explainText;
    private String fundType;

    public HoldingStatus(@NonNull Context context) {
        super(context);
        initView();
    }

    public HoldingStatus(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoldingStatus(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    void initView(){
        ViewInflater.inflate(R.layout.holding_status_tips,this);
        setOrientation(LinearLayout.VERTICAL);
        explainContainer = findViewById(R.id.fund_status_explain_container);
        explainText = (TextView) findViewById(R.id.fund_status_explain);
    }

    /**
     * fundType must not be null, since switching on a null String throws NullPointerException;
     * unknown types change nothing.
     */
    public void applyFundType(String fundType, String proNum) {
        this.fundType = fundType;
        switch (this.fundType) {
            case "fund": {
                showFundLayout();
                break;
            }
            case "plan": {
                showPlanLayout();
                break;
            }
            case "licai": {
                showLicaiTips();
                break;
            }
            case "fiscal": {
                showFiscalLayout();
                break;
            }
            case "mf": {
                showMfLayout();
                break;
            }
            case "pf":{
                showPfLayout();
                break;
            }
            case "pbf":{
                showPbfLayout();
                break;
            }
        }
    }

    private void showLicaiTips() {
        setHoldingFundStatus("业绩基准为当前产品到期参考基准收益率，不承诺保本和收益。自动滚存下一期产品的参考业绩基准将在开放日的次日更新。");
    }

    private void showPfLayout() {

    }
    private void showPbfLayout() {

    }

    /**
     * 从holdingNode 设置提示
     */
    public void setStatusFromNode(HoldingNodeRsp response) {
        // response and its holding field must be non-null, or the field access throws
        // NullPointerException.
        setHoldingFundStatus(response.holding.holding_status_tip);
    }

    /**
     * A null or empty tip hides both this view and the container; any other text shows both, so
     * visibility always follows the latest tip.
     */
    public void setHoldingFundStatus(String tips) {
        if (TextUtils.isEmpty(tips)) {
            setVisibility(GONE);
            explainContainer.setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            explainContainer.setVisibility(VISIBLE);
            explainText.setText(tips);
        }
    }

    void showFiscalLayout() {

    }

    void showMfLayout() {

    }

    void showPlanLayout() {

    }

    void showFundLayout(){

    }
}
