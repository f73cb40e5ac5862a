/*
 * Shows one stock's institutional holding history as a five-column table and, for non-US stocks, a
 * chart of holding ratio against price. newInstance packs the quote and an easyMode flag into
 * arguments, onCreateView reads them, and onViewCreated picks the US or CN branch from quote.type,
 * setting the header texts and chart visibility before starting the matching request. Each loader
 * shows a requesting dialog when hosted by F10CompanyHoldActivity and dismisses it on response or
 * error. On a response it rebuilds the rows from data.items and hands a F10ChartHoldBean of points
 * to the chart. plainText and coloredText wrap each cell string in a foreground color span.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10ChartHoldBean;
import com.sollenex.android.stockmodule.model.F10ChartItemBean;
import com.sollenex.android.stockmodule.model.F10HoldBean;
import com.sollenex.android.stockmodule.model.F10USHoldBean;
import com.sollenex.android.stockmodule.stockdetail.F10CompanyHoldActivity;
import com.sollenex.android.stockmodule.stockdetail.view.F10ChartView;
import com.sollenex.android.stockmodule.stockdetail.view.TabList5View;
import com.sollenex.android.stockmodule.util.NumberFormatUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import org.jetbrains.annotations.NotNull;

public class HoldChartListFragment extends AppBaseFragment {
    TabList5View tabHeader;
    View emptyView;
    LinearLayout contentLayout;
    F10ChartView chartView;
    StockQuote quote;
    /**
     * When true, the loaders cap the table and chart at five rows.
     */
    boolean easyMode = false;

    public static HoldChartListFragment newInstance(StockQuote quote, boolean easyMode) {
        HoldChartListFragment fragment = new HoldChartListFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putBoolean("easy", easyMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here rather than in onCreate, so quote is set before onViewCreated picks a branch;
        // both loaders still return early on a null quote.
        quote = getArguments().getParcelable("quote");
        easyMode = getArguments().getBoolean("easy", false);
        return inflater.inflate(R.layout.fragment_f10_hold_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chartView = (F10ChartView) findViewById(R.id.f10_chart_view);
        tabHeader = (TabList5View) findViewById(R.id.tab_header);
        emptyView = findViewById(R.id.empty_view_for_all);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        // The two branches differ only in chart visibility, the fourth header text and which
        // loader runs.
        if (StockUtils.isUsStock(quote.type)) {
            chartView.setVisibility(View.GONE);
            tabHeader.setTexts("报告期", "机构家数", "持股比例", "变动股数", "股价");
            loadUsHolders();
        } else {
            chartView.setVisibility(View.VISIBLE);
            tabHeader.setTexts("报告期", "机构家数", "持股比例", "较上期变动", "股价");
            loadCnHolders();
        }
    }

    public void loadUsHolders() {
        if (quote == null) {
            return;
        }
        // The dialog appears only under that host activity; other hosts get no loading indicator,
        // and the callbacks make the same check before dismissing.
        if (getContext() instanceof F10CompanyHoldActivity) {
            ((F10CompanyHoldActivity) getContext()).showRequestingDialog();
        }
        StockModuleManager.getInstance().getBasicApi().getUsHolders(quote.symbol, 5, new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On error the dialog is dismissed and the existing rows and chart are left
                // untouched.
                error.printStackTrace();
                if (HoldChartListFragment.this.getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity) HoldChartListFragment.this.getContext()).dismissLoadingDialog();
                }
            }

            public void handleResponse(JsonObject data) {
                if (HoldChartListFragment.this.getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity) HoldChartListFragment.this.getContext()).dismissLoadingDialog();
                }
                // Created before the null check, so the chart always receives setData, with an
                // empty point list when data is null.
                F10ChartHoldBean bean = new F10ChartHoldBean("持股比例", "股价(USD)");

                if (data != null) {
                    // Clearing first keeps a repeated load from appending a second set of rows.
                    contentLayout.removeAllViews();
                    JsonObject dataObj = data.getAsJsonObject("data");
                    // Expects the response to hold a data object with an items array.
                    JsonArray array = dataObj.getAsJsonArray("items");
                    if (array.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        tabHeader.setVisibility(View.VISIBLE);
                        int len = array.size();
                        // For example, 12 items with easyMode give 5 rows and 5 chart points,
                        // while 3 items give 3 either way.
                        if (easyMode && len > 5) {
                            len = 5;
                        }
                        // One color helper serves all rows and picks each change cell's color from
                        // its numeric value.
                        ChartColorUtil chartColorUtil = new ChartColorUtil(HoldChartListFragment.this.getContext());
                        for (int i = 0; i < len; i++) {
                            F10USHoldBean f10HoldBean = GsonHolder.GsonProvider.getGson().fromJson(array.get(i), F10USHoldBean.class);
                            TabList5View listItem = new TabList5View(HoldChartListFragment.this.getContext());
                            // Columns are date, holder count with trailing zeros stripped,
                            // position ratio with % or "--" when missing, signed net trade volume
                            // colored by its value, and price.
                            listItem.setTexts(plainText(f10HoldBean.chg_date),
                                    plainText(TextFormatter.stripTrailingZeros(String.valueOf(f10HoldBean.holder_num))),
                                    f10HoldBean.org_postion_calc == null ? "--" : plainText(NumberFormatUtils.formatNumber(f10HoldBean.org_postion_calc) + "%"),
                                    coloredText(TextFormatter.formatSignedAmount(f10HoldBean.net_trade_vol.doubleValue()), chartColorUtil.colorForValue(f10HoldBean.net_trade_vol.doubleValue())),
                                    plainText("" + NumberFormatUtils.formatNumber(f10HoldBean.price))
                            );
                            contentLayout.addView(listItem);

                            // chart points
                            F10ChartItemBean chartItemBean = new F10ChartItemBean(
                                    Float.valueOf(String.valueOf(f10HoldBean.org_postion_calc == null ? "0.00" : (Object) f10HoldBean.org_postion_calc)),
                                    Float.valueOf(String.valueOf(f10HoldBean.price)),
                                    f10HoldBean.chg_date);
                            // The chart point uses the ratio, or 0 when it is missing, so a row
                            // showing "--" plots at zero. Inserting at index 0 reverses the array
                            // order, so items [A, B, C] reach the chart as [C, B, A].
                            bean.items.add(0, chartItemBean);
                        }
                    } else {
                        // The chart stays hidden on this branch from onViewCreated, so only the
                        // empty view and header need toggling.
                        emptyView.setVisibility(View.VISIBLE);
                        tabHeader.setVisibility(View.GONE);
                    }
                }
                chartView.setData(bean);
            }
        });
    }

    /**
     * Unlike the US loader, this one shows or hides the chart itself, depending on whether any
     * items came back.
     */
    public void loadCnHolders() {
        if (quote == null) {
            return;
        }
        if (getContext() instanceof F10CompanyHoldActivity) {
            ((F10CompanyHoldActivity) getContext()).showRequestingDialog();
        }
        StockModuleManager.getInstance().getBasicApi().getCnOrgHoldingChange(quote.symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                error.printStackTrace();
                if (HoldChartListFragment.this.getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity) HoldChartListFragment.this.getContext()).dismissLoadingDialog();
                }
            }

            public void handleResponse(JsonObject data) {
                if (HoldChartListFragment.this.getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity) HoldChartListFragment.this.getContext()).dismissLoadingDialog();
                }
                F10ChartHoldBean bean = new F10ChartHoldBean("持股比例", "股价(元)");
                if (data != null) {
                    contentLayout.removeAllViews();
                    JsonObject dataObj = data.getAsJsonObject("data");
                    JsonArray array = dataObj.getAsJsonArray("items");
                    if (array.size() > 0) {
                        chartView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        tabHeader.setVisibility(View.VISIBLE);
                        int len = array.size();
                        if (easyMode && len > 5) {
                            len = 5;
                        }

                        ChartColorUtil chartColorUtil = new ChartColorUtil(HoldChartListFragment.this.getContext());
                        for (int i = 0; i < len; i++) {
                            F10HoldBean f10HoldBean = GsonHolder.GsonProvider.getGson().fromJson(array.get(i), F10HoldBean.class);
                            TabList5View listItem = new TabList5View(HoldChartListFragment.this.getContext());
                            listItem.setTexts(plainText(f10HoldBean.chg_date),
                                    plainText(f10HoldBean.institution_num),
                                    plainText(NumberFormatUtils.formatNumber(Float.valueOf(f10HoldBean.held_ratio)) + "%"),
                                    coloredText(formatChange(f10HoldBean), chartColorUtil.colorForValue(f10HoldBean.chg)),
                                    plainText("" + NumberFormatUtils.formatNumber(Float.valueOf(f10HoldBean.price)))
                            );
                            contentLayout.addView(listItem);

                            // chart points
                            F10ChartItemBean chartItemBean = new F10ChartItemBean(
                                    f10HoldBean.held_ratio,
                                    f10HoldBean.price,
                                    f10HoldBean.chg_date);
                            // Same reversal as the US branch: the last row in the array becomes
                            // the first chart point.
                            bean.items.add(0, chartItemBean);
                        }
                    } else {
                        // With no items the chart is hidden, although setData below still receives
                        // the empty bean.
                        chartView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        tabHeader.setVisibility(View.GONE);
                    }
                }
                chartView.setData(bean);
            }
        });
    }

    /**
     * Uses the current theme's level-1 text color, so plain cells follow theme changes.
     */
    private CharSequence plainText(String text) {
        return coloredText(text, ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme()));
    }

    /**
     * The span covers the whole string, from 0 to its length, so an empty string gets a
     * zero-length span.
     */
    private CharSequence coloredText(String text, int color) {
        SpannableString cs = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        cs.setSpan(foregroundColorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return cs;
    }

    /**
     * A null bean gives "--" and a chg of exactly 0 gives the fixed unchanged text. Any other
     * value, for example 1.234, is formatted by formatSignedPercent with two decimals.
     */
    private String formatChange(F10HoldBean f10HoldBean) {
        if (f10HoldBean == null) {
            return "--";
        }
        if (f10HoldBean.chg == 0) {
            return "不变";
        }
        return TextFormatter.formatSignedPercent(f10HoldBean.chg, 2);
    }
}
