/*
 * A routed page that shows two grids of market quotes, a main list and a sector list, each filled
 * by its own category request and laid out three cells to a row. The constructor builds the views
 * and loads both lists with errors reported. While the page is visible, a Handler message
 * re-requests both every 2 seconds with errors suppressed. Each loader unsubscribes its previous
 * subscriber before starting another, so an older response is not delivered to a replaced
 * subscriber. Tapping a cell routes by its fund code, passing the bundle's source when present,
 * and onRemoved stops the timer and both requests.
 */
package com.sollenex.fund.quoation.rank;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.StockMarketItemRsp;

import java.util.List;

import rx.Subscriber;

@DJRouteNode(desc = "行情中心", pageId = 116, path = "/quotes-center")
public class MarketCenterPage extends FunctionPage {

    protected LinearLayout mainContainer;
    protected LinearLayout sectorContainer;
    View rootView;
    String source;

    private Subscriber mainSubscriber;
    private Subscriber sectorSubscriber;
    // reloads both lists every 2 seconds while the page is visible
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one handled, and each run schedules the next, so
            // removeMessages(1) in invisible and onRemoved is what ends the loop.
            if (msg.what == 1) {
                Logger.log("REFRESH");
                loadMainMarket(false);
                loadSectorMarket(false);
                sendEmptyMessageDelayed(1, 2000);
            }
        }
    };

    public MarketCenterPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        initView();
        if (bundle != null) {
            // source is read once here and used only when a cell is tapped.
            source = bundle.getString("source");
        }
        // Passing true reports failures of the first load; the timed reloads pass false.
        loadMainMarket(true);
        loadSectorMarket(true);
    }

    void initView() {
        rootView = ViewInflater.inflate(R.layout.stock_market_layout, null);
        findViews(rootView);
    }

    void renderItems(LinearLayout root, List<StockMarketItemRsp> items) {
        root.removeAllViews();
        // The row count is n divided by 3, rounded up: 7 items give 2 with remainder 1, so 3 rows,
        // while null or an empty list gives 0 rows and an empty container.
        int n = items == null ? 0 : items.size();
        int lines;
        if (n % 3 > 0) {
            lines = n / 3 + 1;
        } else {
            lines = n / 3;
        }
        Logger.log("lines : " + lines);
        for (int i = 0; i < lines; i++) {
            LinearLayout line = new LinearLayout(getHostActivity());
            line.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // A divider follows every row but the last.
            if (i != lines - 1) {
                root.addView(createDivider());
            }
            for (int j = 0; j < 3; j++) {
                int index = i * 3 + j;
                // Slots past the end of the list get an INVISIBLE cell, which keeps its layout
                // space so the cells of the last row line up with the rows above.
                if (index >= n) {
                    View cell = ViewInflater.inflate(R.layout.stock_market_item, line, false);
                    cell.setVisibility(View.INVISIBLE);
                    line.addView(cell);
                } else {
                    StockMarketItemRsp item = items.get(index);
                    // item.current is parsed with Double.valueOf and shown with two decimals, and
                    // item.chg decides the color of the price, the change and the percentage.
                    View cell = ViewInflater.inflate(R.layout.stock_market_item, line, false);
                    ((TextView) cell.findViewById(R.id.name)).setText(item.name);
                    ((TextView) cell.findViewById(R.id.market)).setText(String.format("%.2f", Double.valueOf(item.current)));
                    ((TextView) cell.findViewById(R.id.market)).setTextColor(RateFormatUtils.getRateColorByText(item.chg));
                    ((TextView) cell.findViewById(R.id.value)).setText(FundStringUtil.formatChangeText(item.chg));
                    ((TextView) cell.findViewById(R.id.value)).setTextColor(RateFormatUtils.getRateColorByText(item.chg));
                    ((TextView) cell.findViewById(R.id.percentage)).setTextColor(RateFormatUtils.getRateColorByText(item.chg));
                    ((TextView) cell.findViewById(R.id.percentage)).setText(FundStringUtil.formatChangePercentText(item.percentage));
                    // Each listener captures its own item; with a source the router receives it
                    // too, otherwise the plain code route is used.
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!FundStringUtil.isEmpty(source)) {
                                FundRouter.routeByFundCode(mWindowController, item.fd_code, source);
                            } else {
                                FundRouter.routeFundCode(mWindowController, item.fd_code);
                            }
                        }
                    });
                    line.addView(cell);
                }
            }
        }
    }

    /**
     * A full-width line one preset line-size high, inset on the left by the item margin.
     */
    View createDivider() {
        View divider = new View(mWindowController.getHostActivity());
        divider.setBackgroundColor(ResourceUtil.getColor(R.color.line));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.line_size_1px));
        params.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.fund_item_margin);
        divider.setLayoutParams(params);
        return divider;
    }

    void loadMainMarket(final boolean showErrors) {
        // The previous request is unsubscribed so an older response cannot redraw the grid after a
        // newer one.
        if (null != mainSubscriber && !mainSubscriber.isUnsubscribed()) {
            mainSubscriber.unsubscribe();
        }
        mainSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                renderList((List<StockMarketItemRsp>) o);
            }

            @Override
            public void onRspError(int errno, String desc) {
                // With showErrors false, a failed refresh stays silent and the grid keeps its last
                // drawn items.
                if (showErrors) {
                    super.onRspError(errno, desc);
                }
            }

            @Override
            public void onHttpError(VolleyError error) {
                if (showErrors) {
                    super.onHttpError(error);
                }
            }

            public void renderList(List<StockMarketItemRsp> symbols) {
                renderItems(mainContainer, symbols);
            }
        };
        FundHttpManager.getInstance().getSnsApi().loadQuotesByCategory("zyzs", mainSubscriber);
    }

    void loadSectorMarket(final boolean showErrors) {
        if (null != sectorSubscriber && !sectorSubscriber.isUnsubscribed()) {
            sectorSubscriber.unsubscribe();
        }
        // Works like loadMainMarket, but fills sectorContainer from its own category and keeps its
        // own subscriber.
        sectorSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                renderList((List<StockMarketItemRsp>) o);
            }

            @Override
            public void onRspError(int errno, String desc) {
                if (showErrors) {
                    super.onRspError(errno, desc);
                }
            }

            @Override
            public void onHttpError(VolleyError error) {
                if (showErrors) {
                    super.onHttpError(error);
                }
            }

            public void renderList(List<StockMarketItemRsp> symbols) {
                renderItems(sectorContainer, symbols);
            }
        };
        FundHttpManager.getInstance().getSnsApi().loadQuotesByCategory("hyzs", sectorSubscriber);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("行情中心");
    }

    @Override
    public void visible() {
        super.visible();
        // Removing the pending message first leaves a single tick even when visible is called
        // repeatedly; the first reload comes 2 seconds after showing, since the constructor has
        // already loaded once.
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    public void invisible() {
        super.invisible();
        // Only the timer stops here; requests already sent are left to finish.
        refreshHandler.removeMessages(1);
    }

    @Override
    public void onRemoved() {
        // Stops the timer and cancels both subscribers before the base class cleanup runs.
        refreshHandler.removeMessages(1);
        if (null != mainSubscriber && !mainSubscriber.isUnsubscribed()) {
            mainSubscriber.unsubscribe();
        }
        if (null != sectorSubscriber && !sectorSubscriber.isUnsubscribed()) {
            sectorSubscriber.unsubscribe();
        }
        super.onRemoved();
    }

    @Override
    public View getView() {
        return rootView;
    }

    private void findViews(View view) {
        mainContainer = view.findViewById(R.id.main_container);
        sectorContainer = view.findViewById(R.id.sector_container);
    }
    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 116;
    }
}
