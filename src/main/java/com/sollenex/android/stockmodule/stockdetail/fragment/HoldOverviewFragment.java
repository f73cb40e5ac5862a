/*
 * Shows one stock's institutional holding detail as a pie chart of holder types plus four
 * switchable tables. The four HoldDetailTableFragment instances exist from construction and are
 * added hidden to the child container, with the first one then shown. The switch group hides all
 * four, shows the tapped index and reports a tracking event with that tab's name. loadHoldDetail
 * fetches detail for quote.symbol and parses data into F10HoldDetailBean. It sets the host
 * activity's title from the bean's date, binds the all, fund, qfii and other lists to tabs 0 to 3,
 * and draws the pie from up to three type entries.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10HoldDetailBean;
import com.sollenex.android.stockmodule.stockdetail.F10CompanyHoldActivity;
import com.sollenex.android.stockmodule.stockdetail.fund.view.CapitalAssortPieChart;
import com.sollenex.android.stockmodule.view.SNBTabSwitchButtonGroup;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HoldOverviewFragment extends AppBaseFragment {
    CapitalAssortPieChart pieChart;
    SNBTabSwitchButtonGroup switchButtonGroup;
    StockQuote quote;

    /**
     * Array positions must line up with the switch button indexes 0 to 3 and with the binding
     * order in handleResponse.
     */
    HoldDetailTableFragment[] tabFragments = {
            HoldDetailTableFragment.newInstance(),
            HoldDetailTableFragment.newInstance(),
            HoldDetailTableFragment.newInstance(),
            HoldDetailTableFragment.newInstance()
    };

    public static AppBaseFragment newInstance(StockQuote quote) {
        AppBaseFragment fragment = new HoldOverviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before onViewCreated, whose loadHoldDetail call needs the quote; a missing quote
        // skips the request.
        quote = getArguments().getParcelable("quote");
        return inflater.inflate(R.layout.fragment_f10_child_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pieChart = (CapitalAssortPieChart) findViewById(R.id.pie_chart);
        switchButtonGroup = (SNBTabSwitchButtonGroup) findViewById(R.id.switch_button);
        // Each tab is added and hidden in one transaction, so it never appears before the single
        // show of tab 0 below.
        for (HoldDetailTableFragment f : tabFragments) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_container, f)
                    .hide(f).commitAllowingStateLoss();
        }
        getChildFragmentManager().beginTransaction()
                .show(tabFragments[0])
                .commitAllowingStateLoss();

        switchButtonGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String text, int index) {
                // Hiding every tab avoids tracking which one is visible; the show that follows is
                // a separate transaction.
                for (HoldDetailTableFragment f : tabFragments) {
                    getChildFragmentManager().beginTransaction().hide(f).commitAllowingStateLoss();
                }
                getChildFragmentManager().beginTransaction()
                        .show(tabFragments[index])
                        .commitAllowingStateLoss();

                // Only indexes 0 to 3 map to a tab name, matching the four entries of
                // tabFragments.
                String tab = "";
                if (index == 0) {
                    tab = "全部";
                } else if (index == 1) {
                    tab = "基金";
                } else if (index == 2) {
                    tab = "QFII";
                } else if (index == 3) {
                    tab = "其他";
                }
                TrackEvent ev = new TrackEvent(1600, 93);
                ev.addProperty("tab_name", tab);
                EventFacade.report(ev);
            }
        });
        // Starts only after the four tabs are added to the child manager, since the response binds
        // straight into them.
        loadHoldDetail();
    }

    private void loadHoldDetail() {
        if (quote == null) {
            return;
        }
        StockModuleManager.getInstance().getBasicApi().getCnOrgHoldingDetail(quote.symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Errors are only printed, so the tables and pie stay empty.
                error.printStackTrace();
            }

            public void handleResponse(JsonObject data) {
                if (data != null) {
                    JsonObject holdObject = data.getAsJsonObject("data");
                    F10HoldDetailBean holdDetailBean = GsonHolder.GsonProvider.getGson().fromJson(holdObject, F10HoldDetailBean.class);
                    // The date becomes the title only under F10CompanyHoldActivity; under any
                    // other host it is not shown.
                    if (HoldOverviewFragment.this.getContext() instanceof F10CompanyHoldActivity) {
                        ((F10CompanyHoldActivity) HoldOverviewFragment.this.getContext()).setDetailTitle(holdDetailBean.chg_date);
                    }
                    tabFragments[0].bindItems(holdDetailBean.all_items);
                    tabFragments[1].bindItems(holdDetailBean.fund_items);
                    tabFragments[2].bindItems(holdDetailBean.qfii_items);
                    tabFragments[3].bindItems(holdDetailBean.other_items);

                    // Only the first three type entries are drawn.
                    renderPieChart(holdDetailBean.types);
                }
            }
        });
    }

    /**
     * Slice colors are assigned by list position, in the order fund, qfii, other. Each value is
     * org_ratio divided by 100, so a ratio of 35.2 becomes 0.352.
     */
    private void renderPieChart(ArrayList<F10HoldDetailBean.TypeBean> types) {
        int[] colors = {getContext().getResources().getColor(R.color.pie_fund),
                getContext().getResources().getColor(R.color.pie_qfii),
                getContext().getResources().getColor(R.color.pie_other)};
        List<CapitalAssortPieChart.PieData> list = new ArrayList<>();
        // Fewer than three types draw fewer slices and leave the remaining colors unused; more
        // than three are cut to three.
        for (int i = 0; i < types.size() && i < 3; i++) {
            F10HoldDetailBean.TypeBean bean = types.get(i);
            CapitalAssortPieChart.PieData item = new CapitalAssortPieChart.PieData();
            item.color = colors[i];
            item.value = bean.org_ratio / 100.0;
            item.label = bean.org_name;
            list.add(item);
        }
        int textColor =  ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        pieChart.setTextColor(textColor);
        if (list.size() == 3) {
            // Swapping after the colors are assigned moves whole slices, so each keeps its own
            // color. For example, [A fund, B qfii, C other] becomes [A fund, C other, B qfii].
            Collections.swap(list, 1, 2);
        }
        pieChart.setChartData(list);
        pieChart.setCenterTexts("持仓明细", "", textColor);
        // Forces a redraw so the new slices, text color and center texts appear.
        pieChart.invalidate();
    }
}
