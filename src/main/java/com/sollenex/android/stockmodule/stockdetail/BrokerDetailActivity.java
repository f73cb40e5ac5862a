/*
 * Shows the buy and sell broker queues of one stock in two columns of pre-inflated rows. The stock
 * arrives in the launch intent; while the screen is resumed a HeartbeatController polls with
 * request params built from it, using a message channel obtained by binding the service from
 * AppRouter's launch intent. Updates arrive as sticky BrokerPair events on the main thread, are
 * kept only when their label matches the stock symbol, and are written into the existing rows in
 * place. Rows must be created in initViews before any fill runs; an event handled earlier only
 * updates the broker lists.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.view.broker.BrokerDataManager;
import com.sollenex.android.stockchart.view.broker.BrokerNameMapping;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.PankouLoader;
import com.sollenex.temp.stock.PankouRequestParams;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockTradeBroker;
import com.sollenex.temp.stock.tradedata.BrokerPair;
import com.sollenex.util.StockUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrokerDetailActivity extends StockModuleBaseActivity {

    /**
     * Hold the 40 rows built by createRows; fills rebind rows by index and never add or remove
     * views.
     */
    private ViewGroup buyContainer;
    private ViewGroup sellContainer;
    /**
     * Set from the binder payload only when it is a MessageChannel, and cleared on disconnect.
     */
    private MessageChannel tradeService;
    /**
     * Result of bindService, so onDestroy unbinds only a successful bind.
     */
    private boolean serviceBound;


    /**
     * Latest lists taken from a BrokerPair event and read by the fill methods.
     */
    private List<StockTradeBroker> sellBrokers;
    private List<StockTradeBroker> buyBrokers;

    private StockQuote stockQuote;


    /**
     * Tinted indicator backgrounds; createRows sets one shared instance on all numbered rows of
     * each side.
     */
    private Drawable buyIndicator;
    private Drawable sellIndicator;

    /**
     * Started in onResume and stopped in onPause; it receives the channel from the service
     * connection.
     */
    private HeartbeatController brokerUpdater = new HeartbeatController(new PankouLoader(2000L));

    /**
     * Rows per side and the row cap in the fill loops; the first half of the rows get numbered
     * indicators.
     */
    private final int maxRows = 40;

    /**
     * On connect, the binder's payload is checked and handed to the updater; if it is not a
     * MessageChannel, tradeService keeps its previous value. On disconnect both the field and the
     * updater's connection are cleared.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Object obj = ((PayloadBinder) service).getPayload();
            if (obj instanceof MessageChannel) {
                tradeService = (MessageChannel) obj;
                if (tradeService != null) {
                    tradeService.close();

                }
            }
            brokerUpdater.bindConnection(tradeService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            tradeService=null;
            brokerUpdater.bindConnection(null);

        }
    };

    /**
     * Stores the quote under the key onCreate reads back.
     */
    public static void start(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, BrokerDetailActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broker_detail);
        // The layout supplies its own bar with a back button and title.
        getSupportActionBar().hide();
        // Get the stock from the intent
        Intent intent = getIntent();

        // stockQuote stays null without the extra; the title then omits the name and startUpdates
        // does nothing.
        if (intent != null && intent.hasExtra("extra_stock")) {
            stockQuote = intent.getParcelableExtra("extra_stock");
        }

        // Registering an already registered subscriber makes EventBus throw. A pending sticky
        // BrokerPair is delivered during this call, before initViews creates the containers, so
        // that delivery only stores the lists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Binds only when a launch intent exists. onDestroy unbinds whenever the bind succeeded.
        if(AppRouter.getLaunchIntent()!=null) {
            serviceBound = bindService(AppRouter.getLaunchIntent(), connection, Context.BIND_AUTO_CREATE); //连接service
        }

        initViews();

    }


    private void initViews() {
        buyContainer = (ViewGroup) findViewById(R.id.buy_broker_container);
        sellContainer = (ViewGroup) findViewById(R.id.sell_broker_container);

        ((ImageView) findViewById(R.id.action_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView nameTv = (TextView) findViewById(R.id.action_bar_broker_name);
        if (stockQuote != null) {
            nameTv.setText(stockQuote.name + "-经纪商队列");
        } else {
            nameTv.setText("经纪商队列");
        }
        // Builds all rows once; later updates only rebind them.
        createRows(maxRows, 0);
    }

    /**
     * Inflates rows pairs for both sides. Example with rows 40 and startIndex 0: rows 0 to 19 show
     * levels "1" to "20" on tinted indicators, and rows 20 to 39 have every text cleared.
     */
    private void createRows(int rows, int startIndex) {

        LayoutInflater inflater = LayoutInflater.from(this);
        buyIndicator = getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
        sellIndicator = getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);

        buyIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtil.getThemeColor(R.attr.attr_pankou_bar_blue, (Context) this), PorterDuff.Mode.SRC_ATOP));
        sellIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtil.getThemeColor(R.attr.attr_color_gold, (Context) this), PorterDuff.Mode.SRC_ATOP));

        for (int i = 0; i < rows; i++) {
            View buyView = inflater.inflate(R.layout.broker_item, buyContainer, false);
            View sellView = inflater.inflate(R.layout.broker_item, sellContainer, false);

            if (i < maxRows / 2) {
                String indexString = String.valueOf(i + startIndex + 1);
                TextView buyIndicatorTv = (TextView) buyView.findViewById(R.id.broker_level);
                TextView sellIndicatorTv = (TextView) sellView.findViewById(R.id.broker_level);

                buyIndicatorTv.setText(indexString);
                sellIndicatorTv.setText(indexString);

                buyIndicatorTv.setBackgroundDrawable(buyIndicator);
                sellIndicatorTv.setBackgroundDrawable(sellIndicator);
            }
            if (i >= maxRows / 2) {
                TextView tv = (TextView) buyView.findViewById(R.id.broker_level);
                tv.setText("");

                tv = (TextView) buyView.findViewById(R.id.broker_code);
                tv.setText("");

                tv = (TextView) buyView.findViewById(R.id.broker_name);
                tv.setText("");

                tv = (TextView) sellView.findViewById(R.id.broker_level);
                tv.setText("");

                tv = (TextView) sellView.findViewById(R.id.broker_code);
                tv.setText("");

                tv = (TextView) sellView.findViewById(R.id.broker_name);
                tv.setText("");
            }
            buyContainer.addView(buyView);
            sellContainer.addView(sellView);
        }
    }

    /**
     * Each broker expands to one row per trade item: the first row shows the level with an
     * indicator, the following rows show only the code. A broker without items takes one row with
     * code "--". Example: level 1 with items a and b, then level 2 with none, fills rows 0 to 2 as
     * 1/a, -/b, 2/--. Rows past the data keep their earlier content.
     */
    private void fillSellBrokers() {

        if (sellBrokers == null || sellBrokers.size() <= 0) {
            return;
        }

        for (int index = 0, row = 0; index < sellBrokers.size() && row < maxRows; index++) {
            StockTradeBroker broker = sellBrokers.get(index);
            List<StockTradeBroker.TradeItem> items = broker.getTradeItems();
            if (items != null && items.size() > 0) {
                for (int c = 0; c < items.size(); c++) {
                    // The child-count check keeps row within the inflated rows, since the inner
                    // loop itself has no row cap.
                    if (sellContainer.getChildCount() > row) {
                        if (c == 0) {
                            bindBrokerRow(sellContainer.getChildAt(row), broker.getLevel(),
                                    items.get(c).getCode(), true, false);
                        } else {
                            bindBrokerRow(sellContainer.getChildAt(row), broker.getLevel(),
                                    items.get(c).getCode(), false, false);
                        }
                        row++;
                    }
                }
            } else {
                if (sellContainer.getChildCount() > row) {
                    bindBrokerRow(sellContainer.getChildAt(row), broker.getLevel(), "--", true, false);
                    row++;
                }
            }
        }
    }

    /**
     * Same expansion as fillSellBrokers, writing into the buy column with the buy-coloured
     * indicator.
     */
    private void fillBuyBrokers() {

        if (buyBrokers == null || buyBrokers.size() <= 0) {
            return;
        }

        for (int index = 0, row = 0; index < buyBrokers.size() && row < maxRows; index++) {
            StockTradeBroker broker = buyBrokers.get(index);
            List<StockTradeBroker.TradeItem> items = broker.getTradeItems();
            if (items != null && items.size() > 0) {
                for (int c = 0; c < items.size(); c++) {
                    if (buyContainer.getChildCount() > row) {
                        if (c == 0) {
                            bindBrokerRow(buyContainer.getChildAt(row), broker.getLevel(),
                                    items.get(c).getCode(), true, true);
                        } else {
                            bindBrokerRow(buyContainer.getChildAt(row), broker.getLevel(),
                                    items.get(c).getCode(), false, true);
                        }
                        row++;
                    }
                }
            } else {
                if (sellContainer.getChildCount() > row) {
                    bindBrokerRow(buyContainer.getChildAt(row), broker.getLevel(), "--", true, true);
                    row++;
                }
            }
        }
    }

    /**
     * Writes one row: the name comes from the broker code via BrokerNameMapping and falls back to
     * "--" when empty. A null code shows as "--", but the name lookup runs before that
     * substitution with the raw value.
     */
    private void bindBrokerRow(View container, int index, String id, boolean hasIndicator, boolean isBuy) {
        if (container == null) {
            return;
        }

        String name = (String) BrokerNameMapping.getInstance().getCodeNameMap().get(id);

        if (TextUtils.isEmpty(name)) {
            name = "--";
        }

        if (id == null) {
            id = "--";
        }

        String indexString = "";
        if (hasIndicator) {
            indexString = String.valueOf(index);
        }
        TextView buyIndicatorTv = (TextView) container.findViewById(R.id.broker_level);
        // Rows that start a broker get a freshly tinted indicator; continuation rows lose both the
        // background and the level text.
        if (hasIndicator) {
            buyIndicatorTv.setText(indexString);
            if (isBuy) {
                Drawable buyIndicator = getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
                buyIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtil.getThemeColor(R.attr.attr_pankou_bar_blue, (Context) this), PorterDuff.Mode.SRC_ATOP));
                buyIndicatorTv.setBackgroundDrawable(buyIndicator);
            } else {
                Drawable sellIndicator = getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
                sellIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtil.getThemeColor(R.attr.attr_color_gold, (Context) this), PorterDuff.Mode.SRC_ATOP));
                buyIndicatorTv.setBackgroundDrawable(sellIndicator);
            }
        } else {
            buyIndicatorTv.setBackgroundDrawable(null);
            buyIndicatorTv.setText(indexString);
        }
        ((TextView) container.findViewById(R.id.broker_code)).setText(id);
        ((TextView) container.findViewById(R.id.broker_name)).setText(name);
    }

    /**
     * Ignores events with both lists null and events for another symbol; a matching event is
     * removed from EventBus's sticky store so it is not redelivered. Unselected events pass the
     * first entry of each list through BrokerDataManager, and the lists it returns are shown,
     * while selected events are shown as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateBrokerList(BrokerPair brokerPair) {

        if (brokerPair.brokers == null && brokerPair.otherBrokers == null) {
            return;
        }
        if (stockQuote != null && TextUtils.equals(stockQuote.symbol, brokerPair.label)) {
            EventBus.getDefault().removeStickyEvent(brokerPair);
        } else {
            return;
        }

        if (!brokerPair.selected) {
            if (brokerPair.brokers != null && brokerPair.brokers.size() > 0) {
                buyBrokers = BrokerDataManager.getInstance().updateBuyBroker(
                        brokerPair.brokers.get(0));
            }
            if (brokerPair.otherBrokers != null && brokerPair.otherBrokers.size() > 0) {
                sellBrokers = BrokerDataManager.getInstance().updateSellBroker(
                        brokerPair.otherBrokers.get(0));
            }
        } else {
            buyBrokers = brokerPair.brokers;
            sellBrokers = brokerPair.otherBrokers;
        }

        // Events handled before the rows exist keep the lists and skip drawing.
        if (buyContainer == null || sellContainer == null) {
            return;
        }

        if (!brokerPair.selected) {

            // Unselected updates within 100 ms of the last accepted one are not drawn, though the
            // lists above are already updated, so the next accepted event shows them.
            if (isFastDoubleClick()) {
                return;
            }

            // An unselected event redraws only one side: buy when it carries buy data, otherwise
            // sell.
            if (brokerPair.brokers != null && brokerPair.brokers.size() > 0) {
                fillBuyBrokers();
            } else if (brokerPair.otherBrokers != null && brokerPair.otherBrokers.size() > 0) {
                fillSellBrokers();
            }
        } else {
            fillBuyBrokers();
            fillSellBrokers();
        }

    }

    /**
     * Sets the request params first so the updater has them when it starts; stock types flagged by
     * StockUtils use the default interval, the others an explicit interval of 200.
     */
    private void startUpdates() {
        if (stockQuote == null) {
            return;
        }
        requestBrokerData();
        if (StockUtils.useDefaultInterval(stockQuote.type)) {
            brokerUpdater.start();
        } else {
            brokerUpdater.startWithInterval(200L);
        }
    }

    private void requestBrokerData() {
        // Params combine the current stock with the value 5.
        PankouRequestParams params = new PankouRequestParams(stockQuote, 5);
        brokerUpdater.setParams(params);
    }

    private void stopUpdates() {
        brokerUpdater.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        startUpdates();
    }

    /**
     * Polling runs only between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The service is unbound whenever the bind succeeded.
        if(serviceBound){

            // Clearing the flag before unbinding keeps a second unbind from running.
            serviceBound = false;
            unbindService(connection);

        }

    }

    /**
     * Static, so the 100 ms window is shared by every instance of this activity.
     */
    private static long lastClickTime = 0L;

    // Returns true when called again within 100 ms of the last accepted call.
    public static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // A zero or negative gap, from a repeated time or a clock moved back, counts as not fast
        // and resets the timestamp.
        if(0 < timeD && timeD < 100) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

}
