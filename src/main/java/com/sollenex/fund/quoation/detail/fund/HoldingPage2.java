/*
 * Builds a fund's holdings tab with four sections (stocks, bonds, bank deposits and other) plus a
 * date-source label, all inside a layout inflated in the constructor. `loadData` requests the
 * holding info for `fundCode`, and the response goes to `showHolding`. `showHolding` either adds
 * an empty-state view or fills each section in turn. Each section method clears its own container
 * first, so a repeated response replaces the rows rather than appending to them. Stock rows open
 * the row's URL through `RouteManager` when clicked, or show a toast when the URL is empty.
 */
package com.sollenex.fund.quoation.detail.fund;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.fund.FundHoldingInfo;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

import java.util.List;

public class HoldingPage2 implements FundInfoPage.FundInfoTab{

    View rootView;
    /**
     * Receives the empty-state view when the response is null.
     */
    FrameLayout flRoot;
    LinearLayout contentLayout;
    /**
     * One container per section, found in `initViews`; each is cleared at the start of its own
     * show method.
     */
    LinearLayout stockLayout,bondLayout,bankLayout,otherLayout;
    private Bundle args;
    TextView timeText;
    String fundCode;
    private WindowController windowController;
    private final FunctionPage page;
    public HoldingPage2(FunctionPage p,Bundle args){
        this.args = args;
        // Used both as the request key and as the "symbol" property of the click-tracking event.
        this.fundCode = this.args.getString("key_fd_code");
        this.page = p;
        this.windowController = p.mWindowController;
        // Runs in the constructor so that `rootView` and every container exist before `getTabView`
        // or `loadData` is called.
        initViews();
    }

    void initViews(){
        rootView = ViewInflater.inflate(R.layout.fund_info_holding_page, null);
        flRoot = (FrameLayout) rootView.findViewById(R.id.fl_root);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
        stockLayout = (LinearLayout) rootView.findViewById(R.id.stock);
        bondLayout = (LinearLayout) rootView.findViewById(R.id.bond);
        bankLayout = (LinearLayout) rootView.findViewById(R.id.bank);
        otherLayout = (LinearLayout) rootView.findViewById(R.id.other);
        timeText = (TextView) rootView.findViewById(R.id.time);
    }

    void showHolding(FundHoldingInfo holding){
        // A null response adds an empty-state view with a fixed message and returns without
        // touching any section.
        if(holding==null){
            flRoot.addView(WindowController.createEmptyView("还没有发现内容呢",R.drawable.image_empty_nomessage));
            return;
        }
        timeText.setText(holding.source_mark);
        // Sections are filled in a fixed order, each from its own list or percentage field of the
        // response.
        showStockList(holding.stock_list,holding.stock_percent);
        showBondList(holding.bond_list,holding.bond_percent);
        showBankPercent(holding.cash_percent);
        showOtherPercent(holding.other_percent);
    }

    /**
     * Visibility depends only on `allPercent`, not on the list. A positive value such as 12.5
     * shows a title reading "12.50%", while 0 or a negative value hides the container.
     */
    void showBondList(List<FundHoldingInfo.StockData> list,float allPercent){
        bondLayout.removeAllViews();
        if (allPercent > 0){
            bondLayout.setVisibility(View.VISIBLE);
            bondLayout.addView(createSectionTitle("债券", String.format("%.2f%%",allPercent),bondLayout));
        }else{
            bondLayout.setVisibility(View.GONE);
        }
        if(list == null || list.size()==0){
            return;
        }
        // The bond table uses the two-column row layout: a header labelled "名称", then one row per
        // entry built by `createStockRow`.
        bondLayout.addView(createStockHeader(stockLayout,"名称"));
        for (FundHoldingInfo.StockData data : list) {
            bondLayout.addView(createStockRow(data,stockLayout));
        }
    }

    /**
     * Shows only a title row with the percentage when it is positive, and hides the container when
     * it is 0 or negative; this section has no detail rows.
     */
    void showOtherPercent(float percent){
        otherLayout.removeAllViews();
        if (percent > 0){
            otherLayout.setVisibility(View.VISIBLE);
            otherLayout.addView(createSectionTitle("其他", String.format("%.2f%%",percent),bondLayout));
        }else{
            otherLayout.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Same rule as the other section: a positive percentage shows a single title row, otherwise
     * the container is hidden.
     */
    void showBankPercent(float percent){
        bankLayout.removeAllViews();
        if (percent > 0){
            bankLayout.setVisibility(View.VISIBLE);
            bankLayout.addView(createSectionTitle("银行存款", String.format("%.2f%%",percent),bondLayout));
        }else{
            bankLayout.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Unlike the bond section, this method never changes the container's visibility; a title
     * appears only when `allPercent` is positive.
     */
    void showStockList(List<FundHoldingInfo.StockData> list,float allPercent){
        stockLayout.removeAllViews();
        if (allPercent > 0){
            stockLayout.addView(createSectionTitle("股票", String.format("%.2f%%",allPercent),stockLayout));
        }
        if(list==null || list.size()==0){
            return;
        }
        // The header and the rows share the four-column item layout, so the columns line up.
        stockLayout.addView(createBondHeader(stockLayout));
        for(FundHoldingInfo.StockData stockData:list){
            stockLayout.addView(createStockItem(stockData.name,stockData.code,stockData.currentPrice
                    ,stockData.changePercentage,stockData.percent,stockData.xqUrl,stockLayout));
        }
    }

    /**
     * Picks the color from the text itself, then formats the same text with a "%" suffix.
     */
    void setChangeColor(TextView textView, String string) {
        textView.setTextColor(RateFormatUtils.getRateColorByText(string));
        setPercentText(textView,string,"%");
    }

    /**
     * Parses the text as a float, so non-numeric text makes `Float.valueOf` throw. Positive values
     * get a "+": "1.234" becomes "+1.23%", "-0.5" becomes "-0.50%" and "0" becomes "0.00%". Null
     * or empty text becomes "--".
     */
    void setPercentText(TextView textView, String string,String suffix){
        if (!TextUtils.isEmpty(string)) {
            float num = Float.valueOf(string);
            if (num>0) {
                textView.setText("+" + String.format("%.2f",num) + suffix);
            } else {
                textView.setText(String.format("%.2f",num) + suffix);
            }
        } else {
            textView.setText("--");
        }
    }

    /**
     * Fills a four-column row with name and code, price, change and holding percentage. A NaN in
     * any numeric column shows "--", or "--%" for the holding percentage.
     */
    View createStockItem(String name,String code,double price,double changePercent,double percent,final String url,ViewGroup parent){
        View myView = ViewInflater.inflate(R.layout.fund_detail_chart_holding_item, parent, false);
        ((TextView)myView.findViewById(R.id.name)).setText(name);
        ((TextView)myView.findViewById(R.id.code)).setText(code);
        ((TextView)myView.findViewById(R.id.two)).setTextColor(RateFormatUtils.getRateColor(changePercent));
        if(Double.isNaN(price)){
            ((TextView)myView.findViewById(R.id.two)).setText("--");
        }else{
            ((TextView)myView.findViewById(R.id.two)).setText(String.format("%.2f",price));
        }
        if(Double.isNaN(changePercent)){
            ((TextView)myView.findViewById(R.id.three)).setTextColor(RateFormatUtils.getRateColor(changePercent));
            ((TextView)myView.findViewById(R.id.three)).setText("--");
        }else{
            // Turns the double into text so that the text-based color rule and `setPercentText`
            // apply. For example, 2.5 becomes "2.5" and then "+2.50%"; a tiny value such as 1.0E-5
            // still parses and shows "+0.00%".
            setChangeColor(((TextView)myView.findViewById(R.id.three)),changePercent+"");
        }
        if(Double.isNaN(percent)){
            ((TextView)myView.findViewById(R.id.four)).setText("--%");
        }else{
            ((TextView)myView.findViewById(R.id.four)).setText(String.format("%.2f",percent)+"%");
        }
        // The click is tracked with the fund code before anything else. Then the row's URL is
        // opened through the window controller, or a toast is shown when the URL is empty.
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackEventWithProperties(10701,7,new Pair<String, String>("symbol",fundCode));
                if(FundStringUtil.isEmpty(url)){
                    Toast.makeText(v.getContext(),"暂无该股票行情信息",Toast.LENGTH_SHORT).show();
                }else{
                    RouteManager.getInstance().openUrlSimple(windowController,url);
                }
            }
        });
        return myView;
    }

    /**
     * Two-column row with name and code on the left and the holding percentage on the right; for
     * example, 3.456 shows as "3.46%" and NaN as "--%".
     */
    View createStockRow(FundHoldingInfo.StockData stockData, ViewGroup parent){
        View myView = ViewInflater.inflate(R.layout.fund_info_holding_stock_item, parent, false);
        ((TextView)myView.findViewById(R.id.tv_name)).setText(stockData.name);
        ((TextView)myView.findViewById(R.id.tv_code)).setText(stockData.code);

        if(Double.isNaN(stockData.percent)){
            ((TextView)myView.findViewById(R.id.right_tv_0)).setText("--%");
        }else{
            ((TextView)myView.findViewById(R.id.right_tv_0)).setText(String.format("%.2f%%",stockData.percent));
        }
        // The listener has an empty body, so a click on this row takes no action.
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return myView;
    }
    /**
     * Turns the two-column row layout into a header by hiding the code, putting the label in the
     * name cell and "持仓占比" on the right. Both cells get the 14 font size and the level-2 text
     * color.
     */
    View createStockHeader(ViewGroup parent,String name){
        View myView = ViewInflater.inflate(R.layout.fund_info_holding_stock_item, parent, false);
        myView.findViewById(R.id.tv_code).setVisibility(View.GONE);
        ((TextView)myView.findViewById(R.id.tv_name)).setText(name);
        ((TextView)myView.findViewById(R.id.tv_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX,ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14));
        ((TextView)myView.findViewById(R.id.tv_name)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));

        ((TextView)myView.findViewById(R.id.right_tv_0)).setText("持仓占比");
        ((TextView)myView.findViewById(R.id.right_tv_0)).setTextSize(TypedValue.COMPLEX_UNIT_PX,ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14));
        ((TextView)myView.findViewById(R.id.right_tv_0)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));

        // Relies on the inflated view already carrying layout params and sets their height to the
        // `common_item_height_44dp` dimension.
        ViewGroup.LayoutParams lp = myView.getLayoutParams();
        lp.height = ResourceUtil.getDimensionPixelSize(R.dimen.common_item_height_44dp);
        myView.setLayoutParams(lp);
        return myView;
    }

    /**
     * The percentage arrives already formatted, so this method only places the two strings.
     */
    View createSectionTitle(String name,String percent,ViewGroup parent){
        View myView = ViewInflater.inflate(R.layout.fund_info_holding_title, parent, false);
        ((TextView)myView.findViewById(R.id.name)).setText(name);
        ((TextView)myView.findViewById(R.id.percent)).setText(percent);
        return myView;
    }

    /**
     * Called only by `showStockList`, as the header for the `createStockItem` rows. It keeps the
     * layout's default cell texts, hides the code and recolors the remaining cells.
     */
    View createBondHeader(ViewGroup parent){
        View myView = ViewInflater.inflate(R.layout.fund_detail_chart_holding_item, parent, false);
        ((TextView)myView.findViewById(R.id.name)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        myView.findViewById(R.id.code).setVisibility(View.GONE);
        ((TextView)myView.findViewById(R.id.two)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        ((TextView)myView.findViewById(R.id.three)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        ((TextView)myView.findViewById(R.id.four)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        return myView;
    }

    @Override
    public void loadData(){
        // A single request whose subscriber overrides no error handler here; any response it
        // receives, null included, goes straight to `showHolding`.
        HttpSubscriber<FundHoldingInfo> httpSubscriber = new HttpSubscriber<FundHoldingInfo>() {
            public void onNext(FundHoldingInfo data) {
                handleHolding(data);
            }
            public void handleHolding(FundHoldingInfo holdingInfo) {
                showHolding(holdingInfo);
            }
        };
        page.addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getTradeApi2().getFundHoldingInfo(fundCode,httpSubscriber);
    }

    @Override
    public View getTabView() {
        return rootView;
    }

    @Override
    public String getTitle() {
        return "持仓";
    }
}
