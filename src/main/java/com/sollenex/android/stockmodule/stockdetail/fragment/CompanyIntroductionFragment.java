/*
 * Builds the executive table for a stock. The quote and the easy flag are read from the arguments
 * in onCreateView, and onViewCreated looks up the views, labels the header row and calls loadData.
 * loadData requests JSON for the quote's symbol through getCnShareholders. The response parses
 * each element of data.items into an F10CompanyIntroductionBean and appends one four-cell
 * TabList4View row per bean to contentLayout. The loading dialog is shown and dismissed only when
 * the hosting context is an F10CompanyControllerActivity.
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
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10CompanyIntroductionBean;
import com.sollenex.android.stockmodule.stockdetail.F10CompanyControllerActivity;
import com.sollenex.android.stockmodule.stockdetail.view.TabList4View;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import org.jetbrains.annotations.NotNull;

public class CompanyIntroductionFragment extends AppBaseFragment {

    TabList4View tabHeader;
    View emptyView;
    LinearLayout contentLayout;
    /**
     * Comes from the "quote" argument; while it is null, loadData does nothing, so no request is
     * made and no rows are shown.
     */
    StockQuote quote;

    /**
     * When true, the table is capped at five rows; it is read from the "easy" argument and
     * defaults to false.
     */
    boolean easyMode = false;

    /**
     * The keys "quote" and "easy" must match the keys read back in onCreateView; a mismatch leaves
     * quote null and easyMode false.
     */
    public static CompanyIntroductionFragment newInstance(StockQuote quote, boolean easy) {
        CompanyIntroductionFragment fragment = new CompanyIntroductionFragment();
        Bundle b = new Bundle();
        b.putParcelable("quote", quote);
        b.putBoolean("easy", easy);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments are read here, before onViewCreated runs, so loadData called from
        // onViewCreated already sees the quote and the flag.
        quote = getArguments().getParcelable("quote");
        easyMode = getArguments().getBoolean("easy", false);
        View rootView = inflater.inflate(R.layout.fragment_f10_company_introduction, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views must be assigned before loadData, because its response callback writes to
        // tabHeader, emptyView and contentLayout.
        tabHeader = (TabList4View) findViewInLayout(R.id.tab_header);
        emptyView = findViewInLayout(R.id.empty_view_for_all);
        contentLayout = (LinearLayout) findViewInLayout(R.id.ll_content);
        // Labels for the four columns, in the same order as the four values each row passes to
        // setTexts in loadData.
        tabHeader.setTexts("高管","职务","持股数","年薪(元)");
        loadData();
    }

    /**
     * Wraps the whole string in one foreground color span using the theme's level-1 text color;
     * for "- -" the span covers indices 0 to 3. It reads the theme from getContext(), so the
     * fragment must be attached when this runs.
     */
    private CharSequence highlight(String text) {
        int color = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannableString.setSpan(span,0,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Runs a single request per call; the callback rebuilds the table from scratch, so calling
     * this again replaces the rows instead of adding to them.
     */
    public void loadData() {
        if (quote == null) {
            return;
        }

        // The dialog is tied to this host activity; under any other host no dialog is shown, and
        // the callbacks skip the dismiss for the same reason.
        if (getContext() instanceof F10CompanyControllerActivity) {
            ((F10CompanyControllerActivity) getContext()).showRequestingDialog();
        }

        StockModuleManager.getInstance().getBasicApi().getCnShareholders(quote.symbol,
                new HostBoundListener<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        // The dialog is dismissed before any parsing, so it closes on every
                        // successful response, including one with no items.
                        if (CompanyIntroductionFragment.this.getContext() instanceof F10CompanyControllerActivity) {
                            ((F10CompanyControllerActivity) CompanyIntroductionFragment.this.getContext()).dismissLoadingDialog();
                        }

                        if (jsonObject != null) {
                            // Clearing first keeps a repeated load from stacking a second copy of
                            // the rows under the first.
                            contentLayout.removeAllViews();
                            // The response is expected to hold a "data" object with an "items"
                            // array inside it.
                            JsonArray items = jsonObject.getAsJsonObject("data").getAsJsonArray("items");
                            if (items.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                tabHeader.setVisibility(View.VISIBLE);

                                // easy mode shows at most five rows
                                int rows = items.size();
                                // With 12 items, easy mode draws 5 rows and normal mode draws all
                                // 12; with 3 items both modes draw 3.
                                if (easyMode && rows > 5){
                                    rows = 5;
                                }
                                for (int i = 0; i < rows; i++) {
                                    F10CompanyIntroductionBean summaryBean
                                            = GsonHolder.getGson().fromJson(items.get(i), F10CompanyIntroductionBean.class);
                                    TabList4View tabList4View = new TabList4View(CompanyIntroductionFragment.this.getContext());
                                    // A null held_num or annual_salary becomes the placeholder "-
                                    // -" before highlighting; the name and position are passed to
                                    // highlight unchanged.
                                    tabList4View.setTexts(
                                        highlight(summaryBean.personal_name),
                                        highlight(summaryBean.position_name),
                                        highlight(summaryBean.held_num == null ? "- -": TextFormatter.formatLongCount(summaryBean.held_num)),
                                        highlight(summaryBean.annual_salary == null ? "- -" : ChartUtils.formatAmount(summaryBean.annual_salary))
                                    );
                                    contentLayout.addView(tabList4View);
                                }
                            } else {
                                // With an empty items array, the empty view replaces both the
                                // header row and the rows, which were cleared above.
                                emptyView.setVisibility(View.VISIBLE);
                                tabHeader.setVisibility(View.GONE);
                            }
                        }
                    }

                    // On a failure only the dialog is closed; views and rows from any earlier load
                    // stay as they were.
                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        if (CompanyIntroductionFragment.this.getContext() instanceof F10CompanyControllerActivity) {
                            ((F10CompanyControllerActivity) CompanyIntroductionFragment.this.getContext()).dismissLoadingDialog();
                        }
                    }
                });
    }
}
