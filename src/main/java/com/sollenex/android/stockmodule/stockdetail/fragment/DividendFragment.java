/*
 * Fills a three-column dividend list for a stock. Arguments give the quote and the easy flag.
 * onViewCreated sets up the title according to the flag and calls loadData, which requests the
 * quote's symbol through getCnBonus. The "data" object of the response is parsed into an
 * F10DividendBean, and buildRows turns its item list into rows of year, plan and date cells for
 * CommonInfoListView. The loading dialog is shown and dismissed only when the host is an
 * F10DividendActivity.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10DividendBean;
import com.sollenex.android.stockmodule.stockdetail.F10DividendActivity;
import com.sollenex.android.stockmodule.view.CommonInfoListView;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DividendFragment extends AppBaseFragment{
    StockQuote quote;
    private CommonInfoListView dividendList;
    private TabTitleView dividendTitle;

    /**
     * Easy mode hides the section title and caps the list at five rows; it defaults to false when
     * the argument is absent.
     */
    boolean easyMode = false;

    /**
     * The argument keys must match the ones read in onCreateView, or quote stays null and loadData
     * returns at once.
     */
    public static DividendFragment newInstance(StockQuote quote, boolean easy) {
        DividendFragment fragment = new DividendFragment();
        Bundle b = new Bundle();
        b.putParcelable("quote", quote);
        b.putBoolean("easy", easy);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        quote = getArguments().getParcelable("quote");
        easyMode = getArguments().getBoolean("easy", false);
        View rootView = inflater.inflate(R.layout.fragment_f10_dividend_child, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dividendList = (CommonInfoListView) findViewInLayout(R.id.divident_list);
        dividendTitle = view.findViewById(R.id.dividend_title);

        // In easy mode the title is hidden; otherwise it is bound with a label, an empty second
        // text, false and no click listener.
        if (easyMode) {
            dividendTitle.setVisibility(View.GONE);
        } else {
            dividendTitle.setVisibility(View.VISIBLE);
            dividendTitle.bind("分红", "", false, null);
        }
        loadData();

    }

    /**
     * Applies the theme's level-1 text color; it needs an attached context to reach the theme.
     */
    private CharSequence highlight(String text) {
        return colorText(text, ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme()));
    }

    /**
     * The span runs from 0 to text.length(), so the whole string takes the color;
     * EXCLUSIVE_EXCLUSIVE leaves text later inserted at either edge uncolored.
     */
    private CharSequence colorText(String text, int color) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannableString.setSpan(span,0,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Turns each bean into a three-cell row in list order. Example: 8 items in easy mode give size
     * 5, and only items 0 to 4 are converted; in normal mode all 8 are converted.
     */
    private CharSequence[][] buildRows(List<F10DividendBean.DividendItemBean> dividendItemBeans) {
        // easy mode shows at most five rows
        int size = dividendItemBeans.size();
        if (easyMode) {
            size = dividendItemBeans.size() > 5 ? 5 : dividendItemBeans.size();
        }
        CharSequence[][] seq = new CharSequence[size][];
        for (int i = 0; i < size; i++) {
            F10DividendBean.DividendItemBean item = dividendItemBeans.get(i);
            CharSequence[] items = new CharSequence[3];
            for (int j = 0; j < 3; j++) {
                if (j == 0) {
                    // A null year or plan becomes a plain "--" with no span, so only real values
                    // get the highlight color.
                    items[j] = item.dividend_year == null ? "--" : highlight(item.dividend_year);
                } else if (j == 1) {
                    items[j] = item.plan_explain == null ? "--" : highlight(item.plan_explain);
                } else if (j == 2) {
                    // The date cell defaults to "- -". A non-null cancle_dividend_date wins and
                    // shows a fixed label. Otherwise a non-null ashare_ex_dividend_date is turned
                    // into a Date and formatted as yyyy-MM-dd.
                    Date exDiviDate = null;
                    String dateStr = "- -";
                    if (item.cancle_dividend_date != null) {
                        dateStr = "取消分红";

                    } else if (item.ashare_ex_dividend_date != null) {
                        exDiviDate = new Date(item.ashare_ex_dividend_date);
                        dateStr = DateUtil.format(exDiviDate, "yyyy-MM-dd");
                    }
                    // Unlike the other two cells, the date cell is highlighted in every case,
                    // including the placeholder and the cancel label.
                    items[j] = highlight(dateStr);
                }
            }
            seq[i] = items;
        }
        return seq;
    }

    /**
     * Returns at once without a quote. Otherwise it sends one request, and the callback fills
     * dividendList only when the response carries at least one item.
     */
    public void loadData() {
        if (quote == null) {
            return;
        }
        if (getContext() instanceof F10DividendActivity) {
            ((F10DividendActivity) getContext()).showRequestingDialog();
        }
        StockModuleManager.getInstance().getBasicApi().getCnBonus(quote.symbol, new HostBoundListener<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (DividendFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) DividendFragment.this.getContext()).dismissLoadingDialog();
                }
                if (jsonObject != null) {
                    JsonObject data = jsonObject.getAsJsonObject("data");
                    // Only the "data" object is handed to Gson, so the bean's fields map to keys
                    // inside that object.
                    F10DividendBean dividendBean = GsonHolder.getGson().fromJson(data, F10DividendBean.class);
                    // A null bean, a null list or an empty list leaves dividendList untouched; no
                    // empty state is shown in that case.
                    if (dividendBean != null && dividendBean.dividendItemList != null && dividendBean.dividendItemList.size() > 0) {
                        dividendList.setData(buildRows(dividendBean.dividendItemList));
                    }
                }
            }

            // A failure only closes the dialog; whatever the list showed before stays.
            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (DividendFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) DividendFragment.this.getContext()).dismissLoadingDialog();
                }
            }
        });
    }

}
