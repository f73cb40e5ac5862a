/*
 * Shows one stock's margin trading data: a quote header with name, price, change and percent above
 * a paged list of FundBaseBean rows, whose first row is drawn as a header. The stock comes from
 * the "extra_stock" extra. requestQuote fetches a fresh quote, and between onStart and onStop
 * EventBus QuoteUpdateEvent messages for the same symbol are merged in place. The
 * HeartbeatController is started in onResume, stopped in onPause and given its channel by the
 * service connection. FundMarginTradingLoader feeds fundList and the adapter; a pull reloads the
 * first page and the quote, and a pull-up loads the next page.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.quotecenter.fundlist.FundMarginTradingLoader;
import com.sollenex.android.stockmodule.quotecenter.subpage.MarginTradingHolder;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.view.CustomLoadMoreView;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TradeDetailLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleStockMarginActivity
  extends StockModuleBaseActivity
{
  /**
   * View type ids; bindHolder switches on these same values, 3 and 4, so they must change
   * together.
   */
  private final int headerItemType = 3;
  private final int itemType = 4;
  private RongAdapter adapter;
  /**
   * One list shared by the loader, the adapter's data and resolveItemType, which finds the header
   * row by its index here.
   */
  private ArrayList<FundBaseBean> fundList = new ArrayList();
  private FundMarginTradingLoader presenter;
  /**
   * Created with the activity, before any service exists; subscribeQuote supplies its params and
   * the service connection supplies its channel.
   */
  private HeartbeatController quotePusher = new HeartbeatController(new TradeDetailLoader(2000L));
  private MessageChannel quoteService;
  /**
   * True only when bindService reported success, and it tells onDestroy whether to unbind.
   */
  private boolean serviceBound;
  private PrivilegeConfig quoteManager;
  private RecyclerView recyclerView;
  private SmartRefreshLayout refreshLayout;
  private ServiceConnection serviceConnection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName name, IBinder service)
    {
      // The binder must be a PayloadBinder or this cast throws. If the payload is not a
      // MessageChannel, quoteService keeps its earlier value, which is null on first connect, and
      // that value is what the pusher receives.
      Object payload = ((PayloadBinder)service).getPayload();
      if ((payload instanceof MessageChannel)) {
        quoteService = ((MessageChannel)payload);
      }
      quotePusher.bindConnection(quoteService);
    }
    
    public void onServiceDisconnected(ComponentName name)
    {
      // After a disconnect quoteService is null. The binding itself stays and onDestroy releases it.
      quoteService = null;
      quotePusher.bindConnection(null);
    }
  };
  private StockQuote stockQuote;
  private TextView stockChangeView;
  private TextView stockNameView;
  private TextView stockPercentView;
  private TextView stockPriceView;
  
  /**
   * Packs the quote under "extra_stock", which onCreate reads back as a Parcelable.
   */
  public static void start(Context context, StockQuote quote)
  {
    Intent intent = new Intent(context, SingleStockMarginActivity.class);
    intent.putExtra("extra_stock", quote);
    context.startActivity(intent);
  }
  
  /**
   * Fetches a quote for the current stockQuote's symbol, so stockQuote must be non-null here. A
   * response is cast to StockQuote and passed to showQuote; an error only shows a network toast
   * and leaves the header as it was.
   */
  private void requestQuote()
  {
    new SNBFRequestPolicy().setPriority(SNBFRequestPolicy.Priority.HIGH);
    StockModuleManager.getInstance().getBasicApi().getStockQuote(stockQuote.symbol, new HostBoundListener(this)
    {
      public void handleQuote(StockQuote quote)
      {
        showQuote(quote);
      }
      
      public void onErrorResponse(SNBFClientException error)
      {
        ErrorNotifier.showToast(getString(R.string.net_error));
      }
      
      public void onResponse(Object response)
      {
        handleQuote((StockQuote)response);
      }
    });
  }
  
  private void refreshViews()
  {
    // Nothing is drawn until a quote exists, which covers a launch without extras.
    if (stockQuote == null) {
      return;
    }
    // A missing name shows as "--" instead of an empty field.
    stockNameView.setText(stockQuote.name == null ? "--" : stockQuote.name);
    stockPriceView.setText(StockUtils.formatPrice(stockQuote.getTickSize(), Double.valueOf(stockQuote.current)));
    // The price color comes from comparing with the last close: current 10.5 against last close
    // 10.0 picks the greater color, and equal values pick the equal color.
    if (stockQuote.getCurrent() > stockQuote.getLastClose()) {
      stockPriceView.setTextColor(quoteManager.getGreaterCode());
    } else if (stockQuote.getCurrent() < stockQuote.getLastClose()) {
      stockPriceView.setTextColor(quoteManager.getLessCode());
    } else {
      stockPriceView.setTextColor(quoteManager.getEqualCode());
    }
    stockChangeView.setText(TextFormatter.formatSignedAmount(stockQuote.change));
    // Change and percent are colored from the sign of their own values, independent of the price
    // comparison above.
    stockChangeView.setTextColor(quoteManager.resolveCode(Double.valueOf(stockQuote.change)));
    stockPercentView.setText(TextFormatter.formatSignedPercent(stockQuote.percent, 2));
    stockPercentView.setTextColor(quoteManager.resolveCode(Float.valueOf(stockQuote.percent)));
  }
  
  /**
   * The loader is created once and reused. The first page is requested only when fundList is
   * empty, so a list that already has rows is rebound to the adapter without a new fetch.
   */
  private void setupAdapterData()
  {
    if (presenter == null) {
      presenter = new FundMarginTradingLoader(fundList, stockQuote, adapter);
    }
    adapter.setNewData(fundList);
    if (fundList.size() == 0) {
      presenter.loadFirstPage();
    }
  }
  
  /**
   * A null quote is ignored, so the previous quote and header stay. Each accepted quote also
   * replaces the click listener, which captures that quote.
   */
  private void showQuote(final StockQuote quote)
  {
    if (quote != null)
    {
      stockQuote = quote;
      refreshViews();
      findViewById(R.id.stock_info_layout).setOnClickListener(new DebouncedClickListener()
      {
        protected void onSingleClick(View v)
        {
          // Opens the stock detail page for the captured quote and then reports a tracking event.
          StockDetailNavigator.openStockDetail(SingleStockMarginActivity.this, new Stock(quote), "extra_come_from_type", "03010208", null);
          EventFacade.report(new TrackEvent(2800, 73));
        }
      });
    }
  }
  
  /**
   * Params are set before start so the pusher begins with the current stock; the order must stay
   * this way.
   */
  private void startQuoteUpdates()
  {
    subscribeQuote();
    quotePusher.start();
  }
  
  private void stopQuoteUpdates()
  {
    quotePusher.stop();
  }
  
  private void subscribeQuote()
  {
    // Built from the current stockQuote, so it follows any quote that showQuote stored after the
    // last resume.
    QuoteRequestParams params = new QuoteRequestParams(stockQuote, 4);
    quotePusher.setParams(params);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_single_stock_margin);
    // Without extras, stockQuote stays null and no title is set.
    if ((getIntent() != null) && (getIntent().getExtras() != null))
    {
      stockQuote = ((StockQuote)getIntent().getExtras().getParcelable("extra_stock"));
      setTitle(stockQuote.name + "-融资融券");
    }
    refreshLayout = ((SmartRefreshLayout)findViewById(R.id.smart_refresh_layout));
    refreshLayout.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color, getTheme()));
    stockNameView = ((TextView)findViewById(R.id.stock_name));
    stockPriceView = ((TextView)findViewById(R.id.stock_price));
    stockChangeView = ((TextView)findViewById(R.id.stock_change));
    stockPercentView = ((TextView)findViewById(R.id.stock_percent));
    recyclerView = ((RecyclerView)findViewById(R.id.nested_list_view));
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // The adapter must exist before setupAdapterData, which passes it to the loader.
    adapter = new RongAdapter(this);
    adapter.setLoadMoreView(new CustomLoadMoreView());
    adapter.setEmptyView(R.layout.empty_view, recyclerView);
    adapter.setHeaderAndEmpty(true);
    recyclerView.setAdapter(adapter);
    // refreshViews reads its colors from this instance, so it has to be set before any quote
    // response or update event is handled.
    quoteManager = PrivilegeConfig.getInstance();
    refreshLayout.setEnableRefresh(true);
    refreshLayout.setEnableLoadMore(true);
    refreshLayout.setOnRefreshListener(new OnRefreshListener()
    {
      public void onRefresh(@NonNull RefreshLayout layout)
      {
        // presenter is set by setupAdapterData during onCreate, so it exists by the time any pull
        // callback runs.
        presenter.loadFirstPage();
        requestQuote();
        // Ends the indicator after 500 ms; the page and quote reloads continue on their own
        // schedule.
        refreshLayout.finishRefresh(500);
      }
    });
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
    {
      public void onLoadMore(@NonNull RefreshLayout layout)
      {
        presenter.loadNextPage();
        // The load-more indicator is likewise closed after 500 ms, not when the next page arrives.
        refreshLayout.finishLoadMore(500);
      }
    });
    // List setup comes before the first quote request, and both come before the service bind.
    setupAdapterData();
    requestQuote();
    if (AppRouter.getLaunchIntent() != null) {
      // Flag 1 is Context.BIND_AUTO_CREATE; the result is kept so onDestroy only unbinds a
      // successful bind.
      serviceBound = bindService(AppRouter.getLaunchIntent(), serviceConnection, 1);
    }
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    // Unbinds whenever the bind in onCreate succeeded.
    if (serviceBound) {
      serviceBound = false;
      unbindService(serviceConnection);
    }
  }
  
  public void onPause()
  {
    super.onPause();
    // Pairs with onResume, so heartbeat updates run only while the screen is in the foreground.
    stopQuoteUpdates();
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onQuotecUpdate(QuoteUpdateEvent event)
  {
    // Events for other symbols, or events that arrive before a quote exists, are dropped.
    if ((event != null) && (event.quote != null) && (stockQuote != null) && (event.quote.symbol.equals(stockQuote.symbol)))
    {
      // Merges the pushed fields into the held quote in place, then redraws the header from it.
      stockQuote.updateQuotec(event.quote);
      refreshViews();
    }
  }
  
  public void onResume()
  {
    super.onResume();
    startQuoteUpdates();
  }
  
  protected void onStart()
  {
    super.onStart();
    // Registration is paired with unregistering in onStop, so bus updates arrive only while the
    // activity is started.
    EventBus.getDefault().register(this);
  }
  
  protected void onStop()
  {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }
  
  /**
   * Picks the row type from the item's position in fundList and picks the holder from the layout
   * id. Holders receive the stockQuote field's value at the time they are created.
   */
  public class RongAdapter
    extends BaseQuickAdapter<FundBaseBean, BaseViewHolder>
  {
    Context context;
    
    protected void convert(BaseViewHolder holder, FundBaseBean item)
    {
      bindHolder(holder, item);
    }
    
    public RongAdapter(final Context activityContext)
    {
      // Starts with no data; setupAdapterData later supplies fundList through setNewData.
      super(null);
      context = activityContext;
      setMultiTypeDelegate(new MultiTypeDelegate<FundBaseBean>()
      {
        protected int getItemType(FundBaseBean item)
        {
          return resolveItemType(item);
        }
        
        // The first entry of the list is shown as the header row.
        protected int resolveItemType(FundBaseBean item)
        {
          // indexOf matches with equals, so an item equal to the first entry also gets the header
          // type, and an item missing from the list gets the normal type.
          if (fundList.indexOf(item) == 0) {
            return headerItemType;
          }
          return itemType;
        }
      });
      // Each type is registered with its layout, and these layout ids are the values
      // createBaseViewHolder later receives.
      getMultiTypeDelegate().registerItemType(headerItemType, R.layout.item_fund_margin_trading_header).registerItemType(itemType, R.layout.item_fund_margin_trading);
    }
    
    // The second argument is the layout resource id registered for the item type.
    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId)
    {
      View itemView = getItemView(layoutResId, parent);
      // Only the normal item layout gets an Item holder.
      if (layoutResId == R.layout.item_fund_margin_trading) {
        return new MarginTradingHolder.Item(context, itemView, stockQuote);
      }
      // Any other layout id, including the header layout, gets a Header holder.
      return new MarginTradingHolder.Header(context, itemView, stockQuote);
    }
    
    protected void bindHolder(BaseViewHolder holder, FundBaseBean item)
    {
      // A header row binds the whole fundList together with refreshLayout, while a normal row
      // binds only its own item. A null item or an unexpected holder type leaves the row unbound.
      switch (holder.getItemViewType())
      {
      case 3: 
        if ((holder instanceof MarginTradingHolder.Header) && (item != null)) {
          ((MarginTradingHolder.Header)holder).bindData(fundList, refreshLayout, true);
        }
        break;
      case 4: 
        if ((holder instanceof MarginTradingHolder.Item) && (item != null)) {
          ((MarginTradingHolder.Item)holder).bind(item);
        }
        break;
      default: 
        break;
      }
    }
  }
}
