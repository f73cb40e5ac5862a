/*
 * Hosts the portfolio screen: it swaps one of three child list fragments into a single container
 * by page type (1 stock, 2 fund, 3 cube) and, on the stock page only, shows a market index strip
 * either at the top or at the bottom. onCreate reads the arguments and binds a quote service,
 * whose payload goes to whichever index view is active once it connects. Each time the fragment
 * becomes visible, loadIndexConfig reads the stored on/off switches and then calls
 * showPageFragment, which commits the child fragment, rebuilds the index strip, sets the content
 * padding and updates the tab states. The flags topIndexMode, indexSwitched, needRefresh, pageType
 * and lastPageType carry state between these calls. EventBus subscribers, registered while the
 * view exists, pass market, list and index changes on to the index and HK delay tip views.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.MethodProviderLocator;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.ExchangeRateBean;
import com.sollenex.android.stockmodule.model.IndexBean;
import com.sollenex.android.stockmodule.portfolio.ConfigOptionEnum;
import com.sollenex.android.stockmodule.portfolio.ConfigOptionalActivity;
import com.sollenex.android.stockmodule.portfolio.FundFlowListActivity;
import com.sollenex.android.stockmodule.portfolio.StockSettingActivity;
import com.sollenex.android.stockmodule.portfolio.event.SwitchHolder;
import com.sollenex.android.stockmodule.portfolio.event.ToggleHolder;
import com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore;
import com.sollenex.android.stockmodule.portfolio.view.PortfolioHKDelayTipView;
import com.sollenex.android.stock.config.DynamicTipsConfig;
import com.sollenex.android.stock.config.EventTipsConfig;
import com.sollenex.android.stockmodule.portfolio.view.StockMultiMarketIndexQuoteViewOnTop;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockmodule.stockdetail.view.StockMultiMarketIndexQuoteView;
import com.sollenex.android.stockmodule.symbol.PackageMarker;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

public class PortfolioFragment extends AppBaseFragment {
    /**
     * Set in onViewCreated; until then setUserVisibleHint ignores visibility changes, because the
     * views it would refresh do not exist yet.
     */
    private boolean viewCreated;
    /**
     * The three child fragments are looked up again by tag in every showPageFragment call, so any
     * of them may be null until its page has been shown once.
     */
    private PortfolioListFragment stockFragment;
    private PortfolioListFragment cubeFragment;
    private PortfolioListFragment fundFragment;

    /**
     * Assigned when the bound service connects and cleared when it disconnects; bindQuoteService
     * may hand a null value to an index view if the connection has not arrived yet.
     */
    private MessageChannel marketService;
    private StockMultiMarketIndexQuoteView indexQuoteView;
    private StockMultiMarketIndexQuoteViewOnTop indexQuoteViewOnTop;

    private boolean indexTopOn;                 //顶部指数显示开关
    private boolean indexBottomOn;              //底部指数显示开关
    private boolean lastIndexTopOn;             //上次的顶部指数显示开关
    private boolean lastIndexBottomOn;          //上次的底部指数显示开关
    /**
     * Set whenever the fragment is hidden and consumed on the next show, so the index config is
     * reloaded once per return to view.
     */
    private boolean pendingRefresh;             //是否刷新

    /**
     * Dp values used by updateRootPadding: 50 dp of top padding when the top strip covers the
     * stock page, and 30 dp of bottom padding for the bottom strip.
     */
    public final int stockPaddingDp = 50;
    public final int indexBottomPaddingDp = 30;

    /**
     * Page type codes as used throughout: 1 stock list, 2 fund list, 3 cube list; other values
     * make showPageFragment replace nothing.
     */
    private int pageType = 1;
    /**
     * A negative id, including the default -1, marks the user's own portfolio (see isSelfPortfolio
     * in onCreate).
     */
    private long userId = -1;
    private boolean isSelfPortfolio = true;
    /**
     * Copied from indexTopOn in loadIndexConfig; it picks which of the two index views gets the
     * service, pause, back-press and market calls.
     */
    private boolean topIndexMode = false;
    /**
     * Last market received through CurrentMarketEvent; while empty, the calls that reapply a
     * market to the strip are skipped.
     */
    private String currentMarket;
    /**
     * True when the index switches changed or the page was switched; showTopIndexQuote rebuilds
     * the top strip only while this or needRefresh is set, then clears both.
     */
    private boolean indexSwitched;
    /**
     * Set on every onCreateView so the top strip is re-added after the view hierarchy is handed
     * out again.
     */
    private boolean needRefresh;
    /**
     * When true, the action bar is hidden entirely instead of being sized under the status bar.
     */
    private boolean isCombination;

    private View rootContainerView;
    private View rootView;
    private View actionBar;
    private View actionMoreLayout;
    private View pageStockView;
    private View pageCubeView;
    private View pageFundView;
    private View createCubeView;
    private View messageView;
    private View searchView;
    private View moreView;
    private View backView;
    private Handler handler = new Handler();
    /**
     * Records that bindService was called, so onDestroy only unbinds a connection that exists.
     */
    private boolean serviceBound;
    private FrameLayout indexQuoteLayout;
    private PortfolioHKDelayTipView hkDelayTipView;

    /**
     * Only stores the value; callers must run showPageFragment afterwards for the screen to
     * change, as switchPage does.
     */
    public void setPageType(int pageType) {
        this.pageType = pageType;
    }


    /**
     * 初始化fragment
     */
    public static PortfolioFragment newInstance(int pageType, long userId, boolean isCombination){
        // The keys written here are read back in onCreate, which supplies defaults (page 1, user
        // -1, not a combination) for missing keys.
        PortfolioFragment portfolioFragment = new PortfolioFragment();
        // 为fragment添加数据
        Bundle bundle = new Bundle();
        bundle.putInt("arg_page_type", pageType);
        bundle.putLong("arg_user_id", userId);
        bundle.putBoolean("arg_is_combination", isCombination);
        portfolioFragment.setArguments(bundle);
        return portfolioFragment;
    }

    /**
     * Leaves out the combination flag, so onCreate falls back to false and the action bar is
     * shown.
     */
    public static PortfolioFragment newInstance(int pageType, long userId){
        PortfolioFragment portfolioFragment = new PortfolioFragment();
        // 为fragment添加数据
        Bundle bundle = new Bundle();
        bundle.putInt("arg_page_type", pageType);
        bundle.putLong("arg_user_id", userId);
        portfolioFragment.setArguments(bundle);
        return portfolioFragment;
    }


    /**
     * 行情服务连接，
     * 连接后将服务赋值给 marketService，并交给指数View
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder payloadBinder) {
            // The binder is cast to PayloadBinder unconditionally, so the bound service must
            // return one; the payload is only taken when it is a MessageChannel, otherwise
            // marketService keeps its previous value.
            Object object = ((PayloadBinder) payloadBinder).getPayload();
            if (object instanceof MessageChannel) {
                marketService = (MessageChannel) object;
                if (marketService != null) {
                    marketService.start();
                }
            }
            //服务绑定到指数栏
            //绑定到底部
            if (!topIndexMode && indexQuoteView != null && isSelfPortfolio) {
                indexQuoteView.setService(marketService);
            }
            //绑定到顶部
            if (topIndexMode && indexQuoteViewOnTop != null && isSelfPortfolio) {
                indexQuoteViewOnTop.setService(marketService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the field is cleared; index views keep whatever reference they were last given.
            marketService = null;
        }
    };

    /**
     * 读取参数并绑定行情服务
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The defaults match the field initialisers, so a missing key leaves each value
            // unchanged.
            pageType = getArguments().getInt("arg_page_type", 1);
            userId = getArguments().getLong("arg_user_id", -1);
            isCombination = getArguments().getBoolean("arg_is_combination", false);
        }

        //配置是否为自选
        isSelfPortfolio = (userId < 0) ? true : false;

        //绑定行情服务
        if (AppRouter.getLaunchIntent() != null) {
            // The service is bound only when a launch intent is available; serviceBound then makes
            // onDestroy unbind it.
            Intent intent = AppRouter.getLaunchIntent();
            getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    /**
     * 为了避免当前fragment异常销毁后数据丢失
     * 在销毁之前，做一次数据保存
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current page is written into the arguments rather than outState, because onCreate
        // reads only the arguments: a fragment created with page 1 and switched to 3 comes back on
        // page 3 after recreation.
        if(getArguments() != null) {
            getArguments().putInt("arg_page_type", pageType);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * Cleared by runDelayedHKTip so its action runs at most once per fragment instance.
     */
    private boolean hkTipPending = true;

    /**
     * 加载布局文件，
     * 返回一个带标题和框架的控件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Set even when the cached view is reused, so the next showTopIndexQuote rebuilds the top
        // strip.
        needRefresh = true;
        // The hierarchy is inflated once and cached; later calls reuse it and first detach it from
        // its old parent, because a view that still has a parent cannot be added to a new
        // container.
        if (rootContainerView == null) {
            rootContainerView = inflater.inflate(R.layout.fragment_portfolio_container, container, false);
            rootView = rootContainerView.findViewById(R.id.portfolio_root_view);
            actionBar = rootContainerView.findViewById(R.id.portfolio_action_bar);
            actionMoreLayout = actionBar.findViewById(R.id.action_more_layout);
            pageStockView = actionBar.findViewById(R.id.page_type_stock);
            pageCubeView = actionBar.findViewById(R.id.page_type_cube);
            pageFundView = actionBar.findViewById(R.id.page_type_fund);
            createCubeView = actionBar.findViewById(R.id.action_create_cube);
            messageView = actionBar.findViewById(R.id.action_message);
            searchView = actionBar.findViewById(R.id.action_search);
            moreView = actionBar.findViewById(R.id.action_more);
            backView = actionBar.findViewById(R.id.action_back);

            //非组合，留出状态栏的高度
            if (!isCombination) {
                ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
                // Height is the status bar height plus the custom action bar height, and the top
                // padding pushes the bar's contents below the status bar; with a 24 px status bar
                // and a 48 px bar this gives a height of 72 px and 24 px of padding.
                layoutParams.height = StatusBarUtil2.getStatusBarHeight(getContext()) + DisplayUtils.getCustomActionBarHeight(getContext());
                actionBar.setLayoutParams(layoutParams);
                actionBar.setPadding(0, StatusBarUtil2.getStatusBarHeight(getContext()), 0, 0);
            } else {//组合隐藏操作条
                actionBar.setVisibility(View.GONE);
            }

            //港股延时提示
            hkDelayTipView = (PortfolioHKDelayTipView) rootContainerView.findViewById(R.id.portfolio_hk_delay_tip_view);
            // 指数显示的布局文件
            indexQuoteLayout = (FrameLayout) rootContainerView.findViewById(R.id.stock_index_quote_view_layout);
        } else {
            // Without this removal, handing the same view back to a new container would throw,
            // because it would still be attached to the old one.
            ViewParent parent = rootContainerView.getParent();
            if (parent != null) {
                ((ViewGroup) rootContainerView.getParent()).removeView(rootContainerView);
            }
        }
        return rootContainerView;
    }

    /**
     * 注册事件
     * 请求汇率
     */
    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For the user's own portfolio, pendingRefresh is seeded from whether the app reports the
        // portfolio tab as visible.
        if (isSelfPortfolio && getActivity() != null && AppRouter.getAppInfo() != null) {
            setPendingRefresh(AppRouter.getAppProvider().isPortfolioTabVisible(getActivity()));
        }

        // Registration happens on every view creation and is undone in onDestroyView, so each
        // registration has a matching unregistration.
        EventBus.getDefault().register(this);
        viewCreated = true;

        //请求汇率
        StockModuleManager.getInstance().getBasicApi().getExchangeRateQuote(TextFormatter.join(",", "HKDCNY", "USDCNY", "HKDUSD"), new ResponseListener() {
            @Override
            public void onResponse(Object object) {
                // The response object is cast straight to a list of ExchangeRateBean.
                onExchangeRates((ArrayList<ExchangeRateBean>) object);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
            }

            public void onExchangeRates(ArrayList<ExchangeRateBean> response) {
                if (response != null) {
                    for (ExchangeRateBean bean : response) {
                        if (bean != null && !TextUtils.isEmpty(bean.symbol) && bean.current != null) {
                            // Each rate is stored under "exchange_" plus the upper-cased symbol,
                            // so symbol "hkdcny" is stored as "exchange_HKDCNY"; null beans, empty
                            // symbols and missing prices are skipped.
                            StockPreferences.putDouble("exchange_" + bean.symbol.toUpperCase(), bean.current.doubleValue());
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // A resume is treated as a show; handleVisibility itself returns early when the fragment
        // is not user-visible.
        handleVisibility(true);
    }


    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * fragment显示，刷新投资组合TAB
     *
     * @param isShow true显示， false不显示
     */
    public void handleVisibility(Boolean isShow) {
        // Pages that are not user-visible, such as hidden pager pages, neither post tab events nor
        // reload anything.
        if (!getUserVisibleHint()) {
            return;
        }
        if (!isShow) {
            postPortfolioTabHide();
            return;
        }

        postPortfolioTabShow();
        if (isShow) {
            // Loads the index config, which ends in a full showPageFragment, before the delayed
            // task is scheduled.
            loadIndexConfig();

            //这里的isShow为true， 因此调用scheduleStockTask, 延时启动
            scheduleStockTask(isShow);
        }
    }

    /**
     * 刷新指数配置
     */
    private void loadIndexConfig() {
        try {
            //初始化指数是否显示
            ArrayList<IndexBean> local = new ArrayList<>();
            // The store is asked for the user's layout list first and the default list second.
            ArrayList<IndexBean> userCustomList = StockSettingStore.getLayoutList();
            ArrayList<IndexBean> defaultList = StockSettingStore.getDefaultLayoutList();
            //如果用户自定义是空值，去设置默认
            if (userCustomList != null && userCustomList.size() == 0 && defaultList != null && defaultList.size() > 0) {
                local.clear();
                local.addAll(defaultList);
            } else {//否则用自定义
                local.clear();
                local.addAll(userCustomList);
            }

            //遍历配置，设置是否显示
            for (IndexBean t : local) {
                if (t.getType().equals("index_top")) {
                    indexTopOn = (t.getOnOff() == 1);
                }
                if (t.getType().equals("index_bottom")) {
                    indexBottomOn = (t.getOnOff() == 1);
                }
            }
        } catch (Exception e) {
            // After any exception the method goes on with whatever switch values were set so far.
            LogManager.INSTANCE.error(e.toString());
        }

        //如果显示开关与之前保存的不等，说明切换过
        indexSwitched = (indexTopOn != lastIndexTopOn) || (indexBottomOn != lastIndexBottomOn);

        //保存本次配置
        lastIndexTopOn = indexTopOn;
        lastIndexBottomOn = indexBottomOn;

        //顶部指数开关打开时使用顶部模式
        topIndexMode = (indexTopOn);
        // Listeners are set again on each reload; each set replaces the previous listener on the
        // same view.
        bindTabClickListeners();
        updateMoreRedDot();
        showPageFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On a show, the config is reloaded only if a hide happened since the last load, then the
        // delayed task is scheduled; on a hide, the next show is marked to reload.
        if (viewCreated && isVisibleToUser) {
            postPortfolioTabShow();
            if (pendingRefresh) {
                pendingRefresh = false;
                loadIndexConfig();
            }

            scheduleStockTask(true);
        } else if (viewCreated && !isVisibleToUser) {

            pendingRefresh = true;
            postPortfolioTabHide();
        }
    }

    /**
     * 设置TAB显示
     */
    private void postPortfolioTabShow() {
        // Broadcasts true for both event types on the default bus; postPortfolioTabHide posts the
        // same pair with false.
        EventBus.getDefault().post(new ToggleHolder(true));
        EventBus.getDefault().post(new SwitchHolder(true));
    }


    /**
     * 设置TAB隐藏
     */
    private void postPortfolioTabHide() {
        //发送 false
        EventBus.getDefault().post(new ToggleHolder(false));
        EventBus.getDefault().post(new SwitchHolder(false));

    }

    /**
     * 刷新动态指数，根据当前的类型
     * 设置头部指数，隐藏底部的指数
     * 设置底部指数，隐藏头部指数
     */
    private void refreshIndexQuote() {
        // Another user's portfolio never shows an index strip.
        if (!isSelfPortfolio) {
            hideIndexQuotes();
            return;
        }
        // With both switches off, both views are dropped and the layout emptied, so turning either
        // switch back on builds a fresh view.
        if (!indexTopOn && !indexBottomOn) {//顶部和底部都未打开
            hideIndexQuotes();
            indexQuoteLayout.removeAllViews();
            indexQuoteViewOnTop = null;
            indexQuoteView = null;
        } else if (topIndexMode) {//显示头部指数
            //显示顶部，隐藏底部
            showTopIndexQuote();
        } else {//显示底部
            showIndexQuote();
        }
        //刷新
        if (topIndexMode && indexQuoteViewOnTop != null && !TextUtils.isEmpty(currentMarket)) {
            indexQuoteViewOnTop.collapse(true, 0L);
        }

    }


    /**
     * 显示顶部指数
     */
    private void showTopIndexQuote() {
        // Unlike the bottom strip, the top strip is rebuilt only when the switches or the page
        // changed, or the view was recreated; otherwise it is left as it is.
        if (indexSwitched || needRefresh) {
            hideIndexQuotes();
            indexQuoteLayout.setVisibility(View.VISIBLE);

            // The existing view is removed before being added back, since adding a view that
            // already has a parent would throw; the same instance is reused.
            if (indexQuoteViewOnTop != null) {
                indexQuoteLayout.removeView(indexQuoteViewOnTop);
            }
            if (indexQuoteViewOnTop == null) {
                indexQuoteViewOnTop = new StockMultiMarketIndexQuoteViewOnTop(getContext());
            }
            indexQuoteViewOnTop.setVisibility(View.VISIBLE);
            indexQuoteLayout.addView(indexQuoteViewOnTop);
            // Attaching to this fragment is done once per view instance.
            if (!indexQuoteViewOnTop.hasContainerFragment()) {
                indexQuoteViewOnTop.attachToFragment(this, true);
            }

            // Clearing both flags makes later shows with no change skip the rebuild.
            indexSwitched = false;
            needRefresh = false;
        }
    }

    /**
     * 显示底部指数
     */
    private void showIndexQuote() {
        // The bottom strip is detached and re-added on every call, with no change check.
        hideIndexQuotes();
        indexQuoteLayout.setVisibility(View.VISIBLE);

        if (indexQuoteView != null) {
            indexQuoteLayout.removeView(indexQuoteView);
        }
        if (indexQuoteView == null) {
            indexQuoteView = new StockMultiMarketIndexQuoteView(getContext());
        }

        indexQuoteView.setVisibility(View.VISIBLE);
        indexQuoteLayout.addView(indexQuoteView);
        if (!indexQuoteView.hasContainerFragment()) {
            indexQuoteView.attachFragment(this, true);
        }
    }

    /**
     * 隐藏指数显示
     */
    private void hideIndexQuotes() {
        if (indexQuoteLayout != null) {
            indexQuoteLayout.setVisibility(View.GONE);
        }
        if (indexQuoteViewOnTop != null) {
            indexQuoteViewOnTop.setVisibility(View.GONE);
        }
        if (indexQuoteView != null) {
            indexQuoteView.setVisibility(View.GONE);
        }
    }


    /**
     * Only acts for another user's portfolio: it hides the HK tip and gives rootView new
     * match-parent layout params with a zero bottom margin; for the user's own portfolio nothing
     * changes.
     */
    private void updateHKTipLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (!isSelfPortfolio) {
            hkDelayTipView.setVisibility(View.GONE);
            setRootBottomMargin(layoutParams, 0);
        }
    }

    /**
     * Replaces rootView's layout params as a whole with the given ones after setting the bottom
     * margin.
     */
    private void setRootBottomMargin(FrameLayout.LayoutParams layoutParams, int margin) {
        layoutParams.setMargins(0, 0, 0, margin);
        rootView.setLayoutParams(layoutParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the strip matching the current mode is paused, and only on the user's own
        // portfolio.
        if (!topIndexMode && indexQuoteView != null) {
            if (isSelfPortfolio) {
                indexQuoteView.pauseAndCollapse();
            }
        }
        if (topIndexMode && indexQuoteViewOnTop != null) {
            if (isSelfPortfolio) {
                indexQuoteViewOnTop.pause();
            }
        }
    }

    @Override
    public boolean isLazyLoadPending() {
        // Returns true when the active strip's back-press handler returns true; otherwise the base
        // class decides.
        if (!topIndexMode && indexQuoteView != null && indexQuoteView.handleBackPress()) {
            return true;
        }

        if (topIndexMode && indexQuoteViewOnTop != null && indexQuoteViewOnTop.handleBackPressed()) {
            return true;
        }
        return super.isLazyLoadPending();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (serviceBound && getContext() != null) {
            // Unbinds only a connection opened in onCreate; pending handler messages are then
            // dropped.
            getContext().unbindService(serviceConnection);
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * -1 means no page has been shown yet, so the first showPageFragment sends no hidden callback.
     */
    private int lastPageType = -1;

    public void showPageFragment() {
        updateHKTipLayout();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        //不设置切换动画
        fragmentTransaction.setCustomAnimations(0, 0);
        rootView.setVisibility(View.VISIBLE);
        // Looking fragments up by tag reuses instances the child manager restored after recreation
        // instead of creating duplicates.
        stockFragment = (PortfolioListFragment) getChildFragmentManager().findFragmentByTag("stock_fragment");
        cubeFragment = (PortfolioListFragment) getChildFragmentManager().findFragmentByTag("cube_fragment");
        fundFragment = (PortfolioListFragment) getChildFragmentManager().findFragmentByTag("fund_fragment");

        // Only the stock page builds the index strip and binds the quote service; the cube and
        // fund pages hide it.
        if (pageType == 3) {
            if (cubeFragment == null) {
                cubeFragment = PortfolioListFragment.newInstance(3, userId);
            }
            fragmentTransaction.replace(R.id.portfolio_root_view, cubeFragment, "cube_fragment");
            hideIndexQuotes();//隐藏行情指数
        } else if (pageType == 1) {
            if (stockFragment == null) {
                stockFragment = PortfolioListFragment.newInstance(1, userId);
            }
            fragmentTransaction.replace(R.id.portfolio_root_view, stockFragment, "stock_fragment");

            // The strip is built before bindQuoteService so the service is handed to the view that
            // now exists.
            refreshIndexQuote();
            bindQuoteService();
        } else if (pageType == 2) {
            if (fundFragment == null) {
                fundFragment = PortfolioListFragment.newInstance(2, userId);
            }
            fragmentTransaction.replace(R.id.portfolio_root_view, fundFragment, "fund_fragment");
            hideIndexQuotes();
        }

        // Committing synchronously puts the new child in place before onPageShown below; allowing
        // state loss lets this run even after state has been saved, at the cost of this change not
        // being kept in the saved state.
        fragmentTransaction.commitNowAllowingStateLoss();

        // Runs after the strip has been rebuilt, so the padding matches whichever index view
        // exists now.
        updateRootPadding();

        //顶部指数的点击事件
        if (topIndexMode && indexQuoteViewOnTop != null) {
            indexQuoteViewOnTop.setOnItemClickListener(new StockMultiMarketIndexQuoteViewOnTop.OnItemClickListener() {
                @Override
                public void onItemClick(View view, Context context, StockQuote stockQuote) {
                    int viewId = view.getId();
                    // Each item opens its own screen and reports a TrackEvent with category 1200
                    // and a distinct code; the two config entries also record their current switch
                    // as "1" or "0".
                    if (viewId == R.id.enter_stock_fund) {
                        FundFlowListActivity.start(context, stockFragment.getPortfolios(), stockFragment.getCurrentPosition(), userId);
                        EventFacade.report(new TrackEvent(1200, 36));
                    } else if (viewId == R.id.enter_stock_news) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extra_stock", stockQuote);
                        DefaultUrlOpener.INSTANCE.open(getContext(), "/news_report_notice_list", bundle);
                        EventFacade.report(new TrackEvent(1200, 39));
                    } else if (viewId == R.id.enter_uncommon_event) {
                        ConfigOptionalActivity.Companion.start(context, stockFragment.getPortfolios(), userId, ConfigOptionEnum.BIGEVENT);
                        TrackEvent trackEvent = new TrackEvent(1200, 38);
                        trackEvent.addProperty("state", EventTipsConfig.isEnabled() ? "1" : "0");//异动设置的开关状态
                        EventFacade.report(trackEvent);
                    } else if (viewId == R.id.enter_stock_transaction) {
                        ConfigOptionalActivity.Companion.start(context, stockFragment.getPortfolios(), userId, ConfigOptionEnum.CHANGES);
                        TrackEvent trackEvent = new TrackEvent(1200, 37);
                        trackEvent.addProperty("state", DynamicTipsConfig.isEnabled() ? "1" : "0");// 盘口设置的开关状态

                        EventFacade.report(trackEvent);
                    }
                }
            });
        }

        // The previous page is told it is hidden before the current one is told it is shown;
        // reloading the same page, for example 1 to 1, sends the stock fragment onPageHidden and
        // then onPageShown.
        if (lastPageType != -1) {//上次显示的类型
            if ((lastPageType == 1) && stockFragment != null) {
                stockFragment.onPageHidden();
            } else if ((lastPageType == 2) && fundFragment != null) {
                fundFragment.onPageHidden();
            } else if ((lastPageType == 3) && cubeFragment != null) {
                cubeFragment.onPageHidden();
            }
        }

        if (pageType == 3 && cubeFragment != null) {
            cubeFragment.onPageShown();
        } else if (pageType == 1 && stockFragment != null) {
            stockFragment.onPageShown();
        } else if (pageType == 2 && fundFragment != null) {
            fundFragment.onPageShown();
        }
        lastPageType = pageType;

        updatePageTabs();
    }

    /**
     * 底部指数和顶部指数两种选择
     * 将行情的服务绑定到指数View并启动
     */
    private void bindQuoteService() {
        // Passes the current service, possibly still null, to the active strip; the bottom strip
        // then refreshes its quotes, while the top strip resumes.
        if (!topIndexMode && indexQuoteView != null && isSelfPortfolio) {
            indexQuoteView.setService(marketService);
            indexQuoteView.refreshQuotes();
        }

        if (topIndexMode && indexQuoteViewOnTop != null && isSelfPortfolio) {
            indexQuoteViewOnTop.setService(marketService);
            indexQuoteViewOnTop.resume();
        }
    }

    /**
     * 根据指数位置设置内容区的边距
     */
    private void updateRootPadding() {
        // On the stock page, the top strip gets 50 dp of top padding and the bottom strip 30 dp of
        // bottom padding; at a density of 3, 50 dp becomes 150 px. All other cases reset the
        // padding to zero.
        if (!isSelfPortfolio) {//非自选不处理
            return;
        }
        if (topIndexMode && indexQuoteViewOnTop != null) {//顶部指数
            if (pageType == 1) {//自选股页面留出顶部指数的高度
                rootView.setPadding(0, (int) DisplayUtils.dipToPx(getContext(), stockPaddingDp), 0, 0);
            } else {
                rootView.setPadding(0, 0, 0, 0);
            }
        } else if (!topIndexMode && indexQuoteView != null) {
            if (pageType == 1) {//自选股页面留出底部指数的高度
                rootView.setPadding(0, 0, 0, (int) DisplayUtils.dipToPx(getContext(), indexBottomPaddingDp));//指数底部
            } else {
                rootView.setPadding(0, 0, 0, 0);
            }
        } else {
            rootView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Marks the tab for the current page as selected; for the user's own portfolio, the
     * create-cube button appears only on the cube page and the more area only on the stock and
     * fund pages, while another user's portfolio hides all actions and shows only back.
     */
    public void updatePageTabs() {
        if (pageStockView != null) {
            pageStockView.setSelected(pageType == 1);
        }
        if (pageCubeView != null) {
            pageCubeView.setSelected(pageType == 3);
        }
        if (pageFundView != null) {
            pageFundView.setSelected(pageType == 2);
        }

        if (isSelfPortfolio) {//自选
            if (pageType == 3) {//组合
                if (createCubeView != null) {
                    createCubeView.setVisibility(View.VISIBLE);
                }
                if (actionMoreLayout != null) {
                    actionMoreLayout.setVisibility(View.GONE);
                }
            } else if (pageType == 1) {//股票
                if (createCubeView != null) {
                    createCubeView.setVisibility(View.GONE);
                }
                if (actionMoreLayout != null) {
                    actionMoreLayout.setVisibility(View.VISIBLE);
                }
            } else if (pageType == 2) {
                if (createCubeView != null) {
                    createCubeView.setVisibility(View.GONE);
                }
                if (actionMoreLayout != null) {
                    actionMoreLayout.setVisibility(View.VISIBLE);
                }
            }

            // Called after the more area's visibility is set, because the red dot is updated only
            // while that area is visible.
            updateMoreRedDot();
        } else {//隐藏
            if (messageView != null) {
                messageView.setVisibility(View.GONE);
            }
            if (createCubeView != null) {
                createCubeView.setVisibility(View.GONE);
            }
            if (messageView != null) {
                messageView.setVisibility(View.GONE);
            }
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }
            if (actionMoreLayout != null) {
                actionMoreLayout.setVisibility(View.GONE);
            }
            if (backView != null) {
                backView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateMoreRedDot() {

        //更多按钮上的小红点
        if (actionMoreLayout != null && actionMoreLayout.getVisibility() == View.VISIBLE) {
            // The dot shows while the "STOCK_SETTING" flag is true, which is also the default when
            // the flag is absent; tapping more stores false.
            boolean show = StockPreferences.getStockNameStorage().getBoolean("STOCK_SETTING", true);
            View dot = actionBar.findViewById(R.id.action_more_pot);
            if (dot != null) {
                dot.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void bindTabClickListeners() {
        if (actionBar == null) {
            return;
        }

        //点击切换页面
        if (pageStockView != null) {
            pageStockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击了自选股
                    switchPage(1);
                }
            });
        }
        if (pageCubeView != null) {
            pageCubeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //点击了组合
                    switchPage(3);
                }
            });
        }
        if (pageFundView != null) {
            pageFundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //点击了基金类型
                    switchPage(2);
                }
            });
        }

        //注册操作区域
        if (isSelfPortfolio) {
            if (createCubeView != null) {
                createCubeView.setOnClickListener(tabClickListener);
            }
            if (messageView != null) {
                messageView.setOnClickListener(tabClickListener);
            }
            if (searchView != null) {
                searchView.setOnClickListener(tabClickListener);
            }
            if (moreView != null) {
                moreView.setOnClickListener(tabClickListener);
            }
            if (actionMoreLayout != null) {
                actionMoreLayout.setOnClickListener(tabClickListener);
            }
        } else {
            if (backView != null) {
                backView.setOnClickListener(tabClickListener);
            }
        }
    }

    public void switchPage(int page) {
        // Tapping the current tab does nothing.
        if (page == pageType) {
            return;
        }
        setPageType(page);
        // The chosen page is also persisted in preferences.
        StockPreferences.setPortfolioPageType(page);
        // Forces showTopIndexQuote to rebuild the top strip for the new page.
        indexSwitched = true;
        showPageFragment();
        if (hkDelayTipView != null) {
            // The HK delay tip is refreshed on the stock page and hidden on the others.
            if (page == 1) {
                hkDelayTipView.refresh();
            } else {
                hkDelayTipView.hide();
            }
        }

        if (!topIndexMode && indexQuoteView != null) {
            indexQuoteView.collapse();
        }

        // The top strip is collapsed only when landing on the stock page, while the bottom strip
        // is collapsed on any switch.
        if (page == 1 && topIndexMode && indexQuoteViewOnTop != null) {
            indexQuoteViewOnTop.collapse(false, 100L);
        }
    }


    /**
     * 操作栏按钮点击监听
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.action_create_cube) {//创建组合
                onCreateCubeClick();
            } else if (viewId == R.id.action_search) {//搜索
                Bundle bundle = new Bundle();
                // Opens the search route with from-page "otl", then overrides the host activity's
                // transition animation.
                bundle.putString("extra_from_page", "otl");
                DefaultUrlOpener.INSTANCE.open(getContext(), "/u_search", bundle);
                getActivity().overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out);
            } else if (viewId == R.id.action_message) {//消息
                // Passes the host activity to the app info's closePage, only when both are
                // present.
                if (getActivity() != null && AppRouter.getAppInfo() != null) {
                    AppRouter.getAppInfo().closePage(getActivity());
                }
            } else if (viewId == R.id.action_more_layout || viewId == R.id.action_more) {//更多
                Intent i = new Intent(getContext(), StockSettingActivity.class);
                // The fund page asks the settings screen to hide its stock notification option.
                if (pageType == 2) {
                    i.putExtra("extra_hide_stock_notify", true);
                }
                startActivity(i);
                StockPreferences.getStockNameStorage().putBoolean("STOCK_SETTING", false);//隐藏更多按钮的小红点

                TrackEvent trackEvent = new TrackEvent(1200, 32);
                // Reports the page the settings were opened from as a string, for example "2" on
                // the fund page.
                trackEvent.addProperty("type", String.valueOf(pageType));
                EventFacade.report(trackEvent);
            } else if (viewId == R.id.action_back) {//返回
                // Back finishes the host activity.
                getActivity().finish();
            }
        }
    };

    /**
     * 创建组合按钮点击
     */

    private void onCreateCubeClick() {

        // Anonymous users are sent to openPage and return early, so the tracking event at the end
        // is reported only for signed-in users.
        if (AccountSession.getInstance().isAnonymous()) {//需要登录
            AppRouter.getAppInfo().openPage((Activity) getActivity());
            return;
        } else {//检查能否创建组合
            StockModuleManager.getInstance().getStockApi().fetchAllowCreate(new ResponseListener() {
                @Override
                public void onResponse(Object object) {
                    // The reply is cast to RequestResult2; on success the create-cube route opens,
                    // otherwise its message is shown as a toast.
                    RequestResult2 response = (RequestResult2) object;
                    if (response.getSuccess()) {
                        DefaultUrlOpener.INSTANCE.open(getContext(), "/create_cube");
                    } else {
                        ErrorNotifier.showToast(response.getMessage());
                    }
                }

                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    ErrorNotifier.showError(exception);
                }
            });
        }

        // Reported right after the request is sent, before its result arrives.
        TrackEvent trackEvent = new TrackEvent(1400, 2);
        EventFacade.report(trackEvent);

    }


    public void setUnreadCount(String unreadCount) {
        // The badge image is looked up by id each call and updated with the given count text.
        DisplayUtils.setUnreadBadge(unreadCount, (ImageView) this.findViewInLayout(R.id.unread_count));
    }

    /**
     * 刷新当前页Fragment
     */
    public void refreshCurrentPage() {
        //刷新股票页面
        if (pageType == 1) {
            if (stockFragment != null) {
                stockFragment.refresh();//刷新自选股组合信息
                // Besides reloading the stock list, the last received market is reapplied to the
                // active strip when one is known.
                if (topIndexMode && indexQuoteViewOnTop != null && !TextUtils.isEmpty(currentMarket)) {
                    indexQuoteViewOnTop.setCurrentMarket(currentMarket);
                }
                if (!topIndexMode && indexQuoteView != null && !TextUtils.isEmpty(currentMarket)) {
                    indexQuoteView.setCurrentMarket(currentMarket);
                }
            }
        }

        //刷新 Cube 页面
        if (pageType == 3) {
            if (cubeFragment != null) {
                cubeFragment.refresh();//刷新组合页
            }
        }

        //刷新基金页面
        if (pageType == 2) {
            if (fundFragment != null) {
                fundFragment.refresh();//刷新基金页
            }
        }
    }



    /**
     * 页面结束的回调，转发给当前的子页面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Page 1 forwards results to the stock fragment; any other page type, including 2,
        // forwards them to the cube fragment when it exists.
        if (pageType == 1) {
            if (stockFragment != null) {
                stockFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (cubeFragment != null) {
                cubeFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Subscribe
    public void onPortfolioListChange(PortfolioListFragment.PortfolioListChangeEvent event) {
        // List changes update the HK tip only on the user's own stock page, then the tip layout is
        // recalculated.
        if (hkDelayTipView != null && pageType == 1 && isSelfPortfolio) {
            hkDelayTipView.updateQuotes(event.quotes);
            updateHKTipLayout();
        }
    }

    @Subscribe
    public void onClosePortfolioHKDelayTips(HKDelayTipsCloseEvent event) {
        // Only recalculates the tip layout; updateHKTipLayout changes something only for another
        // user's portfolio.
        if (hkDelayTipView != null) {
            updateHKTipLayout();
        }
    }

    @Subscribe
    public void onNotifyUpdate(PackageMarker pkg) {
        // Refreshes the stock list whenever it exists, whatever page is current.
        if (stockFragment != null) {
            stockFragment.refresh();//刷自选股组合
        }
    }

    @Subscribe
    public void setStockIndexQuoteCurrentMarket(CurrentMarketEvent event) {
        // The market is stored even when no strip exists, so later refreshes and index changes can
        // reapply it.
        currentMarket = event.market;
        if (topIndexMode && indexQuoteViewOnTop != null && isSelfPortfolio) {
            indexQuoteViewOnTop.setCurrentMarket(event.market);
        }

        if (!topIndexMode && indexQuoteView != null && isSelfPortfolio) {
            indexQuoteView.setCurrentMarket(event.market);
        }
    }

    /**
     * 指数变化后，重新设置当前市场
     */
    @Subscribe
    public void UpdateIndexChangeEvent(PortfolioFragment.IndexChangeEvent event) {
        // Reapplies the stored market to the active strip, skipped while no market has been
        // received.
        if (topIndexMode && indexQuoteViewOnTop != null && !TextUtils.isEmpty(currentMarket) && isSelfPortfolio) {
            indexQuoteViewOnTop.setCurrentMarket(currentMarket);
        }

        if (!topIndexMode && indexQuoteView != null && !TextUtils.isEmpty(currentMarket) && isSelfPortfolio) {
            indexQuoteView.setCurrentMarket(currentMarket);
        }
    }

    /**
     * fragment显示时，延时两秒执行 runDelayedHKTip
     */
    private void scheduleStockTask(Boolean visibility) {
        // Schedules only when both the user-visible hint and the argument are true and the method
        // provider enables "portfolio"; the task runs two seconds later on ThreadPools.mainWorker.
        boolean visible = getUserVisibleHint() && visibility;

        if (visible) {//fragment显示
            if (MethodProviderLocator.getMethodProvider() != null && MethodProviderLocator.getMethodProvider().isEnabled("portfolio")) {
                PortfolioFragment fragment = this;
                ThreadPools.mainWorker.schedule(() -> fragment.runDelayedHKTip(), 2L, TimeUnit.SECONDS);
            }
        }
    }

    //只执行一次
    private void runDelayedHKTip() {
        // Runs at most once per instance; if app info is missing, the flag stays set and a later
        // scheduled run tries again.
        if (hkTipPending && AppRouter.getAppInfo() != null) {
            AppRouter.getAppInfo().closePage((Activity) getActivity());
            hkTipPending = false;
        }
    }


    //空标记事件
    public static class HKDelayTipsCloseEvent {

    }

    /**
     * Carries the market string; the field is package-private and read directly by
     * setStockIndexQuoteCurrentMarket.
     */
    public static class CurrentMarketEvent  {
        String market;
        public CurrentMarketEvent(String market) { this.market = market; }
    }

    /**
     * A payload-free event; its subscriber reapplies the stored currentMarket to the active strip.
     */
    public static class IndexChangeEvent {}

}
