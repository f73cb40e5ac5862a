/*
 * Shows the company's executives in a table, with a tab title above it. The arguments carry the
 * quote and a show-all flag: show-all hides the tab title and lifts the five-row limit.
 * loadLeaders fetches the executive list, and handleLeaders picks between a table with a header
 * row and a plain table. That choice depends on whether the first item has a currency code. A
 * click on the tab title opens F10CompanyControllerActivity for the same quote and reports a
 * tracking event.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.USF10CompanyLeaders;
import com.sollenex.android.stockmodule.stockdetail.F10CompanyControllerActivity;
import com.sollenex.android.stockmodule.view.CommonInfoListView;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class F10CompanyLeadersFragment extends AppBaseFragment {
    private CommonInfoListView leadersView;
    private StockQuote quote;
    /**
     * Shared by onViewCreated, which hides the tab title, and buildRows, which keeps only five
     * rows when this is false.
     */
    private boolean showAll;

    public static F10CompanyLeadersFragment newInstance(StockQuote quote, boolean isAll) {
        F10CompanyLeadersFragment fragment = new F10CompanyLeadersFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", isAll);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments, quote stays null; loadLeaders then skips the request, but the title
        // click would still read quote.type.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            showAll = getArguments().getBoolean("isAll");
        }
        View rootView = inflater.inflate(R.layout.fragment_f10_us_company_controller, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabTitleView tabTitleView = findViewById(R.id.us_leaders_tab_title);
        // In show-all mode the list is the full page, so the tab title linking to that page is
        // hidden.
        tabTitleView.setVisibility(showAll ? View.GONE : View.VISIBLE);
        leadersView = findViewById(R.id.us_leaders_list_view);
        leadersView.setTitleTextSize(13);
        leadersView.setContentTextSize(13);
        // The request starts before the click listener is bound, but the response comes back
        // through a callback, so the order here does not affect the result.
        loadLeaders();

        // The empty second argument leaves the title's side text blank, and true makes the title
        // clickable through the listener below.
        tabTitleView.bind("公司高管", "", true, new TabTitleView.ClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), F10CompanyControllerActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);

                // The event carries the bar name and the quote's type as a string so the report
                // can tell which stock type was viewed.
                TrackEvent event = new TrackEvent(1600, 89);
                event.addProperty("bar_name", "公司高管");
                event.addProperty("type", String.valueOf(quote.type));
                EventFacade.report(event);
            }
        });
    }

    public void loadLeaders() {
        if (quote == null) return;
        StockModuleManager.getInstance().getBasicApi().getUsCompanyLeaders(quote.symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object result) {
                USF10CompanyLeaders leaders = (USF10CompanyLeaders) result;
                handleLeaders(leaders);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {

            }

            public void handleLeaders(USF10CompanyLeaders result) {
                if (result.getItems() != null && result.getItems().size() > 0) {
                    // The first item's currency code labels the salary column, for example a code
                    // of USD gives the header "年薪(USD)". Without it the rows are shown with no
                    // header row.
                    if (result.getItems().get(0) != null && result.getItems().get(0).getCurrency_code() != null) {
                        String currencyString = "年薪(" + result.getItems().get(0).getCurrency_code() + ")";
                        CharSequence[] sequence = new CharSequence[]{"高管", "职务", currencyString};
                        // Errors from setDataWithTitle are logged instead of thrown, so a bad row
                        // leaves the list as it was.
                        try {
                            leadersView.setDataWithTitle(sequence, buildRows(result.getItems()));
                        } catch (Exception e) {
                            LogManager.INSTANCE.error(e);
                        }
                    } else {
                        CharSequence[][] rows = buildRows(result.getItems());
                        leadersView.setData(rows);
                    }
                }
            }
        });
    }

    private CharSequence[][] buildRows(List<USF10CompanyLeaders.ItemsBean> itemsBeans) {
        List<USF10CompanyLeaders.ItemsBean> items = itemsBeans;
        // Same limit as the preview: a list of 8 executives shows 5 unless showAll is set.
        if (!showAll) {
            if (itemsBeans.size() > 5) {
                items = itemsBeans.subList(0, 5);
            }
        }
        CharSequence[][] result = new CharSequence[items.size()][];
        for (int i = 0; i < items.size(); i++) {
            USF10CompanyLeaders.ItemsBean item = items.get(i);
            CharSequence[] row = new CharSequence[4];
            // Fills the name, the position and the salary, in that order; the salary goes through
            // formatLargeNumber, and a missing field shows "--".
            for (int j = 0; j < 3; j++) {
                if (j == 0) {//高管
                    row[j] = item.getManager_name() == null ? "--" : item.getManager_name();
                } else if (j == 1) {//职务
                    row[j] = item.getPosition_name_cn() == null ? "--" : item.getPosition_name_cn();
                } else if (j == 2) {//薪酬
                    row[j] = item.getSalary() == null ? "--" : TextFormatter.formatLargeNumber(item.getSalary());
                }
            }
            result[i] = row;
        }

        return result;
    }
}
