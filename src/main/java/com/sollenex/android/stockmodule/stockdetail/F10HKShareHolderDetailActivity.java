/*
 * Shows a shareholder detail page for the stock passed in the launching intent, in four sections:
 * share changes, splits, buybacks and main holders. onCreate reads the quote, binds every view and
 * section header, then makes a single getHkHolders request whose response fills all four sections.
 * A section is filled only when its list in the response is non-empty. When a list is empty, the
 * share-change and split sections are hidden, while the buyback and holder lists are left as they
 * were. The to…Rows helpers turn each response list into rows of display text, using "--" for null
 * fields and yyyy-MM-dd for millisecond dates.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HKF10ShareHolderChange;
import com.sollenex.android.stockmodule.stockdetail.adapter.UsShareholderChangeAdapter;
import com.sollenex.android.stockmodule.stockdetail.view.ScrollListView;
import com.sollenex.android.stockmodule.view.CommonInfoListView;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;
import java.util.List;

public class F10HKShareHolderDetailActivity extends StockModuleBaseActivity {

    /**
     * Read from "extra_stock" in readIntent; loadShareHolderChange needs its symbol for the
     * request, and the split texts also display it.
     */
    private StockQuote quote;
    private ImageView backButton;
    private TextView titleView;

    // 股本变动
    private RelativeLayout shareChangeLayout;
    private ScrollListView shareChangeList;
    private UsShareholderChangeAdapter shareChangeAdapter;
    /**
     * Toggled only by the share-change branch of onChangeLoaded, always opposite to
     * shareChangeLayout.
     */
    private View emptyView;

    // 拆股并股
    private CommonInfoListView stockSplitList;
    private LinearLayout stockSplitLayout;
    /**
     * The three code texts and three date texts below describe only the first split in the
     * response.
     */
    private TextView splitTempCodeText;
    private TextView splitBothCodeText;
    private TextView splitOriginCodeText;
    private TextView splitTempTimeText;
    private TextView splitBothTimeText;
    private TextView splitOriginTimeText;

    // 回购
    private CommonInfoListView buyBackList;

    // 主要股东
    private CommonInfoListView mainShareholdersList;

    /**
     * The quote is stored under "extra_stock", which readIntent reads back as a Parcelable.
     */
    public static void start(Context context, StockQuote quote) {
        Intent intent = new Intent(context, F10HKShareHolderDetailActivity.class);
        intent.putExtra("extra_stock", quote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_hk_share_holder_detail);
        getSupportActionBar().hide();
        readIntent();
        // initBackAndTitle binds every section view before the request starts, because the
        // response callback writes to all of them.
        initBackAndTitle();
        showRequestingDialog();
        loadShareHolderChange();
    }

    private void readIntent() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            quote = (StockQuote) getIntent().getParcelableExtra("extra_stock");
        }
    }

    private void initBackAndTitle() {
        backButton = ((ImageView) findViewById(R.id.action_back));
        titleView = ((TextView) findViewById(R.id.action_title));
        titleView.setText(ResourceUtil.getString(R.string.share_holder_title));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = findViewById(R.id.empty_view_for_all);

        initShareChangeSection();
        initStockSplitSection();
        initBuyBackSection();
        initMainShareholdersSection();
    }

    private void initShareChangeSection() {
        ((TabTitleView) findViewById(R.id.hk_shareholder_change_title)).bind("股本变动", "", false, null);
        shareChangeLayout = (RelativeLayout) findViewById(R.id.hk_shareholder_change_titles);
        shareChangeList = (ScrollListView) findViewById(R.id.hk_shareholder_change_list_view);
        // The adapter is created once here and given its data later through setShares.
        shareChangeList.setDivider(null);
        shareChangeAdapter = new UsShareholderChangeAdapter(this);
        shareChangeList.setAdapter(shareChangeAdapter);
    }

    private void initStockSplitSection() {
        ((TabTitleView) findViewById(R.id.hk_stock_split_title)).bind("拆股并股", "", false, null);
        stockSplitList = (CommonInfoListView) findViewById(R.id.hk_stock_split_list_view);
        stockSplitLayout = (LinearLayout) findViewById(R.id.hk_stock_split_layout);
        // Title and content text both use size 13, the same as in the buyback and main-holder
        // sections.
        stockSplitList.setContentTextSize(13);
        stockSplitList.setTitleTextSize(13);
        splitTempCodeText = (TextView) findViewById(R.id.hk_stock_split_temporary_code);
        splitBothCodeText = (TextView) findViewById(R.id.hk_stock_split_both_code);
        splitOriginCodeText = (TextView) findViewById(R.id.hk_stock_split_origin_code);
        splitTempTimeText = (TextView) findViewById(R.id.hk_stock_split_temporary_time);
        splitBothTimeText = (TextView) findViewById(R.id.hk_stock_split_both_time);
        splitOriginTimeText = (TextView) findViewById(R.id.hk_stock_split_origin_time);
    }

    private void initBuyBackSection() {
        ((TabTitleView) findViewById(R.id.hk_buy_back_title)).bind("回购", "", false, null);
        buyBackList = (CommonInfoListView) findViewById(R.id.hk_buy_back_list_view);
        buyBackList.setContentTextSize(13);
        buyBackList.setTitleTextSize(13);
    }

    private void initMainShareholdersSection() {
        ((TabTitleView) findViewById(R.id.hk_main_shareholders_title)).bind("主要股东", "", false, null);
        mainShareholdersList = (CommonInfoListView) findViewById(R.id.hk_main_shareholders_list_view);
        mainShareholdersList.setContentTextSize(13);
        mainShareholdersList.setTitleTextSize(13);
    }

    private void loadShareHolderChange() {
        // The request passes 5 as its second argument, and one response object carries all four
        // sections. quote must be non-null here; readIntent leaves it null when the extra is
        // missing.
        StockModuleManager.getInstance().getBasicApi().getHkHolders(quote.symbol, 5,
                new HostBoundListener<HKF10ShareHolderChange>(this) {
                    @Override
                    public void onResponse(HKF10ShareHolderChange shareHolderChange) {
                        onChangeLoaded(shareHolderChange);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // On error the dialog closes and every section keeps its initial state.
                        dismissLoadingDialog();
                    }

                    public void onChangeLoaded(HKF10ShareHolderChange shareHolderChange) {
                        // A null response skips all the sections but still closes the dialog
                        // below.
                        if (shareHolderChange != null) {
                            // 股本变动
                            if (shareHolderChange.getShares() != null && shareHolderChange.getShares().size() > 0) {
                                List<HKF10ShareHolderChange.SharesBean> list = shareHolderChange.getShares();
                                // Only the first five share changes are shown; subList returns a
                                // view over the response list, not a copy. With seven entries,
                                // entries 0 to 4 are shown.
                                if (list.size() > 5) {
                                    List<HKF10ShareHolderChange.SharesBean> cutList = list.subList(0, 5);
                                    list = cutList;
                                }
                                shareChangeAdapter.setShares(list);
                                // Both branches switch the empty view and the share-change layout
                                // as a pair, so one is shown and the other hidden.
                                emptyView.setVisibility(View.GONE);
                                shareChangeLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                shareChangeLayout.setVisibility(View.GONE);
                            }
                            // 拆股并股
                            if (shareHolderChange.getSplits() != null && shareHolderChange.getSplits().size() > 0) {
                                stockSplitList.setData(toSplitRows(shareHolderChange.getSplits()));
                                stockSplitLayout.setVisibility(View.VISIBLE);

                                // The template gets one argument: the first split's temporary
                                // code, or "--" when it is null.
                                String tempFormat = String.format(ResourceUtil.getString(R.string.hk_share_holder_temp), shareHolderChange.getSplits().get(0).getTpastkcode() == null ? "--" : shareHolderChange.getSplits().get(0).getTpastkcode());
                                splitTempCodeText.setText(tempFormat);

                                String symbol = quote.symbol == null ? "--" : quote.symbol;
                                String code = shareHolderChange.getSplits().get(0).getTpastkcode() == null ? "--" : shareHolderChange.getSplits().get(0).getTpastkcode();
                                // This template gets the quote's symbol and the first split's
                                // temporary code, each defaulting to "--".
                                String formatOne = String.format(ResourceUtil.getString(R.string.hk_share_holder_format_one), symbol, code);
                                splitBothCodeText.setText(formatOne);

                                String formatTwo = String.format(ResourceUtil.getString(R.string.hk_share_holder_format_two), symbol);
                                splitOriginCodeText.setText(formatTwo);
                                // Each date is a millisecond value shown as yyyy-MM-dd, or "--"
                                // when null; all three dates come from the first split.
                                splitTempTimeText.setText(shareHolderChange.getSplits().get(0).getSdatetpatr() == null ? "--" : DateUtil.format(new Date(shareHolderChange.getSplits().get(0).getSdatetpatr()), "yyyy-MM-dd"));
                                splitBothTimeText.setText(shareHolderChange.getSplits().get(0).getSdateprltr() == null ? "--" : DateUtil.format(new Date(shareHolderChange.getSplits().get(0).getSdateprltr()), "yyyy-MM-dd"));
                                splitOriginTimeText.setText(shareHolderChange.getSplits().get(0).getEdateprltr() == null ? "--" : DateUtil.format(new Date(shareHolderChange.getSplits().get(0).getEdateprltr()), "yyyy-MM-dd"));
                            } else {
                                stockSplitLayout.setVisibility(View.GONE);
                            }
                            // 回购
                            if (shareHolderChange.getRepurchase() != null && shareHolderChange.getRepurchase().size() > 0) {
                                // Filled only when non-empty; unlike the two sections above, an
                                // empty list changes no visibility.
                                buyBackList.setData(toRepurchaseRows(shareHolderChange.getRepurchase()));
                            }
                            // 主要股东
                            if (shareHolderChange.getHolders() != null && shareHolderChange.getHolders().size() > 0) {
                                mainShareholdersList.setData(toHolderRows(shareHolderChange.getHolders()));
                            }

                        }
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Turns each split into a row of date, explanation and temporary code, in that order, with
     * "--" for any null field. The loop fills slots 0 to 2 of each four-slot row array.
     */
    private CharSequence[][] toSplitRows(List<HKF10ShareHolderChange.SplitsBean> list) {
        CharSequence[][] array = new CharSequence[list.size()][];
        for (int m = 0; m < list.size(); m++) {
            HKF10ShareHolderChange.SplitsBean shareChange = list.get(m);
            CharSequence[] sequences = new CharSequence[3 + 1];
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    sequences[i] = shareChange.getFrlsdateinfo() == null ? "--" : DateUtil.format(new Date(shareChange.getFrlsdateinfo()), "yyyy-MM-dd");
                } else if (i == 1) {
                    sequences[i] = shareChange.getExplain() == null ? "--" : shareChange.getExplain();
                } else if (i == 2) {
                    sequences[i] = shareChange.getTpastkcode() == null ? "--" : shareChange.getTpastkcode();
                }
            }
            array[m] = sequences;
        }
        return array;
    }

    /**
     * Each buyback becomes a row of date, share count and average, with the two numbers formatted
     * by formatNumber and "--" for any null field.
     */
    private CharSequence[][] toRepurchaseRows(List<HKF10ShareHolderChange.RepurchaseBean> list) {
        CharSequence[][] array = new CharSequence[list.size()][];
        for (int m = 0; m < list.size(); m++) {
            HKF10ShareHolderChange.RepurchaseBean shareChange = list.get(m);
            CharSequence[] sequences = new CharSequence[3 + 1];
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    sequences[i] = shareChange.getRpdate() == null ? "--" : DateUtil.format(new Date(shareChange.getRpdate()), "yyyy-MM-dd");
                } else if (i == 1) {
                    sequences[i] = shareChange.getNumrpdsh() == null ? "--" : TextFormatter.formatNumber(shareChange.getNumrpdsh());
                } else if (i == 2) {
                    sequences[i] = shareChange.getAvg() == null ? "--" : TextFormatter.formatNumber(shareChange.getAvg());
                }
            }
            array[m] = sequences;
        }
        return array;
    }

    /**
     * Each holder becomes a row of name, held count and percentage. The count goes through
     * formatNumber, the percentage through formatPercentZero with 2 decimals, and any null field
     * shows "--".
     */
    private CharSequence[][] toHolderRows(List<HKF10ShareHolderChange.HoldersBean> list) {
        CharSequence[][] array = new CharSequence[list.size()][];
        for (int m = 0; m < list.size(); m++) {
            HKF10ShareHolderChange.HoldersBean shareChange = list.get(m);
            CharSequence[] sequences = new CharSequence[3 + 1];
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    sequences[i] = shareChange.getShhname_ogdis() == null ? "--" : shareChange.getShhname_ogdis();
                } else if (i == 1) {
                    sequences[i] = shareChange.getNumrts() == null ? "--" : TextFormatter.formatNumber(shareChange.getNumrts());
                } else if (i == 2) {
                    sequences[i] = shareChange.getPctishg() == null ? "--" : TextFormatter.formatPercentZero(shareChange.getPctishg(), 2);
                }
            }
            array[m] = sequences;
        }
        return array;
    }
}
