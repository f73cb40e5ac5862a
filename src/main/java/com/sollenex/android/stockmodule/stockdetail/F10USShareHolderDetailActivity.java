/*
 * Shows a US stock's share capital changes, splits and reverse splits, and main shareholders, all
 * from a single request. onCreate binds the three sections and starts the request. Its handler
 * passes up to five capital changes to the adapter and converts splits and holders into
 * CharSequence grids for two info lists. Only the capital-change data toggles the empty view.
 * Holder change values become colored text through formatChange and colorText, and the loading
 * dialog is closed on both success and failure.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.USF10ShareHolderChange;
import com.sollenex.android.stockmodule.stockdetail.adapter.UsShareholderChangeAdapter2;
import com.sollenex.android.stockmodule.stockdetail.view.ScrollListView;
import com.sollenex.android.stockmodule.view.CommonInfoListView;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;
import java.util.List;

/**
 * Activity showing share capital changes, stock splits and main holders of a US stock.
 */
public class F10USShareHolderDetailActivity extends StockModuleBaseActivity {

    /**
     * Read from the intent extra; the request uses its symbol directly.
     */
    private StockQuote stockQuote;

    private ImageView backButton;
    private TextView titleView;

    private RelativeLayout changeTitles;
    private ScrollListView shareholderChangeList;
    private CommonInfoListView splitList;
    private CommonInfoListView holderList;
    private View emptyView;

    private UsShareholderChangeAdapter2 adapter;

    /**
     * The extra key must match the one readIntentStock reads.
     */
    public static void start(Context context, StockQuote stockQuote) {
        Intent in = new Intent(context, F10USShareHolderDetailActivity.class);
        in.putExtra("extra_stock", stockQuote);
        context.startActivity(in);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_us_share_holder_detail);
        getSupportActionBar().hide();

        // The quote must be read before loadShareholderChange, which uses its symbol.
        readIntentStock();
        initHeader();
        showRequestingDialog();
        loadShareholderChange();
    }

    private void readIntentStock() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock"))
            stockQuote = getIntent().getParcelableExtra("extra_stock");
    }

    private void initHeader() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(ResourceUtil.getString(R.string.share_holder_title));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This shared empty view is toggled only by the capital-change data, not by the split or
        // holder sections.
        emptyView = findViewById(R.id.empty_view_for_all);
        // The three sections must be bound before the request starts, because the response handler
        // writes to their views and adapter.
        initShareholderChangeSection();
        initSplitSection();
        initMainHolderSection();
    }

    private void initShareholderChangeSection() {
        TabTitleView shareholderChangeTitle = (TabTitleView) findViewById(R.id.us_shareholder_change_title);
        shareholderChangeTitle.bind("股本变动", "", false, null);
        changeTitles = (RelativeLayout) findViewById(R.id.us_shareholder_change_titles);
        shareholderChangeList = (ScrollListView) findViewById(R.id.us_shareholder_change_list_view);
        shareholderChangeList.setDivider(null);
        // The adapter starts empty and receives its rows when the response arrives.
        adapter = new UsShareholderChangeAdapter2(this);
        shareholderChangeList.setAdapter(adapter);
    }

    private void initSplitSection() {
        TabTitleView splitTitleView = (TabTitleView) findViewById(R.id.us_stock_split_title);
        splitTitleView.bind("拆股并股", "", false, null);
        splitList = (CommonInfoListView) findViewById(R.id.us_stock_split_list_view);
        // Split and holder lists both use 13 for title and content text size.
        splitList.setContentTextSize(13);
        splitList.setTitleTextSize(13);
    }
    private void initMainHolderSection() {
        TabTitleView mainHoldersTitleView = (TabTitleView) findViewById(R.id.us_main_shareholders_title);
        mainHoldersTitleView.bind("主要股东", "", false, null);
        holderList = (CommonInfoListView) findViewById(R.id.us_main_shareholders_list_view);
        holderList.setContentTextSize(13);
        holderList.setTitleTextSize(13);
    }

    private void loadShareholderChange(){
        // The count 5 is sent with the request, and the handler also caps the capital-change list
        // at five.
        StockModuleManager.getInstance().getBasicApi().getUsHolders(stockQuote.symbol, 5, new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                handleChange((USF10ShareHolderChange) response);

            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                dismissLoadingDialog();
            }

            public void handleChange(USF10ShareHolderChange change){
                if (change != null) {
                    // With at least one change, the column titles appear and the empty view hides;
                    // with none, the titles hide and the empty view shows.
                    if(change.getSharechg() != null && change.getSharechg().size() > 0){
                        changeTitles.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        List<USF10ShareHolderChange.SharechgBean> shareHolderChanges = change.getSharechg();
                        // show at most the five latest changes
                        if(shareHolderChanges.size() > 5){
                            // subList is a view onto the response list; for seven changes the
                            // adapter gets indices 0 to 4.
                            shareHolderChanges = shareHolderChanges.subList(0,5);
                        }
                        adapter.setData(shareHolderChanges);
                    }else{
                        changeTitles.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // Splits and holders are set only when non-empty; a null or empty list leaves
                    // that section as it was and does not show the empty view.
                    if(change.getSplits() != null && change.getSplits().size() > 0) {
                        splitList.setData(buildSplitRows(change.getSplits()));
                    }
                    if(change.getHolders() != null && change.getHolders().size() > 0) {
                        holderList.setData(buildHolderRows(change.getHolders()));
                    }
                }
                // Also reached when the response is null, so the dialog closes after every
                // successful reply.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Builds one row per split: the explanation, the valid date and the ex-right date, with dates
     * as epoch milliseconds formatted yyyy-MM-dd and any null value shown as "--". Each row array
     * has four slots, but the loop fills only indices 0 to 2, so the last slot stays null.
     */
    private CharSequence[][] buildSplitRows(List<USF10ShareHolderChange.SplitsBean> splitsBeans) {
        CharSequence[][] rowdata = new CharSequence[splitsBeans.size()][];
        for (int i = 0; i < splitsBeans.size(); i++) {
            USF10ShareHolderChange.SplitsBean splitsBean = splitsBeans.get(i);
            CharSequence[] rowCellData = new CharSequence[4];
            for (int k = 0; k < 3; k++) {
                if (k == 0) {
                    rowCellData[k] = splitsBean.getExplain() == null ? "--" : splitsBean.getExplain();
                } else if (k == 1) {
                    rowCellData[k] = splitsBean.getSplit_valid_date() == null ? "--" : DateUtil.format(new Date(splitsBean.getSplit_valid_date()), "yyyy-MM-dd");
                } else if (k == 2) {
                    rowCellData[k] = splitsBean.getExright_date() == null ? "--" : DateUtil.format(new Date(splitsBean.getExright_date()), "yyyy-MM-dd");
                }
            }
            rowdata[i] = rowCellData;
        }
        return rowdata;
    }

    /**
     * Builds one row per holder with four cells: the reporter name, the shares held as a long
     * count, the disclosed holding ratio as a percent with two decimals, and the colored change
     * from formatChange. Null values other than the change show "--".
     */
    private CharSequence[][] buildHolderRows(List<USF10ShareHolderChange.HoldersBean> holdersBeans) {
        CharSequence[][] rowdata = new CharSequence[holdersBeans.size()][];
        for (int i = 0; i < holdersBeans.size(); i++) {
            USF10ShareHolderChange.HoldersBean holdersBean = holdersBeans.get(i);
            CharSequence[] rowCellData = new CharSequence[4];
            for (int k = 0; k < 4; k++) {
                if (k == 0) {
                    rowCellData[k] = holdersBean.getReporter_name() == null ? "--" : holdersBean.getReporter_name();
                } else if (k == 1) {
                    rowCellData[k] = holdersBean.getShare_held_num() == null ? "--" : TextFormatter.formatLongCount(holdersBean.getShare_held_num().longValue());
                } else if (k == 2) {
                    rowCellData[k] = holdersBean.getTotal_held_ratio_dsclsr_value() == null ? "--" : TextFormatter.formatPercentZero(holdersBean.getTotal_held_ratio_dsclsr_value(), 2);
                } else if (k == 3) {
                    Double chg = holdersBean.getChg();
                    rowCellData[k] = formatChange(chg);
                }
            }
            rowdata[i] = rowCellData;
        }
        return rowdata;
    }

    /**
     * A null change marks a new shareholder (新进股东). A change whose two-decimal signed percent
     * formats as "0.00%" shows as unchanged (不变), so a change that rounds to zero also counts as
     * unchanged. Anything else shows the signed percent. The color comes from
     * PrivilegeConfig.resolveCode, which gets 1 in place of a null change.
     */
    private CharSequence formatChange(Double chg) {
        String adjustText;
        if (chg == null) {
            adjustText = "新进股东";
        } else if (TextUtils.equals(TextFormatter.formatSignedPercentNullable(chg, 2), "0.00%")) {
            adjustText = "不变";
        } else {
            adjustText = TextFormatter.formatSignedPercentZero(chg, 2);
        }
        return colorText(adjustText, PrivilegeConfig.getInstance().resolveCode(chg == null ? 1 : chg));
    }

    /**
     * The int is passed straight to ForegroundColorSpan as the color, and the span covers the
     * whole text.
     */
    private CharSequence colorText(String text, int colorResID){
        SpannableString tp = new SpannableString(text);
        tp.setSpan(new ForegroundColorSpan(colorResID), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tp;
    }

}
