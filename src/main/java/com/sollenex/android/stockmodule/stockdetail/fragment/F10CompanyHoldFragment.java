/*
 * Shows a table of institutional holdings for one stock. newInstance packs the quote and a
 * show-all flag into the fragment arguments, and onCreateView unpacks them and inflates the
 * layout. onViewCreated then finds the title and list views and calls loadHoldDetail. The response
 * is turned by buildRows into rows of four cells each and handed to the list view. Unless show-all
 * is set, only the first five holdings are shown. The quote must be read in onCreateView before
 * onViewCreated runs, or the load is skipped.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.USF10CompanyHoldDetail;
import com.sollenex.android.stockmodule.view.CommonInfoListView;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class F10CompanyHoldFragment extends AppBaseFragment {

    private CommonInfoListView holdListView;
    private StockQuote quote;
    private TabTitleView tabTitle;
    /**
     * When false, buildRows keeps only the first five items, which gives the short preview.
     */
    private boolean showAll;

    /**
     * The argument keys "quote" and "isAll" must match the keys read back in onCreateView.
     */
    public static F10CompanyHoldFragment newInstance(StockQuote quote, boolean isAll) {
        F10CompanyHoldFragment fragment = new F10CompanyHoldFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", isAll);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments, quote stays null, so loadHoldDetail returns without sending a
        // request.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            showAll = getArguments().getBoolean("isAll");
        }
        View rootView = inflater.inflate(R.layout.fragment_f10_us_company_hold, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabTitle = findViewById(R.id.us_company_hold_tab_title);
        holdListView = findViewById(R.id.us_company_hold_list_view);
        // Text sizes are set before any data arrives, so the rows bound later use them.
        holdListView.setContentTextSize(13);
        holdListView.setTitleTextSize(13);
        loadHoldDetail();
    }


    public void loadHoldDetail() {
        if (quote == null) return;
        // The response object is cast to USF10CompanyHoldDetail; the request is keyed only by the
        // quote's symbol.
        StockModuleManager.getInstance().getBasicApi().getUsOrgHoldingDetail(quote.symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object result1) {
                USF10CompanyHoldDetail result = (USF10CompanyHoldDetail) result1;
                handleDetail(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {

            }

            public void handleDetail(USF10CompanyHoldDetail result) {
                // A null or empty item list binds nothing, so both the title and the list keep
                // their previous state.
                if (result.getItems() != null && result.getItems().size() > 0) {
                    // The response's getEd value fills the title's second slot; false and a null
                    // listener give a title with no click action.
                    tabTitle.bind("机构持仓明细", result.getEd(), false, null);
                    CharSequence[][] rows = buildRows(result.getItems());
                    holdListView.setData(rows);
                }
            }
        });
    }

    private CharSequence[][] buildRows(List<USF10CompanyHoldDetail.ItemsBean> itemsBeans) {
        List<USF10CompanyHoldDetail.ItemsBean> items = itemsBeans;
        // With 12 items and showAll false, subList(0, 5) yields the first five items; with 3
        // items, all three are kept.
        if (!showAll) {
            if (itemsBeans.size() > 5) {
                items = itemsBeans.subList(0, 5);
            }
        }
        // Each row holds, in order, the holder name, shares held, share of total shares, and
        // change since the last report; any missing field shows "--".
        CharSequence[][] result = new CharSequence[items.size()][];
        for (int i = 0; i < items.size(); i++) {
            USF10CompanyHoldDetail.ItemsBean item = items.get(i);
            CharSequence[] row = new CharSequence[4];
            for (int j = 0; j < 4; j++) {
                if (j == 0) {//机构
                    row[j] = item.getOrg_holder() == null ? "--" : item.getOrg_holder();
                } else if (j == 1) {//持股数
                    row[j] = item.getHeld_num() == null ? "--" : TextFormatter.formatLargeNumber(item.getHeld_num());
                } else if (j == 2) {//总股数占比
                    row[j] = item.getTo_total_shares_ratio() == null ? "--" : TextFormatter.formatPercentZero(item.getTo_total_shares_ratio(), 2);
                } else if (j == 3) {//较上次变化
                    // The change cell uses one string for both the formatted signed percentage
                    // (precision argument 2) and, through colorForValue, a text color picked from
                    // the raw ratio value.
                    row[j] = item.getChg_ratio() == null ? "--" : buildColoredText(TextFormatter.formatSignedPercentZero(item.getChg_ratio(), 2), new ChartColorUtil(getContext()).colorForValue(item.getChg_ratio()));
                }
            }
            result[i] = row;
        }
        return result;
    }

    /**
     * Wraps the whole string in a single foreground color span; an empty string gets a zero-length
     * span.
     */
    private CharSequence buildColoredText(String value, int color) {
        SpannableString content = new SpannableString(value);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        content.setSpan(span, 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }
}
