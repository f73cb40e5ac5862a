/*
 * Shows the five most recent net-value entries of a fund and links to a full history screen.
 * initArguments derives the fund code from the quote, and loadData binds the views and the title
 * click. The first time the page becomes visible, page 1 of the history is requested. A successful
 * response replaces navHistory and calls renderHistory, which either shows the empty view or
 * rebuilds the rows with createItemView. Tapping the title reports a tracking event and starts
 * FundNavHistoryActivity with the same code.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.fund.FundNavHistoryActivity;
import com.sollenex.android.stockmodule.model.fund.NavHistoryItem;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FundNavHistoryPage extends StockDetailBasePage {

    private NestedScrollView scrollView;
    private LinearLayout emptyView;

    @Override
    public void initArguments(){
        super.initArguments();
        // The code is only derived when a quote exists; otherwise fundCode stays null and is
        // passed as null to the request and to the click handler.
        if (stockQuote != null) {
            // Lowercases the symbol and removes every "f", so "F000001" becomes "000001"; the
            // tracking event adds the "F" back.
            fundCode = stockQuote.symbol.toLowerCase().replace("f", "");
        }
    }

    @Override
    public void loadContent() {
        // Returns the scroll position to the top each time the content is loaded.
        scrollView.scrollTo(0,0);
    }

    public static FundNavHistoryPage newInstance(StockQuote quote, TabTitle title) {
        FundNavHistoryPage fragment = new FundNavHistoryPage();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        arguments.putString("title", title.value);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_fund_net_value_history;
    }

    @Override
    public void initView() {}

    @Override
    public void onFirstVisible() {
        // Always asks for the first page; currentPage is then taken from the response.
        requestHistory(1);
    }

    @Override
    public void loadData() {
        // Views are looked up here because initView is empty, so renderHistory relies on loadData
        // having run before a response arrives.
        scrollView = (NestedScrollView) findView(R.id.nested_scroll_view);
        emptyView = (LinearLayout) findView(R.id.empty_view_for_all);
        itemsContainer = (LinearLayout) findView(R.id.items);

        findView(R.id.history_nav_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackEvent navHistory = new TrackEvent(1600,104);
                // The event carries the symbol with the "F" prefix restored and the fixed type
                // "fund".
                navHistory.addProperty("symbol","F" + fundCode);
                navHistory.addProperty("type",type);
                EventFacade.report(navHistory);
                Intent intent = new Intent(getContext(), FundNavHistoryActivity.class);
                intent.putExtra("code",fundCode);
                getContext().startActivity(intent);
            }
        });
    }

    String fundCode;
    final String type = "fund";

    LinearLayout itemsContainer;
    List<NavHistoryItem> navHistory;
    int currentPage = 1;
    PrivilegeConfig colorProvider = PrivilegeConfig.getInstance();

    void renderHistory() {
        // Null and empty lists are treated alike: the empty view replaces the scroll area, and any
        // earlier rows stay in the hidden container.
        if(navHistory == null || navHistory.size()==0){
            emptyView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            return ;
        }
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        // Old rows are cleared first so that a later response does not append to the earlier ones.
        itemsContainer.removeAllViews();
        // Show at most the first five entries
        for (int i = 0; i < 5 && i < navHistory.size(); i++) {
            itemsContainer.addView(createItemView(navHistory.get(i)));
        }
    }

    View createItemView(NavHistoryItem item) {
        View itemView = LayoutInflater.from(getContext())
                .inflate(R.layout.fund_history_item, itemsContainer, false);

        ((TextView)itemView.findViewById(R.id.date)).setText(item.date);
        ((TextView)itemView.findViewById(R.id.nav)).setText(item.nav);

        try {
            // A percentage of "1.234" shows as "+1.23%", "-0.5" as "-0.50%" and "0" as "0.00%",
            // since only positive values get a plus sign; the colour is picked from the same
            // number.
            Double gain = Double.valueOf(item.percentage);
            String prefix =  gain > 0 ? "+" : "";
            ((TextView)itemView.findViewById(R.id.gain))
                    .setText(prefix + String.format("%.2f", gain) +"%");
            ((TextView)itemView.findViewById(R.id.gain))
                    .setTextColor(colorProvider.resolveCode(gain));
        }catch (Exception e){
            // A missing or non-numeric percentage throws above; it is logged, and the gain cell
            // keeps the layout's default text while date and value are already set.
            LogManager.INSTANCE.error(e);
        }

        return itemView;
    }

    void requestHistory(int pageToRequest){
        StockModuleManager.getInstance().getFundApi().fetchFundNavHistory(fundCode, pageToRequest,
                new ResponseListener(){
            @Override
            public void onResponse(Object resp) {
                // The response may arrive after the fragment has lost its context, in which case
                // it is dropped before any view is touched.
                if (FundNavHistoryPage.this.getContext() == null) {
                    return;
                }
                JsonObject data = (JsonObject)resp;
                // Only a result_code of 0 is handled; any other code or a missing one leaves the
                // current rows as they are.
                if(data.has("result_code") && data.get("result_code").getAsInt() == 0){
                    JsonObject body = data.get("data").getAsJsonObject();
                    if(body.has("current_page")){
                        currentPage = body.get("current_page").getAsInt();
                    }
                    // The TypeToken keeps the element type so that Gson builds NavHistoryItem
                    // objects rather than generic maps.
                    Type listType = new TypeToken<ArrayList<NavHistoryItem>>() {
                    }.getType();
                    List<NavHistoryItem> items = GsonHolder.GsonProvider.getGson().fromJson(body.get("items"),
                            listType);

                    navHistory = items;
                    renderHistory();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // Failures are only logged at debug level; the page keeps whatever it showed
                // before.
                LogManager.INSTANCE.debug(e.getLocalizedMessage());
            }
        });
    }
}
