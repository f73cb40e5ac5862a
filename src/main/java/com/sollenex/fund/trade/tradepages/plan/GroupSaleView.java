/*
 * Wraps a GroupSaleAdapter in a WrapContentListView laid out at full width. The constructor builds
 * everything at once: it merges the trade map's sale, forbidden and no-holding fund lists into one
 * row list, loads it into the adapter and relays the adapter's ready-to-order signal to a
 * ChangeListener. Callers then set bulk amounts with setPercent or setDivident, read
 * getTotalAmount, and turn the rows into JSON with getElementDatas.
 */
package com.sollenex.fund.trade.tradepages.plan;

import android.content.Context;
import android.widget.LinearLayout;

import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo.TradeMapBean;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSaleView extends LinearLayout {

    Context context;
    WrapContentListView listView;
    GroupSaleAdapter adapter;
    TradeMapBean tradeMap;
    ChangeListener callback;
    String fundId;
    String fundCode;

    public GroupSaleView(Context context, TradeMapBean tradeMap, String fundId) {
        super(context);
        this.context = context;
        this.fundId = fundId;
        if (tradeMap != null) {
            this.tradeMap = tradeMap;
        }

        initView();
    }

    public double getTotalAmount() {
        return adapter.getTotalAmount();
    }

    interface ChangeListener {
        void onStateChanged(boolean ableClick);
    }

    public void setCallback(ChangeListener callback) {
        this.callback = callback;
    }

    private void initView() {
        listView = new WrapContentListView(context);

        adapter = new GroupSaleAdapter(fundId);
        adapter.setFundCode(fundCode);
        // The relay reads callback when it fires, so a listener set through setCallback after
        // construction still gets later updates; setData itself calls no callback.
        adapter.setCallback(new GroupSaleAdapter.SaleCallback() {
            @Override
            public void onStateChanged(boolean flag) {
                if (callback != null) {
                    callback.onStateChanged(flag);
                }
            }
        });
        if (tradeMap != null) {
            List<TradeMapBean.TradeElement> forbidSaleElementList = tradeMap.getForbidSaleElementList();
            List<TradeMapBean.TradeElement> saleElementList = tradeMap.getSaleElementList();
            List<TradeMapBean.TradeElement> noHoldingSaleElementList = tradeMap.getNoHoldingSaleElementList();
            List<TradeMapBean.TradeElement> elements;
            // With sellable funds present, forbidden and then no-holding ones are appended after
            // them; otherwise the forbidden list leads. Appending writes into tradeMap's own
            // lists. With no sellable funds and no forbidden list, elements is null and setData
            // leaves the adapter empty.
            if(saleElementList!=null&&saleElementList.size()>0)
            {
                if(forbidSaleElementList!=null)
                {
                    saleElementList.addAll(forbidSaleElementList);
                }
                if(noHoldingSaleElementList!=null){
                    saleElementList.addAll(noHoldingSaleElementList);
                }
                elements = saleElementList;
            }
            else
            {
                elements = forbidSaleElementList;
                if(forbidSaleElementList!=null&&noHoldingSaleElementList!=null){
                    elements.addAll(noHoldingSaleElementList);
                }
            }

            // Zero goes in as holdAmount, which the adapter only stores.
            adapter.setData(elements, 0);

        }

        listView.setDivider(null);
        listView.setAdapter(adapter);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(listView, params);
    }

    /**
     * Builds one JSON object per fund row, header excluded, with the code, current amount as
     * trade_volume, percent as a fraction, name, status, desc and the fixed action code "024". A
     * put that throws only prints its stack trace, and the partly filled object is still added.
     */
    public JSONArray getElementDatas() {
        JSONArray array = new JSONArray();
        List<TradeMapBean.TradeElement> elements = adapter.getElementList();
        for (TradeMapBean.TradeElement element : elements) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("fd_code", element.getFdCode());
                jsonObject.put("trade_volume", element.getAmount());
                jsonObject.put("trade_percent", element.getPercent());
                jsonObject.put("fd_name", element.getFdName());
                jsonObject.put("action", "024");
                jsonObject.put("status",element.getStatus());
                jsonObject.put("desc",element.getDesc());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(jsonObject);
        }
        return array;
    }

    public void setPercent(double percent) {
        if (adapter != null) {
            adapter.applyPercent(percent);
        }
    }

    /**
     * Forwards the divisor so every fund row gets an even share of its max.
     */
    public void setDivident(int diviend) {
        if (adapter != null) {
            adapter.applyDivisor(diviend);
        }
    }
}
