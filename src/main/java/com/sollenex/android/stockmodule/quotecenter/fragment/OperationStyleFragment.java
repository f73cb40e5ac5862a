/*
 * Shows a branch's operating style from one statistics request: up to three leading stocks with
 * bars scaled by buy amount, up to three concept labels, and a four-column table of summary rows.
 * onCreate reads the quote and branch id from the arguments, and onCreateView inflates the layout
 * and calls initViews, which finds the views and then calls loadStyle. A non-null response is
 * split across updateItemRows, updateConceptRows and buildTableRows. Tapping a stock row opens its
 * list detail page, and tapping a concept opens the stock detail page for its code.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.OperationStyle;
import com.sollenex.android.stockmodule.quotecenter.activity.LongHuListDetailActivity;
import com.sollenex.android.stockmodule.view.CommonInfoListView;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;

/**
 * 营业部操作风格
 */

public class OperationStyleFragment extends ThemedFragment {

    private StockQuote quote;
    /**
     * Branch id from the arguments; it is the only parameter of the statistics request.
     */
    private String branchId;

    private CommonInfoListView infoListView;
    /**
     * The views below come in threes, one set per row: name, bar, amount and concept label, plus
     * the clickable row layout.
     */
    private TextView firstNameView;
    private TextView secondNameView;
    private TextView thirdNameView;
    private View firstProgressView;
    private View secondProgressView;
    private View thirdProgressView;
    private TextView firstVolumeView;
    private TextView secondVolumeView;
    private TextView thirdVolumeView;
    private TextView firstConceptView;
    private TextView secondConceptView;
    private TextView thirdConceptView;
    private RelativeLayout firstRow;
    private RelativeLayout secondRow;
    private RelativeLayout thirdRow;

    private View rootView;

    public OperationStyleFragment() {
    }

    /**
     * The argument keys match the ones read back in onCreate.
     */
    public static OperationStyleFragment newInstance(StockQuote quote, String branchId) {
        OperationStyleFragment fragment = new OperationStyleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putString("branch_id", branchId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments branchId stays null and the statistics request is made with it.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            branchId = getArguments().getString("branch_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = themedInflater.inflate(R.layout.fragment_operation_style, container, false);

        initViews();

        return rootView;
    }

    public void initViews() {
        firstNameView = (TextView) rootView.findViewById(R.id.operation_style_name1);
        secondNameView = (TextView) rootView.findViewById(R.id.operation_style_name2);
        thirdNameView = (TextView) rootView.findViewById(R.id.operation_style_name3);
        firstRow = (RelativeLayout) rootView.findViewById(R.id.operation_style_rl1);
        secondRow = (RelativeLayout) rootView.findViewById(R.id.operation_style_rl2);
        thirdRow = (RelativeLayout) rootView.findViewById(R.id.operation_style_rl3);
        firstProgressView = (View) rootView.findViewById(R.id.operation_style_progress1);
        secondProgressView = (View) rootView.findViewById(R.id.operation_style_progress2);
        thirdProgressView = (View) rootView.findViewById(R.id.operation_style_progress3);
        firstVolumeView = (TextView) rootView.findViewById(R.id.operation_style_volume1);
        secondVolumeView = (TextView) rootView.findViewById(R.id.operation_style_volume2);
        thirdVolumeView = (TextView) rootView.findViewById(R.id.operation_style_volume3);
        firstConceptView = (TextView) rootView.findViewById(R.id.operation_style_concept1);
        secondConceptView = (TextView) rootView.findViewById(R.id.operation_style_concept2);
        thirdConceptView = (TextView) rootView.findViewById(R.id.operation_style_concept3);
        infoListView = rootView.findViewById(R.id.operation_style_list_view);
        // Table text sizes are fixed here: 14 for titles and 16 for content, with separator lines
        // between rows.
        infoListView.setTitleTextSize(14);
        infoListView.setContentTextSize(16);
        infoListView.setSeparateLine(true);

        // The request goes out only after every view lookup is done, because the response writes
        // into all of them.
        loadStyle();
    }

    private CharSequence[][] buildTableRows(List<OperationStyle.TopBean> items) {

        // One row per entry, so an empty list gives an empty table; the list itself must not be
        // null, since size() is read first.
        CharSequence[][] sequences = new CharSequence[items.size()][];

        for (int i = 0; i < items.size(); ++i) {
            OperationStyle.TopBean item = items.get(i);
            // The columns are fixed: date description, count, buy total and sell total, and any
            // null value shows as "--".
            CharSequence[] keys = new CharSequence[4];
            for (int j = 0; j < 4; ++j) {
                if (j == 0) {
                    keys[j] = item.getDate_desc() == null ? "--" : item.getDate_desc();
                } else if (j == 1) {
                    keys[j] = item.getTimes() == null ? "--" : String.valueOf(item.getTimes());
                } else if (j == 2) {
                    // Buy totals are formatted as large numbers and tinted with the greater color
                    // from PrivilegeConfig; sell totals below use the less color.
                    keys[j] = item.getBuy_total() == null ? "--" :
                        buildColoredText(TextFormatter.formatLargeNumber(item.getBuy_total()), PrivilegeConfig.getInstance().getGreaterCode());
                } else if (j == 3) {
                    keys[j] = item.getSell_total() == null ? "--" :
                        buildColoredText(TextFormatter.formatLargeNumber(item.getSell_total()), PrivilegeConfig.getInstance().getLessCode());
                }
            }
            sequences[i] = keys;
        }

        return sequences;
    }

    private CharSequence buildColoredText(String text, @ColorInt int color) {
        SpannableString spannableString = new SpannableString(text);
        // The span runs from 0 to the text length, so every character takes the color.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, text.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void loadStyle() {
        StockModuleManager.getInstance().getBasicApi().getLonghuBranchStatistics(branchId,
                new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object actual) {
                        // The response is cast to OperationStyle, and a null one leaves every view
                        // as it was.
                        OperationStyle actualStyle = (OperationStyle) actual;
                        bindStyle(actualStyle);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ErrorNotifier.showError(error, true);
                    }

                    private void bindStyle(OperationStyle actualOperationStyle) {
                        if (actualOperationStyle != null) {
                            updateItemRows(actualOperationStyle.getItems());
                            updateConceptRows(actualOperationStyle.getConcept(), actualOperationStyle.getConcept_class());
                            // The table is rebuilt from getTop after the bars and concepts are
                            // set.
                            infoListView.setData(buildTableRows(actualOperationStyle.getTop()));
                        }
                    }
                });
    }

    public void updateItemRows(List<OperationStyle.ItemsBean> items) {

        // A null list leaves all three rows in their inflated state, while an empty list hides
        // them all below.
        if (items == null) {
            return;
        }
        // This starts as the screen width, but the first branch replaces it before any other row
        // reads it, since rows two and three need more than one item and so the first branch has
        // already run.
        int mFullViewWidth = DisplayUtils.getScreenWidthCompat(getContext());
        if (items.size() > 0) {
            firstNameView.setText(items.get(0).getName());
            LayoutParams layoutParams = firstProgressView.getLayoutParams();
            // The first bar fills what is left of the screen after its name text, its formatted
            // amount and a fixed 52 dp gap: on a 1080 px screen at 3 px per dp, a 120 px name and
            // a 90 px amount give 1080 - 120 - 90 - 156 = 714 px.
            layoutParams.width = (int) (DisplayUtils.getScreenWidthCompat(getContext()) - firstNameView.getPaint().measureText(items.get(0).getName())
                    - firstVolumeView.getPaint().measureText(TextFormatter.formatLargeNumber(items.get(0).getBuy_amt())))
                    - (int) DisplayUtils.dipToPx(getContext(), 52);
            firstProgressView.setLayoutParams(layoutParams);
            // Rows two and three are scaled against this width, so the first item sets the
            // full-length bar.
            mFullViewWidth = layoutParams.width;
            firstVolumeView.setText(TextFormatter.formatLargeNumber(items.get(0).getBuy_amt()));
            firstRow.setVisibility(View.VISIBLE);
            // Each row's click opens the list detail page for that item's name and symbol, read
            // from the items list captured here.
            firstRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    LongHuListDetailActivity.start(getContext(), new Stock(items.get(0).getName(), items.get(0).getSymbol()));
                }
            });
        } else {
            // Missing rows are hidden with GONE so they take no space.
            firstRow.setVisibility(View.GONE);
        }
        if (items.size() > 1) {
            secondNameView.setText(items.get(1).getName());
            LayoutParams layoutParams = secondProgressView.getLayoutParams();
            // The second bar is the first bar's width times its buy amount over the first item's
            // buy amount, cast to int; the third bar uses the same ratio.
            layoutParams.width = (int) (mFullViewWidth * (items.get(1).getBuy_amt() / items.get(0).getBuy_amt()));
            secondProgressView.setLayoutParams(layoutParams);
            secondVolumeView.setText(TextFormatter.formatLargeNumber(items.get(1).getBuy_amt()));
            secondRow.setVisibility(View.VISIBLE);
            secondRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    LongHuListDetailActivity.start(getContext(), new Stock(items.get(1).getName(), items.get(1).getSymbol()));
                }
            });
        } else {
            secondRow.setVisibility(View.GONE);
        }
        if (items.size() > 2) {
            thirdNameView.setText(items.get(2).getName());
            LayoutParams layoutParams = thirdProgressView.getLayoutParams();
            layoutParams.width = (int) (mFullViewWidth * (items.get(2).getBuy_amt() / items.get(0).getBuy_amt()));
            thirdProgressView.setLayoutParams(layoutParams);
            thirdVolumeView.setText(TextFormatter.formatLargeNumber(items.get(2).getBuy_amt()));
            thirdRow.setVisibility(View.VISIBLE);
            thirdRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    LongHuListDetailActivity.start(getContext(), new Stock(items.get(2).getName(), items.get(2).getSymbol()));
                }
            });
        } else {
            thirdRow.setVisibility(View.GONE);
        }
    }

    public void updateConceptRows(List<OperationStyle.ConceptBean> items, String concept_class) {

        // A null list leaves the concept labels unchanged.
        if (items == null) {
            return;
        }

        // Unlike the stock rows, concept labels with no matching entry keep their previous text
        // and are not hidden.
        if (items.size() > 0) {
            firstConceptView.setText(items.get(0).getInd_name());
            bindConceptClick(firstConceptView, items.get(0).getInd_name(), items.get(0).getInd_code(), concept_class);
        }

        if (items.size() > 1) {
            secondConceptView.setText(items.get(1).getInd_name());
            bindConceptClick(secondConceptView, items.get(1).getInd_name(), items.get(1).getInd_code(), concept_class);
        }

        if (items.size() > 2) {
            thirdConceptView.setText(items.get(2).getInd_name());
            bindConceptClick(thirdConceptView, items.get(2).getInd_name(), items.get(2).getInd_code(), concept_class);
        }
    }

    private void bindConceptClick(TextView conceptView, String ind_name, String ind_code, String concept_class) {
        conceptView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click that arrives after the fragment has lost its context.
                if (getContext() != null) {
                    // The detail page opens for a Stock built from the concept code, with
                    // "extra_come_from_type", "00" and null passed along.
                    StockDetailNavigator.openStockDetail(getContext(), new Stock(ind_code), "extra_come_from_type", "00", null);
                }

            }
        });
    }
}
