/*
 * Shows a bottom sheet describing a plan adjustment: a remark, an example total buy amount, the
 * trade date, and the plan's trading elements split into buy, sale and rebalance lists. Everything
 * is built once in initWindow, called from the constructor. Each element is sorted by its action
 * code into one of three lists. Each non-empty list gets its own adapter and has its section made
 * visible. The close icon and the confirm button both only dismiss.
 */
package com.sollenex.fund.trade.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.trade.AIPGroupAdjustData;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.ui.widget.AdjustBuyAdapter;
import com.sollenex.fund.trade.ui.widget.AdjustPercentAdapter;
import com.sollenex.fund.trade.ui.widget.SaleAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupPlanAdjustDialog extends BaseDialog {

    private final Activity activity;
    private AIPGroupAdjustData adjustData;

    private TextView descText, explainText, amountText, buyTitle, saleTitle, rebalanceTitle;
    private LinearLayout buyLayout, saleLayout, rebalanceLayout;
    private WrapContentListView buyList, saleList, rebalanceList;
    private Button confirmButton;
    /**
     * The three lists are filled by initWindow; it runs only from the constructor, so no element
     * is added twice.
     */
    List<AIPGroupAdjustData.Info.TradingElement> buyElements = new ArrayList<>();
    List<AIPGroupAdjustData.Info.TradingElement> saleElements = new ArrayList<>();
    List<AIPGroupAdjustData.Info.TradingElement> rebalanceElements = new ArrayList<>();

    public GroupPlanAdjustDialog(Activity activity, AIPGroupAdjustData data) {
        super(activity);
        this.activity = activity;
        this.adjustData = data;
        initWindow();
    }

    private void initWindow() {
        Window w = getWindow();
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        w.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_group_plan_adjust);
        setAnimations(R.style.slidedialogWindowSlowAnim);

        ImageView close = findViewById(R.id.iv_close);

        // Reads the same window again to make it a full-width, content-height sheet pinned to the
        // bottom.
        w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);

        descText = findViewById(R.id.tv_desc);
        explainText = findViewById(R.id.tv_adjust_plan_explain);
        amountText = findViewById(R.id.tv_amount);
        saleTitle = findViewById(R.id.tv_title_sale);
        buyTitle = findViewById(R.id.tv_title_buy);
        rebalanceTitle = findViewById(R.id.tv_title_rebalance);
        saleLayout = findViewById(R.id.ll_sale);
        buyLayout = findViewById(R.id.ll_buy);
        rebalanceLayout = findViewById(R.id.ll_rebalance);
        buyList = findViewById(R.id.lv_buy);
        saleList = findViewById(R.id.lv_sale);
        rebalanceList = findViewById(R.id.lv_rebalance);
        confirmButton = findViewById(R.id.btn_confirm);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Confirm does the same as close: it only dismisses and passes no result back.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        descText.setText(adjustData.getInfo().getRemark());
        // getInfo and getBuyAmount must be non-null here; the amount goes through
        // formatTwoDecimals before the label is built.
        amountText.setText("买入总金额(示例)：" + NumberFormatUtils.formatTwoDecimals(adjustData.getInfo().getBuyAmount().doubleValue()) + "元");
        // getTradeDate is used as epoch milliseconds, as new Date(long) expects.
        explainText.setText("本次方案说明(" + DateUtils.formatDateTime(new Date(adjustData.getInfo().getTradeDate())) + ")");
        AIPGroupAdjustData.Info info = adjustData.getInfo();
        // A null or empty element list leaves all three sections as the layout defines them.
        if (info.getTradingElements() != null && info.getTradingElements().size() > 0) {
            for (AIPGroupAdjustData.Info.TradingElement tradingElement : info.getTradingElements()) {
                // An empty action marks a rebalance element, action "022" goes to buy, and any
                // other non-empty action goes to sale, so each element lands in exactly one list.
                if (FundStringUtil.isEmpty(tradingElement.getAction())) {
                    rebalanceElements.add(tradingElement);
                } else {
                    if (tradingElement.getAction().equals("022")) {
                        buyElements.add(tradingElement);
                    } else {
                        saleElements.add(tradingElement);
                    }
                }
            }

            // Sections are only ever made visible here, never hidden, so an empty group keeps the
            // visibility set in the layout.
            if (buyElements.size() > 0) {
                buyLayout.setVisibility(View.VISIBLE);
                buyTitle.setVisibility(View.VISIBLE);
                AdjustBuyAdapter adapter = new AdjustBuyAdapter(adjustData.getPlanCode());
                adapter.setPageType(136);
                adapter.updateElements(buyElements);
                buyList.setAdapter(adapter);
            }

            if (saleElements.size() > 0) {
                saleLayout.setVisibility(View.VISIBLE);
                saleTitle.setVisibility(View.VISIBLE);
                SaleAdapter adapter = new SaleAdapter();
                adapter.updateElements(saleElements);
                saleList.setAdapter(adapter);
            }

            if (rebalanceElements.size() > 0) {
                rebalanceLayout.setVisibility(View.VISIBLE);
                rebalanceTitle.setVisibility(View.VISIBLE);
                // Rebalance elements are loaded with setElements, while the buy and sale adapters
                // use updateElements.
                AdjustPercentAdapter adapter = new AdjustPercentAdapter();
                adapter.setElements(rebalanceElements);
                rebalanceList.setAdapter(adapter);
            }
        }
    }
}
