/*
 * Shows a plan's trade elements in a list and splits a total amount across them by each element's
 * percent. The constructor picks buy or sell mode from which lists the map holds, then builds the
 * list, the adapter and an optional title row. setTotalAmount and setTradeMap rerun the split and
 * push the elements back into the adapter. The adapter's total and completeness changes reach the
 * owner through ChangeCallback. The split writes amounts into the map's own element objects, so
 * getElementDatas later reads the same values into JSON.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPlanChangeLayout extends LinearLayout {

    WrapContentListView listView;
    ChangeCallback callback;
    Context context;
    /**
     * True when the map has a buy or forbidden-buy list, even an empty one; it is set only in the
     * constructor, so a later setTradeMap cannot switch modes.
     */
    boolean isBuyMode;
    GroupTradeInfo.TradeMapBean tradeMap;
    /**
     * Amount to split; stays 0 until setTotalAmount is called.
     */
    double totalAmount;
    String currChannel;//当前使用的支付方式
    String planType;//计划类型
    GroupPlanChangeOrderAdapter adapter;

    /**
     * planType must be non-null because initView calls isTypeTwo, which calls equals on it. A null
     * map leaves sell mode and hands the adapter a null list.
     */
    public GroupPlanChangeLayout(Context context, GroupTradeInfo.TradeMapBean tradeMapBean, String planType) {
        super(context);
        this.context = context;
        this.planType = planType;
        if(tradeMapBean != null) {
            tradeMap = tradeMapBean;
            isBuyMode = (tradeMapBean.getBuyElementList() != null || tradeMapBean.getForbidBuyElementList() != null);
        }

        // isBuyMode must already be set here, since the title labels and the adapter mode are
        // chosen from it.
        initView();
    }

    public void setTradeMap(GroupTradeInfo.TradeMapBean tradeMapBean) {
        this.tradeMap = tradeMapBean;
        recalculateAmounts();
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
        adapter.resetAmountStatuses();
        recalculateAmounts();
    }

    public void refresh() {
        adapter.stopFollowing();
    }

    //重新计算
    public void recalculateAmounts() {
        // Needs a map to have been given; with none this is null and the loops below cannot run.
        List<GroupTradeInfo.TradeMapBean.TradeElement> elementList = getTradeElements(tradeMap);
        if(isBuyMode) {
            //买入计划要做金额计算，减去了取整数余留的钱

            //状态为2的不计算，当百分比为0的时候。也不计算
            List<GroupTradeInfo.TradeMapBean.TradeElement> filterPercentIsNotZeroList = new ArrayList<>();
            for (GroupTradeInfo.TradeMapBean.TradeElement element : elementList) {
                if (element.getPercent() != 0 && !element.getStatus().equalsIgnoreCase("2")) {
                    filterPercentIsNotZeroList.add(element);
                }
            }

            double amountCount = 0;
            for (GroupTradeInfo.TradeMapBean.TradeElement element : filterPercentIsNotZeroList) {
                if(element.getStatus().equalsIgnoreCase("2")) {
                    element.setAmount(0);
                }else {
                    // The last filtered element takes the remainder, so the amounts add up to
                    // totalAmount exactly despite rounding. Example: total 100 and percents
                    // 0.3333, 0.3333, 0.3334 give 33.33, 33.33 and then 100 - 66.66 = 33.34.
                    if (filterPercentIsNotZeroList.indexOf(element) < filterPercentIsNotZeroList.size() - 1) {
                        element.setAmount(FeeCalculator.round(FeeCalculator.multiply(element.getPercent(), totalAmount), 2));
                        amountCount += element.getAmount();
                    } else {
                        //去到小于0.01的零头
                        element.setAmount(totalAmount - amountCount);
                    }
                }
            }

            // Copies amounts to the full list by identity. Excluded elements keep their old
            // amount.
            for(GroupTradeInfo.TradeMapBean.TradeElement element : elementList) {
                for (GroupTradeInfo.TradeMapBean.TradeElement tempElement : filterPercentIsNotZeroList) {
                    if(tempElement == element) {
                        element.setAmount(tempElement.getAmount());
                    }
                }
                Logger.log("交易", "element.amount = "+ element.getAmount());
            }
            adapter.reloadTradeElements(elementList, false, totalAmount);
        }else{
            //卖出计划不做取整数处理
            double amountCount = 0;
            // Sell mode splits every element without rounding. Status "2" gets 0, and the last
            // element not of status "2" takes the remainder.
            int lastIndex = elementList.size() - 1;
            // Stops at index 0, so if every element after the first has status "2" the first one
            // takes the remainder. Example: total 1000, percents 0.5, 0.3, 0.2 with the last of
            // status "2" give lastIndex 1 and amounts 500, 1000 - 500 = 500 and 0.
            while (lastIndex > 0 && elementList.get(lastIndex).getStatus().equalsIgnoreCase("2")) {
                lastIndex--;
            }
            for (GroupTradeInfo.TradeMapBean.TradeElement element : elementList) {
                if(element.getStatus().equalsIgnoreCase("2")) {
                    element.setAmount(0);
                }else {
                    if (elementList.indexOf(element) < lastIndex) {
                        // Unlike buy mode, elements with percent 0 are not filtered out here; they
                        // get 0 unless they sit at lastIndex, where they take the remainder.
                        element.setAmount(FeeCalculator.multiply(element.getPercent(), totalAmount));
                        amountCount += element.getAmount();
                    } else {
                        //去到小于0.01的零头
                        element.setAmount(totalAmount - amountCount);
                    }
                }
            }
            adapter.reloadTradeElements(elementList, false, totalAmount);
        }
    }

    public void setCurrChannel(String currChannel) {
        this.currChannel = currChannel;
    }

    public void setCallback(ChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * Plan type "2" is the only one that shows the column title row.
     */
    boolean isTypeTwo() {
        return planType.equals("2");
    }

    private void initView() {
        listView = new WrapContentListView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title row is built in every mode but added to the list only for plan type "2".
        View titleBarView = ViewInflater.inflate(R.layout.group_buy_title_bar, null);
        ((TextView)titleBarView.findViewById(R.id.tv_fd_name)).setText("基金");
        ((TextView)titleBarView.findViewById(R.id.tv_fd_name)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        ((TextView)titleBarView.findViewById(R.id.tv_amount)).setText(isBuyMode?"买入金额(元)":"卖出份额(份)");
        ((TextView)titleBarView.findViewById(R.id.tv_percent)).setText(isBuyMode?"配比":"比例");
        // The adapter starts with total 0; real amounts arrive with the first setTotalAmount.
        adapter = new GroupPlanChangeOrderAdapter(isBuyMode, planType);
        adapter.setListener(new GroupPlanChangeOrderAdapter.AdapterListener() {
            @Override
            public void onTotalChanged(double amount) {
                // The callback may be unset, so events are dropped until setCallback is called.
                if(callback != null) callback.onAmountChanged(amount);
            }

            @Override
            public void onCompleteChanged(boolean isComplete) {
                if(callback != null) callback.onSwitchChanged(isComplete);
            }
        });
        adapter.setTradeElements(getTradeElements(tradeMap), 0);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        if(isTypeTwo()) {
            listView.addHeaderView(titleBarView);
        }
        addView(listView, params);
    }

    /**
     * Enabled elements come before forbidden ones, and that order decides which element takes the
     * remainder in recalculateAmounts. Returns null for a null map, and an empty list when both
     * lists are missing or empty.
     */
    private List<GroupTradeInfo.TradeMapBean.TradeElement> getTradeElements(GroupTradeInfo.TradeMapBean tradeMap) {
        if(tradeMap == null) return null;
        List<GroupTradeInfo.TradeMapBean.TradeElement> elementList = new ArrayList<>();
        if(isBuyMode) {
            if (tradeMap.getBuyElementList() != null && tradeMap.getBuyElementList().size() > 0) {
                elementList.addAll(tradeMap.getBuyElementList());
            }
            if (tradeMap.getForbidBuyElementList() != null && tradeMap.getForbidBuyElementList().size() > 0) {
                elementList.addAll(tradeMap.getForbidBuyElementList());
            }
        }else {
            if (tradeMap.getSaleElementList() != null && tradeMap.getSaleElementList().size() > 0) {
                elementList.addAll(tradeMap.getSaleElementList());
            }
            if (tradeMap.getForbidSaleElementList() != null && tradeMap.getForbidSaleElementList().size() > 0) {
                elementList.addAll(tradeMap.getForbidSaleElementList());
            }
        }
        return elementList;
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置底部的文本
     */
    public void addFooterItem(String text, OnFooterClickListener listener) {
        LinearLayout footerRootView = new LinearLayout(context);
        // Uses AbsListView.LayoutParams because the row becomes a list footer; its height comes
        // from FundViewUtils.getFundDimension(40).
        footerRootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) FundViewUtils.getFundDimension(40)));
        footerRootView.setOrientation(LinearLayout.HORIZONTAL);
        footerRootView.setGravity(Gravity.CENTER_VERTICAL);
        footerRootView.setBackgroundColor(ResourceUtil.getColor(R.color.white));

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        textView.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins((int) FundViewUtils.getFundDimension(16), 0, (int) FundViewUtils.getFundDimension(16), 0);
        footerRootView.addView(textView, params);
        footerRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is checked at click time, so a null listener gives a row that does
                // nothing.
                if(listener != null)
                    listener.onFooterClick();
            }
        });

        // Each call adds one more footer row below the elements.
        listView.addFooterView(footerRootView);
    }

    public void resetAdapter(){
        if (adapter != null){
            // Delegates to the adapter without changing totalAmount or rerunning
            // recalculateAmounts.
            adapter.applyPercentsToAmounts();
        }
    }
    /**
     * 获取明细项
     */
    public JSONArray getElementDatas() {
        JSONArray array = new JSONArray();
        // Only the enabled buy or sale list is sent, so forbidden elements never appear in the
        // JSON; tradeMap must be non-null here.
        List<GroupTradeInfo.TradeMapBean.TradeElement> elements = (isBuyMode ? tradeMap.getBuyElementList() : tradeMap.getSaleElementList());

        for (GroupTradeInfo.TradeMapBean.TradeElement element : elements) {
            JSONObject elementJsonObj = new JSONObject();
            try {
                elementJsonObj.put("fd_code", element.getFdCode());
                elementJsonObj.put("trade_amount", element.getAmount());
                elementJsonObj.put("trade_percent", element.getPercent());
                elementJsonObj.put("fd_name", element.getFdName());
                elementJsonObj.put("action", isBuyMode ? "022" : "024");
                elementJsonObj.put("status", element.getStatus());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(elementJsonObj);
        }
        return array;
    }

    public List<GroupTradeInfo.TradeMapBean.TradeElement> getCurrentArray() {
        return adapter.getTradeElements();
    }

    public void clearAdapterState(){
        adapter.startFollowing();
    }


    interface OnFooterClickListener {
        void onFooterClick();
    }

    interface ChangeCallback {
        void onSwitchChanged(boolean isComplete);

        void onAmountChanged(double amount);
    }

}
