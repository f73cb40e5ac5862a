/*
 * Lists executives' share changes for a stock as rows of name, date, changed shares and average
 * price. onCreateView reads the quote and easy flag from the arguments. onViewCreated finds the
 * views, labels the header and calls loadCompanyControllers. That method requests
 * getCnShareholderChanges and rebuilds contentLayout with one TabList4View per item, capped at 5
 * items in easy mode. The header and the empty view swap visibility depending on whether any items
 * came back. The changed-share count is tinted by its value's color, and the other cells use the
 * theme's level-1 text color.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.sollenex.util.StockUtils;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10CompanyHandleBean;
import com.sollenex.android.stockmodule.stockdetail.F10CompanyControllerActivity;
import com.sollenex.android.stockmodule.stockdetail.view.TabList4View;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class F10CompanyControllerFragment extends AppBaseFragment {

    TabList4View headerView;
    LinearLayout contentLayout;
    View emptyView;

    /**
     * A null quote stops loadCompanyControllers before any request is made.
     */
    StockQuote quote;

    /**
     * In easy mode only the first 5 items become rows; otherwise every item does.
     */
    boolean easy = false;

    public static F10CompanyControllerFragment newInstance(StockQuote quote, boolean easy) {
        F10CompanyControllerFragment fragment = new F10CompanyControllerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("easy", easy);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read here without a null check, so this fragment is expected to be
        // created through newInstance.
        this.quote = getArguments().getParcelable("quote");
        easy = getArguments().getBoolean("easy", false);
        return inflater.inflate(R.layout.fragment_f10_company_introduction, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView is used after super.onViewCreated, when the fragment's view exists.
        headerView = (TabList4View) findView(R.id.tab_header);
        emptyView = findView(R.id.empty_view_for_all);
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        // The header is a TabList4View like every row, so its four titles line up with the row
        // cells.
        headerView.setTexts("高管", "公告日期", "变动股数", "均价");
        loadCompanyControllers();
    }

    /**
     * Public, so a host can call it again to reload. Each response clears contentLayout first, so
     * repeated calls replace rows rather than add to them.
     */
    public void loadCompanyControllers() {
        if (quote == null) {
            return;
        }
        if (getContext() instanceof F10CompanyControllerActivity) {
            ((F10CompanyControllerActivity)getContext()).showRequestingDialog();
        }
        StockModuleManager.getInstance().getBasicApi().getCnShareholderChanges(quote.symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object o) {
                JsonObject jsonObject = (JsonObject) o;
                // The dialog is shown and dismissed only when the host is
                // F10CompanyControllerActivity.
                if (F10CompanyControllerFragment.this.getContext() instanceof F10CompanyControllerActivity) {
                    ((F10CompanyControllerActivity)F10CompanyControllerFragment.this.getContext()).dismissLoadingDialog();
                }
                if (jsonObject != null) {
                    contentLayout.removeAllViews();
                    jsonObject = jsonObject.getAsJsonObject("data");
                    // Items are read from the "items" array inside the response's "data" object.
                    JsonArray items = jsonObject.getAsJsonArray("items");
                    int length = items.size();
                    // An empty array shows the empty view and hides the header, after the old rows
                    // have already been removed.
                    if (length > 0) {
                        emptyView.setVisibility(View.GONE);
                        headerView.setVisibility(View.VISIBLE);
                        length = items.size();
                        if (easy) {
                            if (length > 5) {
                                length = 5;
                            }
                        }
                        // One color helper is created per response and shared by all rows.
                        ChartColorUtil chartColorUtil = new ChartColorUtil(F10CompanyControllerFragment.this.getContext());
                        for (int i = 0; i < length; i++) {
                            // Each array element is parsed on its own into F10CompanyHandleBean.
                            F10CompanyHandleBean shareHolderBean =
                                    GsonHolder.GsonProvider.getGson().fromJson(items.get(i), F10CompanyHandleBean.class);
                            TabList4View row = new TabList4View(F10CompanyControllerFragment.this.getContext());
                            // A null count shows "- -"; otherwise the count is formatted with its
                            // sign.
                            String countStr = shareHolderBean.chg_shares_num == null ? "- -" :
                                    TextFormatter.formatSignedNumber(shareHolderBean.chg_shares_num.longValue());
                            // A null count is colored as 0.0, the same as a zero change.
                            int numColor = chartColorUtil.colorForValue(shareHolderBean.chg_shares_num == null ?
                                    0.0 : shareHolderBean.chg_shares_num.longValue());
                            // A null date or average price also shows "- -"; the date is read as
                            // epoch milliseconds.
                            row.setTexts(
                                    colorText(shareHolderBean.manage_name),
                                    colorText(shareHolderBean.chg_date == null ? "- -" : DateUtil.format(new Date(shareHolderBean.chg_date), "yyyy-MM-dd")),
                                    spanWithColor(countStr, numColor),
                                    colorText(shareHolderBean.trans_avg_price == null ? "- -" :
                                            StockUtils.formatPrice(shareHolderBean.trans_avg_price.doubleValue())));
                            contentLayout.addView(row);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        headerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (F10CompanyControllerFragment.this.getContext() instanceof F10CompanyControllerActivity) {
                    ((F10CompanyControllerActivity)F10CompanyControllerFragment.this.getContext()).dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Resolves the level-1 text color from the current context's theme, so this needs the fragment
     * to be attached.
     */
    private CharSequence colorText(String str) {
        return spanWithColor(str,
                ResourceUtil.getThemeColor(R.attr.attr_text_level1_color,
                        getContext().getTheme()));
    }

    /**
     * The color span covers the whole string, from 0 to its length.
     */
    private CharSequence spanWithColor(String str, int color) {
        SpannableString cs = new SpannableString(str);
        cs.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return cs;
    }

}
