/*
 * Shows up to three lists of ETFs tied to the index on the current stock page, one list per market
 * (mainland, Hong Kong, US). requestIndexData fetches the ETF code lists for stockQuote.symbol.
 * parseIndexData then stores the codes per market and requests full quotes, which fill an adapter
 * and reveal its section. It then starts timers that refresh prices every five seconds through
 * updateAdapters. Which on-screen slot a market takes depends on whether the current index is
 * mainland, Hong Kong or US, and visibility callbacks cancel and restart the timers.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.model.DelayModel;
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager;
import com.sollenex.android.stockmodule.stockdetail.adapter.StockDetailETFAdapter;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class EtfPage extends StockDetailBasePage {

    /**
     * Key
     */
    private final String cnIndexKey = "cn_index";
    private final String usIndexKey = "us_index";
    private final String hkIndexKey = "hk_index";
    /**
     * Title
     */
    private final String cnTitle = "沪深ETF";
    private final String hkTitle = "港股ETF";
    private final String usTitle = "美股ETF";
    /**
     * ObjectAnimator
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Subscription
     */
    private Subscription cnSubscription, hkSubscription, usSubscription;
    /**
     * Set while the page is hidden; parseIndexData checks it so an index response arriving after
     * onInvisible does not start the periodic timers.
     */
    private boolean pageHidden;
    /**
     * ETF codes per market from the latest index response; each stays null until its market's
     * array arrives, and is read at every timer tick and, for hkCodes, by the refresh buttons.
     */
    private List<String> hkCodes, cnCodes, usCodes;

    private NestedScrollView scrollView;

    private View etfView;

    private View contentContainer;

    private LinearLayout emptyView;

    /**
     * Three slots, each pairing listViewN with adapterN, rootLayoutN, titleViewN and
     * refreshLayoutN; which market a slot shows is decided in requestQuotes and updateAdapters.
     */
    private RecyclerView listView1, listView2, listView3;
    private StockDetailETFAdapter adapter1, adapter2, adapter3;

    private ImageView refreshButton1, refreshButton2, refreshButton3;
    private TextView titleView1, titleView2, titleView3;

    private LinearLayout rootLayout1, rootLayout2, rootLayout3;

    private RelativeLayout refreshLayout1, refreshLayout2, refreshLayout3;

    /**
     * 创建新实例
     */
    public static EtfPage newInstance(StockQuote stockQuote, TabTitle tabTitle) {
        EtfPage fragment = new EtfPage();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putString("title", tabTitle.value);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void loadContent() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void initView() {
        // Starts the first index request; onFirstVisible sends the same request again, so
        // parseIndexData can run more than once and copes by cancelling old timers first.
        requestIndexData();
    }

    @Override
    public void onFirstVisible() {
        // Clears the hidden flag before requesting, so the response is allowed to start the
        // periodic timers.
        pageHidden = false;
        requestIndexData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_etf_view;
    }

    @Override
    public void loadData() {
        // The response handlers write into these views, so they rely on this lookup having already
        // run.
        scrollView = (NestedScrollView) findView(R.id.nested_scroll_view);
        etfView = findView(R.id.stock_detail_etf);
        contentContainer = findView(R.id.content_container);
        emptyView = (LinearLayout) findView(R.id.empty_view_for_all);
        initRefreshViews();
        initListViews();
    }

    /**
     * Each refresh button is looked up inside its own refresh layout. Tapping any of the three
     * spins that button and re-fetches quotes for hkCodes only. The results go through
     * updateAdapters with hkIndexKey, so they land in whichever slot holds the Hong Kong market.
     */
    private void initRefreshViews() {
        refreshLayout1 = (RelativeLayout) findView(R.id.hk_refresh1);
        refreshLayout2 = (RelativeLayout) findView(R.id.hk_refresh2);
        refreshLayout3 = (RelativeLayout) findView(R.id.hk_refresh3);

        rootLayout1 = (LinearLayout) findView(R.id.root1);
        rootLayout2 = (LinearLayout) findView(R.id.root2);
        rootLayout3 = (LinearLayout) findView(R.id.root3);

        titleView1 = (TextView) findView(R.id.title1);
        titleView2 = (TextView) findView(R.id.title2);
        titleView3 = (TextView) findView(R.id.title3);

        refreshButton1 = refreshLayout1.findViewById(R.id.refresh_btn1);
        refreshButton2 = refreshLayout2.findViewById(R.id.refresh_btn2);
        refreshButton3 = refreshLayout3.findViewById(R.id.refresh_btn3);

        refreshButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRotation(refreshButton1);
                requestHkQuotes();
            }
        });
        refreshButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRotation(refreshButton2);
                requestHkQuotes();
            }
        });
        refreshButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRotation(refreshButton3);
                requestHkQuotes();
            }
        });
    }

    /**
     * Does nothing while hkCodes is null or empty, that is, before an index response containing an
     * HK array. Codes are joined into one comma-separated string, so ["A","B"] becomes "A,B".
     * Failures are only logged, and the list keeps its last prices.
     */
    private void requestHkQuotes() {
        if (hkCodes != null && hkCodes.size() > 0)
            StockModuleManager.getInstance().getBasicApi().getQuotesBySession(TextFormatter.join(hkCodes, ","), false, 2,
                    new HostBoundListener<ArrayList<QuoteSnapshot>>(this) {
                        @Override
                        public void onResponse(ArrayList<QuoteSnapshot> response) {
                            handleQuotes(response);
                        }

                        public void handleQuotes(ArrayList<QuoteSnapshot> response) {
                            updateAdapters(response, hkIndexKey);
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException ex) {
                            LogManager.instance.error(ex);
                        }
                    });
    }

    /**
     * All three lists are set up the same way: vertical, with nested scrolling off so the outer
     * NestedScrollView does all the scrolling, fixed size and not focusable. Each list gets its
     * own layout manager.
     */
    private void initListViews() {
        // init listview1
        listView1 = (RecyclerView) findView(R.id.listview1);
        adapter1 = new StockDetailETFAdapter(getContext());
        CommonLinearLayoutManager linearLayoutManager = new CommonLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView1.setNestedScrollingEnabled(false);
        listView1.setHasFixedSize(true);
        listView1.setFocusable(false);
        listView1.setLayoutManager(linearLayoutManager);
        listView1.setAdapter(adapter1);

        // init listview2
        listView2 = (RecyclerView) findView(R.id.listview2);
        adapter2 = new StockDetailETFAdapter(getContext());
        CommonLinearLayoutManager linearLayoutManager2 = new CommonLinearLayoutManager (getContext());
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        listView2.setNestedScrollingEnabled(false);
        listView2.setHasFixedSize(true);
        listView2.setFocusable(false);
        listView2.setLayoutManager(linearLayoutManager2);
        listView2.setAdapter(adapter2);
        // init listview3
        listView3 = (RecyclerView) findView(R.id.listview3);
        adapter3 = new StockDetailETFAdapter(getContext());
        CommonLinearLayoutManager linearLayoutManager3 = new CommonLinearLayoutManager(getContext());
        linearLayoutManager3.setOrientation(LinearLayoutManager.VERTICAL);
        listView3.setNestedScrollingEnabled(false);
        listView3.setHasFixedSize(true);
        listView3.setFocusable(false);
        listView3.setLayoutManager(linearLayoutManager3);
        listView3.setAdapter(adapter3);
    }

    /**
     * Fetches the per-market ETF code lists for the current symbol. A failed request shows the
     * empty view in place of the content, as does a data object that is missing or serializes to
     * "{}". Otherwise parsing runs first and the content is revealed afterwards.
     */
    private void requestIndexData() {
        StockModuleManager.getInstance().getBasicApi().getEtfIndex(stockQuote.symbol,
                new HostBoundListener<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject response) {
                        handleIndexResponse(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException ex) {
                        toggleEmptyView(true);
                    }

                    public void handleIndexResponse(JsonObject response) {
                        JsonObject data = response.getAsJsonObject("data");
                        if (data == null || TextUtils.equals("{}", data.toString())) {
                            toggleEmptyView(true);
                        } else {
                            parseIndexData(data);
                            toggleEmptyView(false);
                        }
                    }
                });
    }

    /**
     * Each market whose array is present gets its codes stored and a full quote request sent. An
     * absent array leaves that market's earlier codes, and its section, untouched.
     */
    private void parseIndexData(JsonObject data) {
        JsonArray allHkCodes = data.getAsJsonArray("HK");
        JsonArray allCnCodes = data.getAsJsonArray("CN");
        JsonArray allUsCodes = data.getAsJsonArray("US");

        if (allHkCodes != null && allHkCodes.toString() != "") {
            hkCodes = JsonFieldReader.toStringList(allHkCodes);
            requestQuotes(hkCodes, hkIndexKey);
        }
        if (allCnCodes != null && allCnCodes.toString() != "") {
            cnCodes = JsonFieldReader.toStringList(allCnCodes);
            requestQuotes(cnCodes, cnIndexKey);
        }
        if (allUsCodes != null && allUsCodes.toString() != "") {
            usCodes = JsonFieldReader.toStringList(allUsCodes);
            requestQuotes(usCodes, usIndexKey);
        }
        // Cancelling first matters because both initView and onFirstVisible request the index;
        // without it each response would add another set of timers. Timers are then started only
        // while the page is visible.
        cancelSubscriptions();
        if (!pageHidden) {
            startPeriodicRefresh();
        }
    }

    /**
     * Schedules one periodic request per market that has codes, first after 5 seconds and then
     * every 5 seconds, on the io worker. Results reach updateAdapters, which passes snapshots to
     * each adapter's updateQuotes rather than replacing its data. The Hong Kong timer starts only
     * for real-time users. The subscription fields are overwritten without unsubscribing, so
     * callers cancel existing timers first.
     */
    public void startPeriodicRefresh() {
        if (UserPrivilegeManager.getInstance().isRealtime()) {
            if (hkCodes != null && hkCodes.size() > 0)
                hkSubscription = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
                    @Override
                    public void call() {
                        // hkCodes is read at each tick, not captured when scheduling, so codes
                        // replaced by a later index response are picked up by a running timer.
                        StockModuleManager.getInstance().getBasicApi().getQuotesBySession(TextFormatter.join(hkCodes, ","), false,
                                2, new HostBoundListener<ArrayList<QuoteSnapshot>>(EtfPage.this) {
                                    @Override
                                    public void onResponse(ArrayList<QuoteSnapshot> response) {
                                        handleQuotes(response);
                                    }

                                    public void handleQuotes(ArrayList<QuoteSnapshot> response) {
                                        updateAdapters(response, hkIndexKey);
                                    }

                                    @Override
                                    public void onErrorResponse(SNBFClientException ex) {
                                        LogManager.instance.error(ex);
                                    }
                                });
                    }
                }, 5, 5, TimeUnit.SECONDS);
        }
        // Unlike the Hong Kong timer, the mainland and US timers do not depend on the real-time
        // privilege.
        if (cnCodes != null && cnCodes.size() > 0)
            cnSubscription = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
                @Override
                public void call() {
                    StockModuleManager.getInstance().getBasicApi().getQuotesBySession(TextFormatter.join(cnCodes, ","), false, 2,
                            new HostBoundListener<ArrayList<QuoteSnapshot>>(EtfPage.this) {
                                @Override
                                public void onResponse(ArrayList<QuoteSnapshot> response) {
                                    handleQuotes(response);
                                }

                                public void handleQuotes(ArrayList<QuoteSnapshot> response) {
                                    updateAdapters(response, cnIndexKey);
                                }

                                @Override
                                public void onErrorResponse(SNBFClientException ex) {
                                    LogManager.instance.error(ex);
                                }
                            });
                }
            }, 5, 5, TimeUnit.SECONDS);

        if (usCodes != null && usCodes.size() > 0)
            usSubscription = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
                @Override
                public void call() {
                    StockModuleManager.getInstance().getBasicApi().getQuotesBySession(TextFormatter.join(usCodes, ","), false, 2,
                            new HostBoundListener<ArrayList<QuoteSnapshot>>(EtfPage.this) {
                                @Override
                                public void onResponse(ArrayList<QuoteSnapshot> response) {
                                    handleQuotes(response);
                                }

                                public void handleQuotes(ArrayList<QuoteSnapshot> response) {
                                    updateAdapters(response, usIndexKey);
                                }

                                @Override
                                public void onErrorResponse(SNBFClientException ex) {
                                    LogManager.instance.error(ex);
                                }
                            });
                }
            }, 5, 5, TimeUnit.SECONDS);

    }

    /**
     * Fetches full quotes for one market and routes them to a slot chosen by the current index
     * type and the market key, matched by reference, so callers pass one of the three key fields.
     * For a mainland index the mapping is mainland to slot 1, HK to 2 and US to 3. For an HK index
     * it is US to 1, HK to 2 and mainland to 3. For a US index it is HK to 1, US to 2 and mainland
     * to 3. Filling a slot sets its data, shows its root layout and sets its title.
     */
    private void requestQuotes(List<String> codes, final String key) {
        StockModuleManager.getInstance().getBasicApi().getStockQuotes(TextFormatter.join(codes, ","), (DelayModel) null,
                new HostBoundListener<List<StockQuote>>(this) {
                    @Override
                    public void onResponse(List<StockQuote> response) {
                        handleStockQuotes(response);
                    }

                    public void handleStockQuotes(List<StockQuote> response) {
                        Log.i("StockDetailETFPage", "requestStockQuoteList onResponse:" + response.toString());
                        // If the current quote is none of the three index types, the response is
                        // dropped and no slot is shown.
                        if (StockUtils.isCnIndex(stockQuote.type)) { //沪深指数
                            if (key == cnIndexKey) {
                                adapter1.setData(response, stockQuote);
                                adapter1.notifyDataSetChanged();
                                rootLayout1.setVisibility(View.VISIBLE);
                                titleView1.setText(cnTitle);
                            } else if (key == hkIndexKey) {
                                adapter2.setData(response, stockQuote);
                                adapter2.notifyDataSetChanged();
                                rootLayout2.setVisibility(View.VISIBLE);
                                // Only the slot holding the Hong Kong market toggles its refresh
                                // button, through updateRefreshVisibility.
                                updateRefreshVisibility(refreshLayout2);
                                titleView2.setText(hkTitle);
                            } else if (key == usIndexKey) {
                                adapter3.setData(response, stockQuote);
                                adapter3.notifyDataSetChanged();
                                rootLayout3.setVisibility(View.VISIBLE);
                                titleView3.setText(usTitle);
                            }
                        } else if (StockUtils.isHkIndex(stockQuote.type)) { // 港股指数
                            if (key == cnIndexKey) {
                                adapter3.setData(response, stockQuote);
                                adapter3.notifyDataSetChanged();
                                rootLayout3.setVisibility(View.VISIBLE);
                                titleView3.setText(cnTitle);
                            } else if (key == hkIndexKey) {
                                adapter2.setData(response, stockQuote);
                                adapter2.notifyDataSetChanged();
                                rootLayout2.setVisibility(View.VISIBLE);
                                updateRefreshVisibility(refreshLayout2);
                                titleView2.setText(hkTitle);
                            } else if (key == usIndexKey) {
                                adapter1.setData(response, stockQuote);
                                adapter1.notifyDataSetChanged();
                                rootLayout1.setVisibility(View.VISIBLE);
                                titleView1.setText(usTitle);
                            }
                        } else if (StockUtils.isUsIndex(stockQuote.type)) { // 美股指数
                            if (key == cnIndexKey) {
                                rootLayout3.setVisibility(View.VISIBLE);
                                titleView3.setText(cnTitle);
                                adapter3.setData(response, stockQuote);
                                adapter3.notifyDataSetChanged();
                            } else if (key == hkIndexKey) {
                                rootLayout1.setVisibility(View.VISIBLE);
                                updateRefreshVisibility(refreshLayout1);
                                titleView1.setText(hkTitle);
                                adapter1.setData(response, stockQuote);
                                adapter1.notifyDataSetChanged();
                            } else if (key == usIndexKey) {
                                rootLayout2.setVisibility(View.VISIBLE);
                                titleView2.setText(usTitle);
                                adapter2.setData(response, stockQuote);
                                adapter2.notifyDataSetChanged();
                            }
                        }
                    }


                    // Failures are ignored, so this call neither reveals the market's slot nor
                    // sets its title.
                    @Override
                    public void onErrorResponse(SNBFClientException ex) {

                    }
                });
    }

    /**
     * The manual refresh button appears only for users without real-time quotes, who get no Hong
     * Kong timer in startPeriodicRefresh; real-time users rely on that timer instead.
     */
    private void updateRefreshVisibility(View refreshView) {
        if (!UserPrivilegeManager.getInstance().isRealtime()) {
            refreshView.setVisibility(View.VISIBLE);
        } else {
            refreshView.setVisibility(View.GONE);
        }
    }

    /**
     * Repeats the slot mapping of requestQuotes, so periodic and manual refreshes reach the
     * adapter that received the market's first quotes. If the two mappings differ, prices update
     * in the wrong list. Keys are compared by reference here too.
     */
    private void updateAdapters(ArrayList<QuoteSnapshot> response, String key) {
        if (StockUtils.isCnIndex(stockQuote.type)) { //沪深指数
            if (key == cnIndexKey) {
                adapter1.updateQuotes(response);
                adapter1.notifyDataSetChanged();
            } else if (key == hkIndexKey) {
                adapter2.updateQuotes(response);
                adapter2.notifyDataSetChanged();
            } else if (key == usIndexKey) {
                adapter3.updateQuotes(response);
                adapter3.notifyDataSetChanged();
            }
        } else if (StockUtils.isHkIndex(stockQuote.type)) { // 港股指数
            if (key == cnIndexKey) {
                adapter3.updateQuotes(response);
                adapter3.notifyDataSetChanged();
            } else if (key == hkIndexKey) {
                adapter2.updateQuotes(response);
                adapter2.notifyDataSetChanged();
            } else if (key == usIndexKey) {
                adapter1.updateQuotes(response);
                adapter1.notifyDataSetChanged();
            }
        } else if (StockUtils.isUsIndex(stockQuote.type)) { // 美股指数
            if (key == cnIndexKey) {
                adapter3.updateQuotes(response);
                adapter3.notifyDataSetChanged();
            } else if (key == hkIndexKey) {
                adapter1.updateQuotes(response);
                adapter1.notifyDataSetChanged();
            } else if (key == usIndexKey) {
                adapter2.updateQuotes(response);
                adapter2.notifyDataSetChanged();
            }
        }
    }

    /**
     * The animator is built on the first call for that call's view, turning it from 0 to 360
     * degrees over 1.5 seconds. Later calls reuse it and start it again.
     */
    private void startRotation(ImageView imageView) {
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(imageView,
                    "rotation", 0f, 360f);
            rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotationAnimator.setDuration(1500L);
        }
        rotationAnimator.start();
    }

    /**
     * Exactly one of the content container and the empty view is visible after each call.
     */
    private void toggleEmptyView(boolean isEmpty) {
        contentContainer.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Unsubscribes each timer created so far; the fields are not cleared, so later calls
     * unsubscribe the same objects again.
     */
    public void cancelSubscriptions() {
        if (cnSubscription != null) cnSubscription.unsubscribe();
        if (usSubscription != null) usSubscription.unsubscribe();
        if (hkSubscription != null) hkSubscription.unsubscribe();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Marks the page hidden before cancelling, so an index response arriving afterwards does
        // not restart the timers.
        pageHidden = true;
        cancelSubscriptions();
    }

    @Override
    public void onShownAgain() {
        super.onShownAgain();
        // Restarts the timers with the codes already known, without a new index request;
        // cancelling first avoids a second timer per market if one is still running.
        pageHidden = false;
        cancelSubscriptions();
        startPeriodicRefresh();
    }
}
