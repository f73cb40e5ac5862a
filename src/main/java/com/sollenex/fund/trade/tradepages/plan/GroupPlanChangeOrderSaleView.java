/*
 * Shows the sale elements of a trade map in a PlanAdapter list. Elements that may be sold are
 * listed first, followed by those that may not. Adapter toggle events are passed to the
 * SaleViewCallback, and getElementDatas serializes every adapter element to JSON with the fixed
 * action "024".
 */
package com.sollenex.fund.trade.tradepages.plan;

import android.content.Context;
import android.widget.LinearLayout;

import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPlanChangeOrderSaleView extends LinearLayout {

    Context context;
    PlanAdapter adapter;
    String tradeType;
    GroupTradeInfo.TradeMapBean tradeMap;
    WrapContentListView listView;

    SaleViewCallback callback;

    interface SaleViewCallback {
        void onToggle(boolean toggleOn);
    }

    String headerText;

    /**
     * The trade map is stored only when it is non-null.
     */
    public GroupPlanChangeOrderSaleView(Context context, GroupTradeInfo.TradeMapBean tradeMap, String tradeType) {
        super(context);
        this.context = context;
        this.tradeType = tradeType;
        if (tradeMap != null) {
            this.tradeMap = tradeMap;
        }
        initView();
    }

    public double getTotalAmount() {
        return adapter.getTotalAmount();
    }

    public void setCallback(SaleViewCallback callback) {
        this.callback = callback;
    }

    private void initView() {
        listView = new WrapContentListView(context);
        adapter = new PlanAdapter(tradeType);
        adapter.setHeaderText(headerText);

        adapter.setOnToggleListener(new PlanAdapter.OnToggleListener() {
            @Override
            public void onToggle(boolean on) {
                if (callback != null) {
                    callback.onToggle(on);
                }
            }
        });

        List<GroupTradeInfo.TradeMapBean.TradeElement> forbidList = tradeMap.getForbidSaleElementList();
        List<GroupTradeInfo.TradeMapBean.TradeElement> saleList = tradeMap.getSaleElementList();
        // totalList is the list object that getSaleElementList returned, so addAll appends the
        // forbidden elements to that list.
        List<GroupTradeInfo.TradeMapBean.TradeElement> totalList = saleList;


        if (saleList !=null && saleList.size()>0){
            if (forbidList != null){
                totalList.addAll(forbidList);
            }
        }else {
            // With no sale elements, the forbidden list alone (possibly null) is shown.
            totalList = forbidList;
        }

        // The adapter starts with a total amount of 0.0.
        adapter.setData(totalList, 0.0);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Produces one object per adapter element. A put failure is printed, and the partly filled
     * object is still added.
     */
    public JSONArray getElementDatas() {
        JSONArray arr = new JSONArray();
        for (GroupTradeInfo.TradeMapBean.TradeElement element : adapter.getElements()) {
            JSONObject object = new JSONObject();
            try {
                object.put("fd_code", element.getFdCode());
                object.put("trade_volume", element.getAmount());
                object.put("trade_percent", element.getPercent());
                object.put("fd_name", element.getFdName());
                object.put("action", "024");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arr.put(object);

        }
        return arr;
    }

    /**
     * Does nothing while there is no adapter.
     */
    public void setFullAll(boolean isChecked) {
        if (adapter !=null){
            adapter.setFullAll(isChecked);
        }
    }
}
