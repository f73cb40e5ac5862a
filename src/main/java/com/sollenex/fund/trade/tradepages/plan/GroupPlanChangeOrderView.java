/*
 * Shows a plan's funds as a list whose rows split one total across the funds by percent, either as
 * buy amounts in yuan or as sale shares. The constructor fixes buy or sale mode once, from whether
 * the TradeMapBean has buy lists, and initView builds the header, the adapter and the list. Each
 * later call to setTotalAmount or updateTradeMap runs refreshElements, which recomputes every
 * row's amount and hands the list to GroupPlanChangeOrderAdapter. The adapter's amount and check
 * events go out through ChangeListener, and getElementDatas turns the element amounts into a JSON
 * array.
 */
package com.sollenex.fund.trade.tradepages.plan;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.android.common.utils.MathUtil;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo.TradeMapBean;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.trade.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPlanChangeOrderView extends LinearLayout {
    TradeMapBean tradeMap;
    GroupPlanChangeOrderAdapter adapter;
    WrapContentListView listView;
    ChangeListener callback;
    double totalAmount;
    Context context;
    String currChannel;
    boolean isBuy;
    String tradeType;

    /**
     * True only when tradeType is "2". It decides whether initView adds the column header row
     * above the list.
     */
    boolean isTypeTwo(){
         return tradeType.equals("2");
    }

    public GroupPlanChangeOrderView(Context context, TradeMapBean tradeMap,String tradeType) {
        super(context);
        this.context = context;
        this.tradeType=tradeType;
        if(tradeMap !=null){
            this.tradeMap = tradeMap;
            // The mode is set only here. updateTradeMap does not recompute it, so a view stays in
            // buy or sale mode. A null tradeMap leaves the view in sale mode with no map.
            isBuy = tradeMap.getBuyElementList() !=null||tradeMap.getForbidBuyElementList()!=null;
        }
        initView();
    }

    public void updateTradeMap(TradeMapBean tradeMap){
        this.tradeMap  = tradeMap;
        refreshElements();
    }

    public void setTotalAmount(double totalAmount){
        this.totalAmount = totalAmount;
        // The adapter's amounts are reset before every split is recomputed from the new total.
        adapter.resetAmounts();
        refreshElements();
    }

    public void notifyAdapter(){
        adapter.refreshData();
    }

    // Splits the total amount by percent; the last element takes the remainder so the sum matches the total
    public void refreshElements(){
        List<TradeMapBean.TradeElement> elements = collectElements(tradeMap);
        if(isBuy) {

            List<TradeMapBean.TradeElement> _elements = new ArrayList<>();
            for (TradeMapBean.TradeElement element : elements) {
                // Only elements with a nonzero percent and a status other than "2" share the
                // total. Elements from the forbid-buy list pass this filter in the same way.
                if(element.getPercent() !=0 && !element.getStatus().equalsIgnoreCase("2") ){
                    _elements.add(element);
                }
            }
            double calcAmount = 0;
            for (TradeMapBean.TradeElement element : _elements) {
                if(element.getStatus().equalsIgnoreCase("2") ){
                    element.setAmount(0);
                    continue;
                }
                // Every element but the last gets percent × total rounded to 2 decimals. For
                // example, with total 100 and percents 0.333, 0.333, 0.334, the first two get
                // 33.30 each and the last gets the rest, 100 − 66.60.
                if (_elements.indexOf(element) < _elements.size() - 1) {
                    element.setAmount(MathUtil.round(MathUtil.multiply(element.getPercent(), totalAmount), 2));
                    // Formatting with Locale.US keeps a '.' decimal separator, so Double.valueOf
                    // can parse the string back on any device locale.
                    calcAmount += Double.valueOf(String.format(Locale.US, "%.2f",element.getAmount()));
                } else {
                    element.setAmount(totalAmount - calcAmount);
                }
            }

            // Amounts are copied back by matching the same element object. An element with no
            // match keeps its current amount.
            for (TradeMapBean.TradeElement element : elements) {
                for (TradeMapBean.TradeElement _element : _elements) {
                    if(_element == element) {
                        element.setAmount(_element.getAmount());
                    }
                }
                Logger.debug("交易", "element.amount = " + element.getAmount());
            }

            adapter.updateElements(elements, false,totalAmount);
        }else{
            // In sale mode nothing is filtered or rounded. An element with status "2" gets 0, and
            // the last element takes the remainder. For example, with total 1000 shares and
            // percents 0.5 and 0.5, the amounts are 500 and 1000 − 500 = 500.
            double calcAmount = 0;
            for (TradeMapBean.TradeElement element : elements) {
                if(element.getStatus().equalsIgnoreCase("2") ){
                    element.setAmount(0);
                    continue;
                }
                if (elements.indexOf(element) < elements.size() - 1) {
                    element.setAmount(MathUtil.multiply(element.getPercent(), totalAmount));
                    calcAmount += element.getAmount();
                } else {
                    element.setAmount(totalAmount - calcAmount);
                }
            }
            adapter.updateElements(elements, false,totalAmount);
        }
    }


    public void setCurrChannel(String currChannel){
        this.currChannel  = currChannel;
        adapter.setCurrChannel(currChannel);
    }


    public void setCallback(ChangeListener callback) {
        this.callback = callback;
    }

    private void initView(){
        listView = new WrapContentListView(context);
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = ViewInflater.inflate(R.layout.group_buy_title_bar,null);
        ((TextView)view.findViewById(R.id.tv_fd_name)).setText("基金");
        ((TextView)view.findViewById(R.id.tv_fd_name)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        ((TextView)view.findViewById(R.id.tv_amount)).setText(isBuy?"买入金额(元)":"卖出份额(份)");
        ((TextView)view.findViewById(R.id.tv_percent)).setText(isBuy?"配比":"比例");
        // The adapter is built before any setCurrChannel call, so it first receives a null
        // channel. It gets the real channel later through setCurrChannel.
        adapter = new GroupPlanChangeOrderAdapter(isBuy,tradeType);
        adapter.setCurrChannel(currChannel);
        adapter.setOnChangeListener(new GroupPlanChangeOrderAdapter.OnChangeListener() {
            @Override
            public void onAmountChanged(double amount) {
                if(callback != null) callback.onAmountChanged(amount);
            }

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(callback != null) callback.onToggle(isChecked);
            }

        });
        // The first elements are given to the adapter with a total of 0. Real amounts appear only
        // after setTotalAmount.
        adapter.setElements(collectElements(tradeMap),0);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        if(isTypeTwo())listView.addHeaderView(view);
        addView(listView, params2);
    }

    /**
     * Receives the adapter's events. Until setCallback is called, those events are dropped.
     */
    interface ChangeListener{
        void onToggle(boolean isChecked);
        void onAmountChanged(double amount);
    }

    /**
     * Returns the buy list followed by the forbid-buy list, or the sale list followed by the
     * forbid-sale list. Null or empty lists are skipped, and a null map returns null instead of an
     * empty list.
     */
    private List<TradeMapBean.TradeElement> collectElements(TradeMapBean tradeMap){
        if(tradeMap == null) return null;
        List<TradeMapBean.TradeElement> elements = new ArrayList<>();
        if(isBuy) {
            if (tradeMap.getBuyElementList() != null && tradeMap.getBuyElementList().size() > 0) {
                elements.addAll(tradeMap.getBuyElementList());
            }
            if (tradeMap.getForbidBuyElementList() != null && tradeMap.getForbidBuyElementList().size() > 0) {
                elements.addAll(tradeMap.getForbidBuyElementList());
            }
        }else{
            if (tradeMap.getSaleElementList() != null && tradeMap.getSaleElementList().size() > 0) {
                elements.addAll(tradeMap.getSaleElementList());
            }
            if (tradeMap.getForbidSaleElementList() != null && tradeMap.getForbidSaleElementList().size() > 0) {
                elements.addAll(tradeMap.getForbidSaleElementList());
            }
        }
        return elements;
    }

    public void notifyDataChanged(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a 40dp full-width row under the list, with right-aligned text. Tapping it calls
     * listener.onFooterClick when a listener is given.
     */
    public void addFooter(String text, final FooterClickListener listener){
        LinearLayout footerView = new LinearLayout(context);
        // The row uses AbsListView.LayoutParams because it is added to the ListView as a footer.
        // Its 40dp height is converted to pixels.
        AbsListView.LayoutParams lp =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(40));
        footerView.setLayoutParams(lp);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER_VERTICAL);
        footerView.setBackgroundColor( ResourceUtil.getColor(R.color.white));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
        LinearLayout.LayoutParams lp2 =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp2.setMargins((int)DensityUtil.dpToPx(16),0,(int)DensityUtil.dpToPx(16),0);
        footerView.addView(textView,lp2);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) listener.onFooterClick();

            }
        });
        listView.addFooterView(footerView);
    }

    public void resetAdapter() {
        if(adapter!=null) adapter.reset();
    }

    public JSONArray getElementDatas(){
        JSONArray array = new JSONArray();
        // Only the main buy or sale list is exported, so forbidden elements never reach the JSON.
        // The amounts are whatever refreshElements last stored on these element objects.
        List<TradeMapBean.TradeElement> list = isBuy ? tradeMap.getBuyElementList() : tradeMap.getSaleElementList();
        JSONObject object;
        for (TradeMapBean.TradeElement element : list) {
             object = new JSONObject();
            try {
                object.put("fd_code",element.getFdCode());
                object.put("trade_amount",element.getAmount());
                object.put("trade_percent",element.getPercent());
                object.put("fd_name",element.getFdName());
                // "022" marks buy rows and "024" marks sale rows. "022" is also the code that
                // PlanBuyView passes to TradeHelperFactory.
                object.put("action",isBuy ? "022":"024");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If a put fails, the partly filled object is still added to the array.
            array.put(object);

        }
        return array;
    }

    /**
     * Returns the adapter's list, which includes forbidden elements, unlike getElementDatas.
     */
    public List<TradeMapBean.TradeElement> getCurrentArray(){
       return adapter.getElements();
    }

    public void releaseAdapter(){
        adapter.release();
    }

    interface FooterClickListener{
        public void onFooterClick();
    }
}
