/*
 * Shows a stock's additional-issue records as a table of up to 10 rows, or 5 in easy mode.
 * newInstance stores the quote and the easy flag in the arguments, and onCreateView reads them
 * back. onViewCreated then binds the views and starts a getCnBonus request. The response's "data"
 * object is parsed into F10DividendBean, and its addtionItemList is turned into four-column rows
 * by buildRows and handed to the CommonInfoListView. onResume shows or hides the title according
 * to the easy flag. A loading dialog is shown and dismissed only when the host is
 * F10DividendActivity.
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

public class F10AdditionFragment extends AppBaseFragment {

    private CommonInfoListView infoList;
    private TabTitleView titleView;

    /**
     * A null quote makes loadDividends return at once, so no request is made and the list stays as
     * the layout inflated it.
     */
    private StockQuote quote;

    /**
     * When true, caps the table at 5 rows instead of 10 and hides the title view.
     */
    boolean easy = false;

    /**
     * Values go through the arguments bundle rather than fields, so they are read again in
     * onCreateView whenever the fragment's view is created.
     */
    public static F10AdditionFragment newInstance(StockQuote quote, boolean easy) {
        F10AdditionFragment fragment = new F10AdditionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("easy", easy);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the quote stays null and easy stays false, so nothing is loaded.
        if (getArguments() != null) {
            this.quote = getArguments().getParcelable("quote");
            easy = getArguments().getBoolean("easy", false);
        }
        return inflater.inflate(R.layout.fragment_f10_addtions_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run before loadDividends because the response callback writes to
        // infoList.
        bindViews(view);
        loadDividends();
    }

    private void bindViews(View v) {
        infoList = v.findViewById(R.id.addtions_list);
        titleView = v.findViewById(R.id.addtions_title);
    }

    private void loadDividends() {
        if (quote == null) {
            return;
        }
        // With any other host, no dialog is shown here or dismissed in the callbacks.
        if (getContext() instanceof F10DividendActivity) {
            ((F10DividendActivity)getContext()).showRequestingDialog();
        }
        // The callback is built with this fragment, and onResponse casts the result to JsonObject
        // before parsing it.
        StockModuleManager.getInstance().getBasicApi().getCnBonus(quote.symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object o) {
                handleResponse((JsonObject) o);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On error the dialog is closed and the list keeps whatever it showed before.
                error.printStackTrace();
                if (F10AdditionFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity)F10AdditionFragment.this.getContext()).dismissLoadingDialog();
                }
            }

            public void handleResponse(JsonObject response) {
                if (F10AdditionFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity)F10AdditionFragment.this.getContext()).dismissLoadingDialog();
                }
                // A null response, a missing bean or an empty addtionItemList all leave infoList
                // untouched rather than clearing it.
                if (response != null) {
                    JsonObject jsonObject = response.getAsJsonObject("data");
                    F10DividendBean dividendBean = GsonHolder.GsonProvider.getGson().fromJson(jsonObject, F10DividendBean.class);
                    if (dividendBean != null) {
                        if (dividendBean.addtionItemList != null && dividendBean.addtionItemList.size() > 0) {
                            infoList.setData(buildRows(dividendBean.addtionItemList));
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title's visibility always follows the current easy flag.
        updateTitle();
    }

    private void updateTitle() {
        if (!easy) {
            titleView.setVisibility(View.VISIBLE);
            titleView.bind("增发", "", false, null);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes items from the start of the list in order. For example, 8 items give 5 rows in easy
     * mode and 8 rows otherwise, while 14 items give 10 rows outside easy mode.
     */
    private CharSequence[][] buildRows(List<F10DividendBean.AddtionItemBean> itemBeans) {
        int length = easy ? itemBeans.size() > 5 ? 5 : itemBeans.size() : itemBeans.size() > 10 ? 10 : itemBeans.size();
        CharSequence[][] rows = new CharSequence[length][];
        for (int i = 0; i < length; i++) {
            F10DividendBean.AddtionItemBean addtionItemBean = itemBeans.get(i);
            // The columns are listing date, issued volume, issue price and net raised amount; a
            // null value shows as "--".
            CharSequence[] row = new CharSequence[4];
            for (int j = 0; j < 4; j++) {
                if (j == 0) {
                    // The value is passed to Date as epoch milliseconds and shown as
                    // year-month-day.
                    row[j] = addtionItemBean.listing_ad == null ? "--" : DateUtil.format(new Date(addtionItemBean.listing_ad), "yyyy-MM-dd");
                } else if (j == 1) {
                    // Converted with longValue before formatting, so any fractional part is
                    // dropped.
                    row[j] = addtionItemBean.actual_issue_vol == null ? "--" : TextFormatter.formatLongCount(addtionItemBean.actual_issue_vol.longValue());
                } else if (j == 2) {
                    // The price keeps two decimal places.
                    row[j] = addtionItemBean.actual_issue_price == null ? "--" : TextFormatter.formatFixed(addtionItemBean.actual_issue_price, 2);
                } else if (j == 3) {
                    row[j] = addtionItemBean.actual_rc_net_amt == null ? "--" : TextFormatter.formatLongCount(addtionItemBean.actual_rc_net_amt.longValue());
                }
            }
            rows[i] = row;
        }
        return rows;
    }
}
