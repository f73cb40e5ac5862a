/*
 * Shows a stock's buy and sell broker queues as two columns of rows that are inflated once and
 * then rebound. The quote comes from an intent extra. While the activity is resumed, a
 * QuoteQuerier runs a MinuteRequest for it, and the bound MessageService is handed to the querier
 * when the connection comes up. Broker lists arrive as sticky BrokerUpdateEvents on the main
 * thread; each accepted event replaces the stored buy and/or sell lists. The matching rows are
 * rewritten only when both containers exist.
 */
package com.sollenex.android.stock;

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

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.querier.QuoteQuerier;
import com.sollenex.android.base.querier.strategy.DebounceThrottle;
import com.sollenex.android.base.querier.request.MinuteRequest;
import com.sollenex.android.base.util.MarketUtils;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.message.client.MessageBinder;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.helper.BrokerListConverter;
import com.sollenex.android.stock.helper.BrokerNameCache;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.event.BrokerUpdateEvent;
import com.sollenex.android.stockchart.model.StockTradeBroker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrokerDetailActivity extends BaseActivity{

	private ServiceConnection serviceConnection;
	private MessageService messageService;
	private StockQuote quote;
	/**
	 * Built with a 2000 ms DebounceThrottle; its request is set by requestBrokerData and its
	 * message service by the service connection.
	 */
	private QuoteQuerier quoteQuerier = new QuoteQuerier(new DebounceThrottle(2000L));
	private BrokerNameCache brokerNameCache = new BrokerNameCache();
	private ViewGroup sellContainer;
	private ViewGroup buyContainer;
	private Drawable buyIndicator;
	private Drawable sellIndicator;
	/**
	 * Level lists as last received; a partial update replaces only the side it carries, so the
	 * other side keeps its earlier list.
	 */
	private List<StockTradeBroker> sellBrokers; 
	private List<StockTradeBroker> buyBrokers;
	/**
	 * Number of rows inflated per column, also the bound checked between levels while filling.
	 */
	private final int maxRows = 40;
	/**
	 * Static, so the 100 ms window in onRefreshRequested is shared by every instance of this
	 * activity.
	 */
	private static long lastClickTime; 
	
	public static void start(Context context, StockQuote quote){
		Intent intent = new Intent(context, BrokerDetailActivity.class);
		// The quote travels as a Parcelable under "extra_stock", the key onCreate reads back.
		intent.putExtra("extra_stock", quote);
		context.startActivity(intent);
	}
	
	public BrokerDetailActivity() {
		// Created in the constructor so the same connection object is passed to both bindService
		// and unbindService.
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the querier's service is cleared here; messageService keeps its last value,
				// and onDestroy tests that value to decide whether to unbind.
				setMessageService(null);
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				messageService = (MessageService) ((MessageBinder) service).getService();
				setMessageService(messageService);
			}
		};

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broker_detail);
		// The layout has its own back button and title, so the support action bar is hidden.
		getSupportActionBar().hide();
		
		if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
			// Without the extra, quote stays null and updateBrokerList ignores every event.
			quote = getIntent().getParcelableExtra("extra_stock");
		}
		
		// The guard matters because EventBus throws if the same subscriber is registered twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		// BIND_AUTO_CREATE creates the service if needed; the querier gets it only once
		// onServiceConnected runs.
		bindService(new Intent(this, MessageService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		// bindBrokerRow looks broker names up in this cache's name map.
		brokerNameCache.init();
		initViews();
	}
	
	private void initViews(){
		sellContainer = (ViewGroup) findViewById(R.id.sell_broker_container);
		buyContainer = (ViewGroup) findViewById(R.id.buy_broker_container);
		ImageView backButton = (ImageView) findViewById(R.id.action_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleView = (TextView) findViewById(R.id.action_bar_broker_name);
		if(quote != null)
			titleView.setText(quote.name + "-经纪商队列");
		else
			titleView.setText("经纪商队列");
		// Adds maxRows (40) rows per column with labels counting from 1; later fills rebind these
		// rows and add no views.
		fillBrokerRows(maxRows, 0);
	}
	
	/**
	 * pankouCount is the number of rows appended to each container, and start offsets the labels;
	 * (40, 0) gives labels "1" to "20" on rows 0 to 19 and blank rows 20 to 39.
	 */
	private void fillBrokerRows(int pankouCount, int start){
		LayoutInflater inflater = LayoutInflater.from(this);
		// Each indicator is tinted once, and that one Drawable instance is set on every numbered
		// row of its column.
		buyIndicator = getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
		sellIndicator = getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
		// SRC_ATOP paints the theme color over the drawable's opaque pixels and keeps its shape:
		// the blue attribute for buy, gold for sell.
		buyIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtil.getThemeColor(R.attr.attr_pankou_bar_blue, this), PorterDuff.Mode.SRC_ATOP));
		sellIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtil.getThemeColor(R.attr.attr_color_gold, this), PorterDuff.Mode.SRC_ATOP));
	    // Fill in data for each pankou row.
	    for (int i = 0; i < pankouCount; i++) {
	        View buyPriceRow = inflater.inflate(R.layout.broker_item, buyContainer, false);
	        View sellPriceRow = inflater.inflate(R.layout.broker_item, sellContainer, false);
	        // Only the first 20 rows get a level label and an indicator when they are created.
	        if(i<20){
		        String level = String.valueOf(start +i+1);
		        TextView buyLevelView = (TextView) buyPriceRow.findViewById(R.id.broker_level);
		       	TextView sellLevelView = (TextView) sellPriceRow.findViewById(R.id.broker_level);
	        	buyLevelView.setText(level);
		       	sellLevelView.setText(level);
				buyLevelView.setBackgroundDrawable(buyIndicator);
				sellLevelView.setBackgroundDrawable(sellIndicator);
	        }
	        //no data
	        if(i>=20){
	        	((TextView) buyPriceRow.findViewById(R.id.broker_level)).setText("");
		        ((TextView) buyPriceRow.findViewById(R.id.broker_code)).setText("");
		        ((TextView) buyPriceRow.findViewById(R.id.broker_name)).setText("");
		        
		        ((TextView) sellPriceRow.findViewById(R.id.broker_level)).setText("");
		        ((TextView) sellPriceRow.findViewById(R.id.broker_code)).setText("");
		        ((TextView) sellPriceRow.findViewById(R.id.broker_name)).setText("");
	        }
	       		
	        // Rows are appended in order, so a row's child index equals its position, which the
	        // fill methods rely on through getChildAt.
	        buyContainer.addView(buyPriceRow);
	        sellContainer.addView(sellPriceRow);
	    }
	}

	/**
	 * Writes one row per broker. The level number appears only on the first broker of each level.
	 * For example, level 1 with brokers A and B, then level 2 with no items, gives rows "1 A", "
	 * B" and "2 --". Rows after the last one written keep their earlier content.
	 */
	private void fillSellBrokers(){
		if(sellBrokers != null && sellBrokers.size()>0){
			int rowNumber = 0;
			// rowNumber < maxRows is checked only between levels; inside a level, the child-count
			// test stops writes past the last row.
			for(int i=0; i<sellBrokers.size() && rowNumber<maxRows; i++){
				StockTradeBroker broker = sellBrokers.get(i);
				List<StockTradeBroker.BrokerTradeItem> items = broker.getTradeItems();
				if(items!=null && items.size()>0){
					for(int j=0; j<items.size(); j++){
						// rowNumber advances only when a row was actually written.
						if(sellContainer.getChildCount()>rowNumber){
							if(j==0)
								bindBrokerRow(sellContainer.getChildAt(rowNumber), broker.getLevel(), items.get(j).getBroker(), true, false);
							else
								bindBrokerRow(sellContainer.getChildAt(rowNumber), broker.getLevel(), items.get(j).getBroker(), false, false);
							rowNumber++;
						}
					}
				}else{
					// A level with no trade items still takes one row, with "--" in place of a
					// broker code.
					if(sellContainer.getChildCount()>rowNumber){
						bindBrokerRow(sellContainer.getChildAt(rowNumber), broker.getLevel(), "--", true, false);
						rowNumber++;
					}
				}
			}
		}
	}
	
	/**
	 * Same row layout as fillSellBrokers, applied to the buy column with isBuy set so rows get the
	 * buy indicator.
	 */
	private void fillBuyBrokers(){
		if(buyBrokers != null && buyBrokers.size()>0){
			int rowNumber = 0;
			for(int i=0; i<buyBrokers.size() && rowNumber<maxRows; i++){
				StockTradeBroker broker = buyBrokers.get(i);
				List<StockTradeBroker.BrokerTradeItem> items = broker.getTradeItems();
				if(items!=null && items.size()>0){
					for(int j=0; j<items.size(); j++){
						if(buyContainer.getChildCount()>rowNumber){
							if(j==0)
								bindBrokerRow(buyContainer.getChildAt(rowNumber), broker.getLevel(), items.get(j).getBroker(), true, true);
							else
								bindBrokerRow(buyContainer.getChildAt(rowNumber), broker.getLevel(), items.get(j).getBroker(), false, true);
							rowNumber++;
						}
					}
				}else{
					if(sellContainer.getChildCount()>rowNumber){
						bindBrokerRow(buyContainer.getChildAt(rowNumber), broker.getLevel(), "--", true, true);
						rowNumber++;
					}
				}
			}
		}
	}
	
	/**
	 * The name lookup uses the raw code before a null code is replaced by "--"; a missing or empty
	 * name shows "--". Rows are reused between fills, so when showLevel is false the level text
	 * and background are both cleared.
	 */
	private void bindBrokerRow(View brokerRow, int level, String brokerCode, boolean showLevel, boolean isBuy){
		if(brokerRow != null){
			String brokerName = (String) brokerNameCache.getNameMap().get(brokerCode);
			if(TextUtils.isEmpty(brokerName))
				brokerName = "--";
			if(brokerCode == null)
				brokerCode = "--";
			String levelStr = "";
			if(showLevel)
				levelStr = String.valueOf(level);
			TextView levelView = ((TextView) brokerRow.findViewById(R.id.broker_level));
			if(showLevel){
				levelView.setText(levelStr);
				if(isBuy){
					// Here each row gets a newly tinted drawable, unlike the shared one set in
					// fillBrokerRows.
					Drawable drawable = getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
					drawable.setColorFilter(new PorterDuffColorFilter(ResourceUtil.getThemeColor(R.attr.attr_pankou_bar_blue, this), PorterDuff.Mode.SRC_ATOP));
					levelView.setBackgroundDrawable(drawable);
				}else{
					Drawable drawable = getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
					drawable.setColorFilter(new PorterDuffColorFilter(ResourceUtil.getThemeColor(R.attr.attr_color_gold, this), PorterDuff.Mode.SRC_ATOP));
					levelView.setBackgroundDrawable(drawable);
				}
			}else{
				levelView.setBackgroundDrawable(null);
				levelView.setText("");
			}
	        ((TextView) brokerRow.findViewById(R.id.broker_code)).setText(brokerCode);
	        ((TextView) brokerRow.findViewById(R.id.broker_name)).setText(brokerName);
		}	
	}

	/**
	 * Sticky, so an event posted before registration is delivered at register time; MAIN runs the
	 * handler on the UI thread, where rows can be changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void updateBrokerList(BrokerUpdateEvent brokerEvent){
		// Drops events that carry neither list, that arrive while there is no quote, or that are
		// for another symbol.
		if((brokerEvent.buyBrokers == null && brokerEvent.sellBrokers==null) || quote == null || !TextUtils.equals(quote.symbol, brokerEvent.symbol))
			return;
		// Removing the accepted sticky event keeps it from being delivered again on a later
		// registration.
		EventBus.getDefault().removeStickyEvent(brokerEvent);
		// A partial update has its first buy or sell element turned into a level list by
		// BrokerListConverter; a full update's lists are stored directly.
		if(!brokerEvent.isFullUpdate){
			if(brokerEvent.buyBrokers != null && brokerEvent.buyBrokers.size()>0)
				buyBrokers = BrokerListConverter.getInstance().convertBuy(brokerEvent.buyBrokers.get(0));
			if(brokerEvent.sellBrokers != null && brokerEvent.sellBrokers.size()>0)
				sellBrokers = BrokerListConverter.getInstance().convertSell(brokerEvent.sellBrokers.get(0));
		}else{
			buyBrokers = brokerEvent.buyBrokers;
			sellBrokers = brokerEvent.sellBrokers;
		}
		if(buyContainer!=null && sellContainer!=null){
			if(!brokerEvent.isFullUpdate){
				// A partial update that follows another within 100 ms is stored but not drawn.
				// Otherwise only one column is redrawn, with buy taking precedence when both lists
				// are present.
				if(!onRefreshRequested()){
					if(brokerEvent.buyBrokers != null && brokerEvent.buyBrokers.size()>0)
						fillBuyBrokers();
					else if(brokerEvent.sellBrokers != null && brokerEvent.sellBrokers.size()>0)
						fillSellBrokers();
				}
			}else{
				fillBuyBrokers();
				fillSellBrokers();
			}
		}
	}
	
	@Override
	protected void applyTheme() {
		if (ThemeManager.getInstance().isNightMode())
			setTheme(R.style.SNB_Theme_Night);
		else
			super.applyTheme();
	}
	/**
	 * requestBrokerData runs first so the querier has a request before it starts; futures use the
	 * plain start(), and other types pass 200L.
	 */
	private void startQuoting() {
		requestBrokerData();
		if(MarketUtils.isFuturesType(quote.type))
			quoteQuerier.start();
		else 
			quoteQuerier.start(200L);
	}
	
	private void requestBrokerData(){
		// Builds a MinuteRequest for the quote with argument 1 and makes it the querier's current
		// request.
		MinuteRequest request = new MinuteRequest(quote, 1);
		quoteQuerier.setRequest(request);
	}

	private void stopQuoting() {
		quoteQuerier.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Querying runs only between onResume and onPause.
		startQuoting();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopQuoting();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// messageService is set only in onServiceConnected, so this unbinds only after a
		// connection was made at least once.
		if(messageService != null)
			unbindService(serviceConnection);
	}

	/**
	 * Receives the connected service, or null on disconnect, and passes it to the querier.
	 */
	public void setMessageService(MessageService service) {
		quoteQuerier.setMessageService(service);
	}
	
	// Returns true when called again within 100 ms of the last accepted call.
	public static boolean onRefreshRequested() {  
	    // For example, a call at 1000 ms returns false and stores 1000; a call at 1050 returns
	    // true and leaves 1000; a call at 1120 returns false and stores 1120. A zero or negative
	    // difference counts as outside the window.
	    long currentTime = System.currentTimeMillis();  
	    long timeD = currentTime - lastClickTime;  
	    if ( 0 < timeD && timeD < 100L) {   
	        return true;  
	    }  
	    lastClickTime = currentTime;  
	    return false;  
	}
	
}
