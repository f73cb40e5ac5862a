/*
 * Shows the center part of a plan holding page: a list of held funds inflated into
 * plan_hold_fund_items, a transform-in-progress tip, and a transform history row whose taps go to
 * a HoldingCenterListener. setHoldingFunds rebuilds the list on each call, one item per non-null
 * fund, and each item reports its fund's code, name and type when tapped. hideTransformForCode and
 * hidePlanActions hide the history row's record text and arrow. The listener is read at tap time,
 * so setCallback can be called at any point.
 */
package com.sollenex.fund.account.holding.view;

import com.sollenex.fund.account.R;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.HoldingFund;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.djbasiclib.utils.DialogUtils;

import java.util.List;

public class HoldingCenter extends LinearLayout {

    LinearLayout planHoldFundContainer;
    LinearLayout planHoldFundItems;
    HoldingCenterListener callback;
    TextView transformIngText;
    View arrowNextView;
    View recordTextView;

    private View planTransformDetailView; // 组合转化历史

    byte mode = 1;

    public HoldingCenter(Context context) {
        super(context);
        initView();
    }

    public HoldingCenter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoldingCenter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    void initView(){
        ViewInflater.inflate(R.layout.holding_fund_center,this);
        transformIngText = findViewById(R.id.transform_ing);
        arrowNextView = findViewById(R.id.arrow_next);
        recordTextView = findViewById(R.id.record_text);
        planHoldFundContainer = findViewById(R.id.plan_hold_fund_container);
        planHoldFundItems = findViewById(R.id.plan_hold_fund_items);
        planTransformDetailView = findViewById(R.id.plan_transform_detail);
        planTransformDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPlanTransformClick();
                }
            }
        });
    }

    /**
     * Hides the record text and arrow only when ProductTypeManager.onResult returns "004" for the
     * code. Otherwise nothing changes, so views hidden by an earlier call stay hidden.
     */
    public void hideTransformForCode(String code){
        if ("004".equals(ProductTypeManager.onResult(code))){
            arrowNextView.setVisibility(GONE);
            recordTextView.setVisibility(GONE);
        }
    }
    /**
     * Removes all previous items before the empty check, so passing null or an empty list clears
     * the list.
     */
    public void setHoldingFunds(List<HoldingFund> holdingFunds, byte planHoldFundFlags) {

        if (planHoldFundFlags == 2){
            byte currentMode = mode;
        }

        LinearLayout container = planHoldFundItems;
        if (container != null){
            container.removeAllViews();
        }
        if (holdingFunds == null || holdingFunds.size() == 0)
            return ;

        // Items are appended in list order; null entries are skipped inside addFundItem.
        for (int i = 0; i < holdingFunds.size(); i++) {
            HoldingFund fund = holdingFunds.get(i);
            addFundItem(container,fund);
        }
    }


    /**
     * Fills one item from the fund. Gains go through FundStringUtil.setChangeText with "--" as the
     * fallback. The daily gain title shows 日收益 alone when dailyGainDate is empty, or 日收益(d) for a
     * date string d.
     */
    private void addFundItem(LinearLayout container, final HoldingFund fund) {
        if (fund == null)
            return;
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_holding_detail_fund_item, null);
        TextView tv_fd_name =  itemView.findViewById(R.id.tv_fd_name);
        TextView tv_total_gain =  itemView.findViewById(R.id.tv_total_gain);
        TextView tv_holding_money =  itemView.findViewById(R.id.tv_holding_money);
        TextView tv_daily_gain =  itemView.findViewById(R.id.tv_daily_gain);
        TextView tv_daily_gain_title =  itemView.findViewById(R.id.tv_daily_gain_title);



        LinearLayout ll_more_data =  itemView.findViewById(R.id.ll_more_data);
        tv_fd_name.setText(fund.fdName);
        FundStringUtil.setChangeText(fund.totalGain, tv_total_gain, "--");
        FundStringUtil.setChangeText(fund.dailyGain, tv_daily_gain, "--");
        tv_daily_gain_title.setText(FundStringUtil.isEmpty(fund.dailyGainDate) ? "日收益" : String.format("日收益(%s)", fund.dailyGainDate));
        // A market value of exactly 0 uses the balance color; any other value, negative included,
        // uses the level-one text color.
        if (fund.marketValue == 0)
            tv_holding_money.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        else
            tv_holding_money.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));


        tv_holding_money.setText(FundStringUtil.formatMoney(fund.marketValue));
        TextView fund_explain =  itemView.findViewById(R.id.fund_explain);
        fund_explain.setVisibility(GONE);

        // fund is final, so this handler keeps the item's own fund. The callback is read when the
        // item is tapped.
        itemView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    callback.onFundClick(fund.fdCode,fund.fdName,fund.type);
                }
            }
        });
        container.addView(itemView);
    }




    /**
     * When isTransform is true, the tip is shown and a new click handler replaces the old one.
     * Tapping then shows an alert with the given message in the given activity, or nothing if the
     * message is empty. When isTransform is false, the tip is hidden.
     */
    public void setTransformTip(boolean isTransform,final String message,final Activity appCompatActivity) {
        if (isTransform) {
            transformIngText.setVisibility(View.VISIBLE);
            transformIngText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(message)) {
                        DialogUtils.showAlert(appCompatActivity, message, "好的,知道啦");
                    }
                }
            });
        } else {
            transformIngText.setVisibility(View.GONE);
        }
    }

    public interface HoldingCenterListener{
        void onFundClick(String fdCode, String fdName, String fdType);
        void onPlanTransformClick();
    }

    public void setCallback(HoldingCenterListener callback) {
        this.callback = callback;
    }

    /**
     * Hides the record text and arrow and removes the history row's click handler, so
     * onPlanTransformClick no longer fires from that row.
     */
    public void hidePlanActions(PlanInfo planInfo) {
        recordTextView.setVisibility(GONE);
        arrowNextView.setVisibility(GONE);
        planTransformDetailView.setOnClickListener(null);
    }

}
