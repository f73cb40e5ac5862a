/*
 * Shows a stock's allotment records, taken from the same getCnBonus response that holds the
 * additional-issue data but from allotItemList. The quote and the easy flag travel in the
 * arguments and are read in onCreateView. onViewCreated binds the views and then requests the
 * data, and buildRows turns at most 5 (easy) or 10 items into four-column rows for the
 * CommonInfoListView. onResume shows or hides the title. The loading dialog is used only when the
 * host is F10DividendActivity.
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
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10DividendBean;
import com.sollenex.android.stockmodule.stockdetail.F10CompanyHoldActivity;
import com.sollenex.android.stockmodule.stockdetail.F10DividendActivity;
import com.sollenex.android.stockmodule.view.CommonInfoListView;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 配股
 */
public class F10AllotFragment extends AppBaseFragment {

    private CommonInfoListView infoList;
    private TabTitleView titleView;

    /**
     * If this is null, loadAllots returns before any request or dialog.
     */
    private StockQuote quote;

    /**
     * In easy mode the table is limited to 5 rows and the title is hidden; otherwise the limit is
     * 10 and the title is shown.
     */
    boolean easy = false;

    /**
     * Both values are saved in the arguments so that onCreateView can read them back each time the
     * view is created.
     */
    public static F10AllotFragment newInstance(StockQuote quote, boolean easy) {
        F10AllotFragment fragment = new F10AllotFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("easy", easy);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments leave the quote null, which turns loadAllots into a no-op.
        if (getArguments() != null) {
            this.quote = getArguments().getParcelable("quote");
            easy = getArguments().getBoolean("easy", false);
        }
        return inflater.inflate(R.layout.fragment_f10_allots_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound first because the response handler fills infoList.
        bindViews(view);
        loadAllots();
    }

    private void bindViews(View v) {
        infoList = v.findViewById(R.id.allots_list);
        titleView = v.findViewById(R.id.allots_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the title always matches the easy flag.
        updateTitle();
    }

    private void updateTitle() {
        if (!easy) {
            titleView.setVisibility(View.VISIBLE);
            titleView.bind("配股", "", false, null);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void loadAllots() {
        if (quote == null) {
            return;
        }
        if (getContext() instanceof F10DividendActivity) {
            ((F10DividendActivity)getContext()).showRequestingDialog();
        }
        // onResponse casts the result to JsonObject and reads the "data" object from it.
        StockModuleManager.getInstance().getBasicApi().getCnBonus(quote.symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object o) {
                JsonObject jsonObject = (JsonObject) o;
                // The dialog is dismissed before parsing, so it closes even when there is nothing
                // to show.
                if (F10AllotFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity)F10AllotFragment.this.getContext()).dismissLoadingDialog();
                }
                // A null response, a null bean or an empty allotItemList leaves the current list
                // content as it is.
                if (jsonObject != null) {
                    jsonObject = jsonObject.getAsJsonObject("data");
                    F10DividendBean dividendBean = GsonHolder.GsonProvider.getGson().fromJson(jsonObject, F10DividendBean.class);
                    if (dividendBean != null) {
                        if (dividendBean.allotItemList != null && dividendBean.allotItemList.size() > 0) {
                            infoList.setData(buildRows(dividendBean.allotItemList));
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // The error is only printed and the dialog closed; the list is not cleared.
                error.printStackTrace();
                if (F10AllotFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity)F10AllotFragment.this.getContext()).dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Keeps the first items in order. For example, 7 items give 5 rows in easy mode and 7
     * otherwise, and 12 items give 10 outside easy mode.
     */
    private CharSequence[][] buildRows(List<F10DividendBean.AllotItemBean> itemBeans) {
        int length = easy ? itemBeans.size() > 5 ? 5 : itemBeans.size() : itemBeans.size() > 10 ? 10 : itemBeans.size();
        CharSequence[][] rows = new CharSequence[length][];
        for (int i = 0; i < length; i++) {
            F10DividendBean.AllotItemBean historyDividend = itemBeans.get(i);
            // Each row holds four cells: specification date, allotted number, price per share and
            // total raised amount, with "--" for null values.
            CharSequence[] row = new CharSequence[4];
            for (int j = 0; j < 4; j++) {
                if (j == 0) {
                    // The date value is used as epoch milliseconds and formatted as
                    // year-month-day.
                    row[j] = historyDividend.allot_specification_ad == null ? "--" : DateUtil.format(new Date(historyDividend.allot_specification_ad), "yyyy-MM-dd");
                } else if (j == 1) {
                    // longValue is applied before formatting, so any fraction is discarded.
                    row[j] = historyDividend.actual_allot_num == null ? "--" : TextFormatter.formatLongCount(historyDividend.actual_allot_num.longValue());
                } else if (j == 2) {
                    // Price shown with two decimals.
                    row[j] = historyDividend.allot_price_ps == null ? "--" : TextFormatter.formatFixed(historyDividend.allot_price_ps, 2);
                } else if (j == 3) {
                    row[j] = historyDividend.actua_rc_total_amt == null ? "--" : TextFormatter.formatLongCount(historyDividend.actua_rc_total_amt.longValue());
                }
            }
            rows[i] = row;
        }
        return rows;
    }
}
