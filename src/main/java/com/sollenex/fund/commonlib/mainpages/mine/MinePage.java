/*
 * Builds a holdings screen that a presenter fills through the showMine, showAipTop, showInnerMsg,
 * showUserInfo and showUnconfirmed callbacks. Each callback stores its value and calls
 * rebuildList, which regenerates the whole RecyclerView item list from the stored fields. The list
 * is split into sections by product type, and each section starts with a sort header whose list
 * index goes into headerPositions, so tab double-clicks can cycle through the sections. Taps
 * inside list cells arrive as UrlEvent posts on EventBus, are filtered by pageUuid and are routed
 * by URL pattern. The page registers for these events in visible and unregisters in invisible, and
 * the sort mode for each section is kept in UserSettings.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.logging.core.Logger;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.db.lock.LockDaoHelper;
import com.sollenex.fund.commonlib.fundutils.ChineseStringComparator;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.mainwindow.BaseMainPage;
import com.sollenex.fund.commonlib.mainwindow.MainWindowController;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.AIPTopRsp;
import com.sollenex.fund.commonlib.model.CheckUserInfo;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.HoldUnconfirmRsp;
import com.sollenex.fund.commonlib.model.InnerMsg;
import com.sollenex.fund.commonlib.model.MineWrap;
import com.sollenex.fund.commonlib.model.Summary;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.moduleService.entry.HoldingWindowProvider;
import com.sollenex.fund.commonlib.moduleService.search.ISearchService;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.StickyHeaderRecyclerViewContainer;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;
import com.sollenex.fund.djbasiclib.utils.UrlUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MinePage extends BaseMainPage implements MineContract.View2 {

    View loginButton, openAccountButton;
    View unloginContainer;
    StickyHeaderRecyclerViewContainer stickyContainer;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    MineCompositeAdapter adapter;
    private View rootView;
    View messageButton;
    TextView messageNewText;
    /**
     * Header list positions in ascending order. collectSortPositions rebuilds this from
     * headerPositions on every tab double-click, and scrollIndex indexes into it.
     */
    List<Integer> sortPositions;
    /**
     * Maps a section title to the list index of its sort header. addSortHeader fills it during
     * rebuildList, and clearHeaderCache empties it. rebuildList only overwrites entries, so titles
     * of sections that are no longer built stay until the next clear.
     */
    private HashMap<String, Integer> headerPositions = new HashMap<String, Integer>();
    ImageView backButton;
    FrameLayout navBar;
    /**
     * Sort mode for the PE section. The constructor does not load this one from UserSettings,
     * unlike the other four, so it starts at 0 until a PE sort is picked.
     */
    private int peSortType;

    //原始数据
    MineWrap mineWrap;
    AIPTopRsp aipTop;
    InnerMsg innerMsg;
    private CheckUserInfo userInfo;
    /**
     * Only its count is read, to build the pending-confirmation text on the trade row. A count of
     * 0 or less leaves that text empty.
     */
    HoldUnconfirmRsp holdUnconfirm;

    private int sortIndex = 0;
    /**
     * State for the nav-bar double-tap detector in bindViews. After each touch is handled,
     * tapCount is back to 0 or 1.
     */
    int tapCount = 0;
    long firstTapTime = 0;
    long secondTapTime = 0;

    /**
     * Static, so every MinePage in the process shares one value. It is passed to the composite and
     * header adapters and compared with UrlEvent.uuid, so events carrying another uuid are
     * ignored.
     */
    private final static String pageUuid = UUID.randomUUID().toString();

    /**
     * Index into sortPositions for the next tab double-click jump. Any move touch on the list
     * resets it to 0, so a manual scroll restarts the cycle at the first section.
     */
    int scrollIndex = 0;
    private int fundSortType; // 基金排序
    /**
     * Items kept by addXianjinbaoItems on the latest rebuild. addFundItems reads its size to
     * decide on the empty state. It stays null until a rebuild reaches the holdings branch.
     */
    private ArrayList<MineFundAdapter.MineFundItem> cashItems; // 现金宝
    private int cashSortType;// 货币基金排序
    private int groupSortType;//养基组合排序
    private int brokerSortType;//券商受益凭证&理财产品排序

    /**
     * Created eagerly with this page as its view, so it exists before getView binds any views.
     */
    MineContract.Presenter presenter = new MinePresenter(this);

    /**
     * Restores four of the five per-section sort modes. The keys read here must match the keys
     * that sortTypeKey produces and rebuildList writes.
     */
    public MinePage(MainWindowController parent, Bundle state) {
        super(parent, state);
        fundSortType = UserSettings.getInstance().getSortHolding("fund");
        brokerSortType = UserSettings.getInstance().getSortHolding("broker");
        groupSortType = UserSettings.getInstance().getSortHolding("group");
        cashSortType = UserSettings.getInstance().getSortHolding("cash");
    }

    @Override
    public int getPageID() {
        return 10001;
    }

    /**
     * bindViews must run first, because every field used below is assigned there. The adapter is
     * created before the touch listener is installed but attached after it.
     */
    private void setupViews(View itemView) {
        bindViews(itemView);

        layoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new MineCompositeAdapter(pageUuid);

        // Any drag on the list resets scrollIndex to 0. Returning false lets the RecyclerView
        // still handle the touch and scroll normally.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    scrollIndex = 0;
                }
                return false;
            }
        });
        recyclerView.setAdapter(adapter);

        // Reports an analytics event, then opens route 25 with a source tag in the bundle.
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(10400, 10));

                Bundle bundle = new Bundle();
                bundle.putString("source", "dj_android_mm_message");
                RouteManager.getInstance().openPage(controller.getWindowController(), 25, bundle);
            }
        });
        // Runs once per inflated view, so the logged-in visibility changes are applied when the
        // view is built, not each time the page becomes visible.
        refreshLoginState();
    }


    /**
     * Inflates a fresh layout on every call and rebinds all view fields to it. A second call
     * therefore replaces the views that the other methods write to.
     */
    @Override
    public View getView() {
        rootView = LayoutInflater.from(getHostActivity()).inflate(
                R.layout.page_mine_3, null, false);
        setupViews(rootView);
        return rootView;
    }


    /**
     * The status-bar spacer takes its height from FundViewUtils so content starts below it. The
     * cast assumes the spacer sits inside a LinearLayout.
     */
    private void bindViews(View rootView) {
        View statusBar = rootView.findViewById(R.id.status_bar);
        LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        barParams.height = FundViewUtils.getFundTopPadding();
        statusBar.setLayoutParams(barParams);
        navBar = (FrameLayout) rootView.findViewById(R.id.fl_nav_bar);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        // Finishes the whole host activity instead of stepping back one page in the window
        // controller.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        // Double-tap detection on the nav bar. Two ACTION_DOWNs less than 800 ms apart, as read
        // from SystemClock.uptimeMillis, scroll to the top. A slower second tap becomes
        // the new first tap. For example, taps at 100 and 700 scroll; taps at 100 and 1000 set
        // firstTapTime to 1000 and tapCount to 1. Returning true consumes every touch on the bar.
        navBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tapCount++;
                    if (1 == tapCount) {
                        firstTapTime = SystemClock.uptimeMillis();
                    } else if (2 == tapCount) {
                        secondTapTime = SystemClock.uptimeMillis();
                        if (secondTapTime - firstTapTime < 800) {
                            scrollToTop();
                            tapCount = 0;
                            firstTapTime = 0;
                        } else {
                            firstTapTime = secondTapTime;
                            tapCount = 1;
                        }
                        secondTapTime = 0;
                    }
                }
                return true;
            }
        });
        // The sticky header comes from a separate MineHeaderAdapter built with the same pageUuid.
        // rebuildList calls refreshStickyHeader after each submit.
        stickyContainer = (StickyHeaderRecyclerViewContainer) rootView.findViewById(R.id.login_container);
        stickyContainer.setStickyHeader(new MineHeaderAdapter(pageUuid).getStickyHeader());
        unloginContainer = rootView.findViewById(R.id.unlogin_container);
        loginButton = rootView.findViewById(R.id.btn_login);
        openAccountButton = rootView.findViewById(R.id.btn_openaccount);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_income);
        messageButton = rootView.findViewById(R.id.message);
        messageNewText = (TextView) rootView.findViewById(R.id.message_new);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().openLoginWindow(controller.getWindowController(), new LoginManager.LoginWindowCallback() {
                    @Override
                    public boolean onLoginSuccess() {
                        return false;
                    }

                    @Override
                    public boolean onLoginCancel() {
                        return false;
                    }
                });
            }
        });
        openAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the order flow reports ready and the window's current page has ID 87, the
                // window steps back one page. A failure is ignored.
                PeStoreManager.getInstance().startOrderWithCallback(controller.getWindowController(),new TradeOrderManager.OrderCallback() {
                    @Override
                    public void onOrderReady(Order order) {
                        if(controller.getWindowController().getCurrentPage().getPageID() == 87){
                            controller.getWindowController().showPrevious();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });

        // The settings label shown to logged-out users opens route 3.
        rootView.findViewById(R.id.tv_setting_unlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openPageSimple(controller.getWindowController(), 3);
            }
        });


    }

    /**
     * Acts only when logged in: it shows the back button and hides the logged-out settings label,
     * the message button and its badge. When logged out, the layout's default visibility stays as
     * it is.
     */
    private void refreshLoginState() {
        if (AppConfig.getInstance().isLoggedIn()) {
            backButton.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_setting_unlogin).setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            messageNewText.setVisibility(View.GONE);
        }
    }

    /**
     * With loading true, the list container is shown and the logged-out panel is hidden; with
     * false, the reverse. In the false case the list container becomes INVISIBLE rather than GONE,
     * so it keeps its layout size. The message button is shown only when not logged in, matching
     * refreshLoginState.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            if (!AppConfig.getInstance().isLoggedIn()) {
                messageButton.setVisibility(View.VISIBLE);
            }
            stickyContainer.setVisibility(View.VISIBLE);
            unloginContainer.setVisibility(View.GONE);
        } else {
            messageButton.setVisibility(View.GONE);
            stickyContainer.setVisibility(View.INVISIBLE);
            unloginContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMine(MineWrap mineWrap) {
        this.mineWrap = mineWrap;
        // Passing the stored fund mode with a null type leaves the other sections on their
        // remembered modes, because rebuildList changes only the field for the type it is given.
        rebuildList(fundSortType, null);//初始化基金的排序方式
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing)
            showLoadingDialog();
        else {
            dismissLoadingDialog();
        }
    }

    @Override
    public void showAipTop(AIPTopRsp aipTop) {
        this.aipTop = aipTop;
        rebuildList(fundSortType, null);
    }

    @Override
    public void showInnerMsg(InnerMsg innerMsg) {
        this.innerMsg = innerMsg;
        rebuildList(fundSortType, null);
    }

    @Override
    public void showUserInfo(CheckUserInfo userInfo) {
        this.userInfo = userInfo;
        rebuildList(fundSortType, null);
    }

    @Override
    public void showUnconfirmed(HoldUnconfirmRsp holdUnconfirm) {
        this.holdUnconfirm = holdUnconfirm;
        rebuildList(fundSortType, null);
    }

    /**
     * Badge rules: 0 or less hides it, 1 to 99 shows the number, and 100 or more shows three dots.
     * For example, a count of 5 shows 5 and a count of 150 shows the dots.
     */
    @Override
    public void showCount(int count) {
        if (count <= 0) {
            messageNewText.setVisibility(View.GONE);
        } else if (count <= 99) {
            messageNewText.setVisibility(View.VISIBLE);
            messageNewText.setText(count + "");
        } else {
            messageNewText.setVisibility(View.VISIBLE);
            messageNewText.setText("•••");
        }
    }

    @Override
    public WindowController getWindowController() {
        return controller.getWindowController();
    }

    /**
     * The lock check runs on every visibility. Result 0 clears the need-check flag, may show the
     * gesture prompt and calls clearHeaderCache. Result 1 switches the main window to page 10003.
     * Result 2 only calls clearHeaderCache. Any other result does nothing.
     */
    @Override
    public void visible() {
        super.visible();
        LockManager.getInstance().checkLock(new LockManager.LockCallback() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    Logger.log("lock_lg", "minePage succ");
                    LockManager.getInstance().setNeedCheckLock(false);
                    showGuideDialog();
                    clearHeaderCache();
                } else if (result == 1) {
                    controller.switchPage(10003, null);
                } else if (result == 2) {
                    clearHeaderCache();
                }
            }
        });
        // The guard stops a second register of this subscriber, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Shows the prompt only when all three hold: the user is logged in, LockDaoHelper has no lock
     * record for the uid, and UserSettings has no shown flag for that uid.
     */
    private void showGuideDialog() { //弹出无密码锁, 开启手势锁dialog
        boolean logged = LoginManager.getInstance().isLoggedIn();

        String uid = LoginManager.getInstance().getUid();
        boolean hasLock = LockDaoHelper.getInstance().getLockData(LoginManager.getInstance().getUid()) != null;
        boolean showed = UserSettings.getInstance().hasShowGestureDlg(uid);

        if (logged && !hasLock && !showed) {
            OpenGestureDialog openGestureDialog = new OpenGestureDialog(getHostActivity(), LoginManager.getInstance().getUid(), controller.getWindowController());
            openGestureDialog.show();
        }
    }


    /**
     * Once unregistered, the page does not receive UrlEvents posted while it is hidden.
     */
    @Override
    public void invisible() {
        super.invisible();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Calls presenter.onResume, then empties headerPositions. The next rebuildList refills the map
     * as it adds headers.
     */
    private void clearHeaderCache() {
        presenter.onResume();
        headerPositions.clear();
    }

    /**
     * Delivered on the main thread. The patterns are tested top to bottom, mostly with contains,
     * so the first matching branch wins. The open_trade string and the last specific link use
     * exact comparisons instead. Any URL that matches nothing is opened by the final fallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UrlEvent event) {
        if (!event.uuid.equals(pageUuid)) return;// 不是本page的event，直接返回

        if (FundStringUtil.isEmpty(event.url)) return;

        // Sort requests arrive as colon-separated text: the second field is a vertical offset and
        // the third is the section title. For example, show_soft_dialog:-120:T passes 120 and T to
        // showSortDialog, while a request with only two fields shows nothing. The offset is parsed
        // before the length check, so a missing or non-numeric second field throws.
        if (event.url.contains("show_soft_dialog")) {
            String[] sss = event.url.split(":");
            int y_Offset = Integer.valueOf(sss[1]);
            if (sss.length >= 3) {
                showSortDialog(Math.abs(y_Offset), sss[2]);
            }
            return;
        }


        // For the in-transit trade list, the user service's type byte is put in the bundle when
        // that service is registered, then route 18 opens.
        if (event.url.contains("https://funds.example/trade-list/on-way")) {
            Bundle bundle = new Bundle();
            EventManager.getInstance().report(new DJEvent(10400, 7));
            HoldingWindowProvider userServiceProvider = ServiceRegistry.getInstance().getUserService();
            if (userServiceProvider != null) {
                bundle.putByte("key_data", userServiceProvider.getType());
            }
            RouteManager.getInstance().openPage(controller.getWindowController(), 18, bundle);
            return;
        }


        if (event.url.contains("https://funds.example/autoinvesment/list-all")) {
            EventManager.getInstance().report(new DJEvent(10400, 5));
            RouteManager.getInstance().openPageSimple(controller.getWindowController(), 96);
            return;
        }

        if (event.url.contains("https://funds.example/analysis/assets")) {
            EventManager.getInstance().report(new DJEvent(10400, 2));
            RouteManager.getInstance().openUrlSimple(controller.getWindowController(), event.url);
            return;
        }

        // For a holdings cell, the query parameters are rebuilt into a MineFundItem and passed to
        // the presenter, which opens the matching window.
        if (event.url.contains("https://funds.example/position")) {
            MineFundAdapter.MineFundItem info = parseHoldingItem(event.url);
            presenter.openFundWindow(controller.getWindowController(), info);
            return;
        }

        // Matches only this exact query string, navigation colour parameters included. Other forms
        // of the link fall through to the generic open at the end.
        if (event.url.contains("https://funds.example/redpacket/packet-list?nav-bg-color=%23fd5100&nav-text-color=%23ffffff")) {
            EventManager.getInstance().report(new DJEvent(10400, 9));
            RouteManager.getInstance().openUrlSimple(controller.getWindowController(), event.url);
            return;
        }
        // This link reloads data through the presenter instead of navigating.
        if (event.url.contains("https://funds.example/trade-list/all")) {
            presenter.refresh();
            return;
        }
        if (event.url.contains("https://funds.example/search")) {
            EventManager.getInstance().report(new DJEvent(10400, 8));
            ISearchService searchService = ServiceRegistry.getInstance().getSearchService();
            if (searchService != null)
                searchService.openSearchPage(controller.getWindowController());
            return;
        }
        if (event.url.contains("https://funds.example/weeklysale")) {
            RouteManager.getInstance().openPageSimple(controller.getWindowController(), 120);
            return;
        }

        // A tip tap marks the message read and routes it unless its ttype is close. It then drops
        // the stored innerMsg and rebuilds, so the tip row disappears. equalsIgnoreCase is called
        // on ttype, so a URL without that parameter throws.
        if (event.url.contains("https://funds.example/tips")) {
            InnerMsg msg = parseInnerMsg(event.url);
            presenter.markMessageRead(msg.id);
            if (!msg.ttype.equalsIgnoreCase("close")) {
                FundRouter.routeInnerMsgInWindow(controller.getWindowController(), msg);
            }
            innerMsg = null;
            rebuildList(fundSortType, null);
            return;
        }
        if (event.url.equals("open_trade")) {
            PeStoreManager.getInstance().startOrderWithCallback(controller.getWindowController(),new TradeOrderManager.OrderCallback() {
                @Override
                public void onOrderReady(Order order) {
                    if(controller.getWindowController().getCurrentPage().getPageID() == 87){
                        controller.getWindowController().showPrevious();
                    }
                }

                @Override
                public void onFailed() {

                }
            });
            return;
        }
        if (event.url.equalsIgnoreCase("https://funds.example/fenhong")) {
            EventManager.getInstance().report(new DJEvent(10400, 11));
            RouteManager.getInstance().openPageSimple(controller.getWindowController(), 119);
            return;
        }

        // Fallback for any URL that no branch above matched.
        RouteManager.getInstance().openUrlSimple(controller.getWindowController(), event.url);
    }

    /**
     * Each numeric field is set only when its parameter is non-empty; otherwise it keeps the value
     * from the MineFundItem constructor. fdCode, fdName and type are copied even when absent,
     * which leaves them null. A non-numeric value throws NumberFormatException. For example, a
     * query with fdCode=1 and marketValue=2.5 yields fdCode 1, marketValue 2.5 and a null fdName.
     */
    MineFundAdapter.MineFundItem parseHoldingItem(String url) {
        MineFundAdapter.MineFundItem info = new MineFundAdapter.MineFundItem();
        Map<String, String> params = UrlUtils.parseQueryParams(url);
        if (params != null) {
            if (!FundStringUtil.isEmpty(params.get("marketValue")))
                info.marketValue = Double.valueOf(params.get("marketValue"));
            if (!FundStringUtil.isEmpty(params.get("holdGain")))
                info.holdGain = Double.valueOf(params.get("holdGain"));
            if (!FundStringUtil.isEmpty(params.get("dailyGain")))
                info.dailyGain = Double.valueOf(params.get("dailyGain"));
            if (!FundStringUtil.isEmpty(params.get("totalGain")))
                info.totalGain = Double.valueOf(params.get("totalGain"));
            if (!FundStringUtil.isEmpty(params.get("volume")))
                info.volume = Double.valueOf(params.get("volume"));
            if (!FundStringUtil.isEmpty(params.get("ts")))
                info.ts = Long.valueOf(params.get("ts"));
            if (!FundStringUtil.isEmpty(params.get("source")))
                info.source = params.get("source");


            info.fdCode = params.get("fdCode");
            info.fdName = params.get("fdName");
            info.type = params.get("type");
        }
        return info;
    }

    /**
     * Copies each query parameter by name. Only url is passed through the one-argument
     * URLDecoder.decode, which uses the platform default charset.
     */
    InnerMsg parseInnerMsg(String url) {
        InnerMsg msg = new InnerMsg();
        Map<String, String> params = UrlUtils.parseQueryParams(url);
        if (params != null) {
            msg.id = params.get("id");
            msg.uid = params.get("uid");
            msg.title = params.get("title");
            msg.description = params.get("description");
            if (!FundStringUtil.isEmpty(params.get("url")))
                msg.url = URLDecoder.decode(params.get("url"));
            msg.ts = params.get("ts");
            msg.read = params.get("read");
            msg.ttype = params.get("ttype");
            msg.order_type = params.get("order_type");
            msg.summary = params.get("summary");
            msg.read = params.get("read");
        }
        return msg;
    }

    /**
     * 刷新列表
     *
     * @param sort 排序方式
     * @param type 列表类型 null为走第一种养基类型
     */
    void rebuildList(int sort, String type) {
        // A null or empty type is treated as the fund section, which is why the show callbacks
        // pass null.
        if (FundStringUtil.isEmpty(type)) {
            type = ResourceUtil.getString(R.string.fund);
        }
        // Nothing is built until showMine has supplied data. Until then, the other show callbacks
        // only store their value.
        if (mineWrap == null) return;

        String itmeType = sortTypeKey(type);
        // The mode is saved before any item is built, even when the holdings branch is never
        // reached.
        UserSettings.getInstance().setSortHolding(sort, itmeType);
        List<Object> items = new ArrayList<Object>();

        // The tip row needs an innerMsg with a non-empty summary. It goes in first and can be
        // pushed down by the index-0 inserts below.
        if (innerMsg != null && !FundStringUtil.isEmpty(innerMsg.summary)) {
            TipComponent.TipInfo tipInfo = TipComponent.TipInfo.fromMsg(innerMsg);
            items.add(tipInfo);
        }

        AssetsComponent.AssetsInfo assetsInfo;
        if (mineWrap.holdingSummary != null) {
            assetsInfo = AssetsComponent.AssetsInfo.fromWrap(mineWrap);
        } else {
            assetsInfo = new AssetsComponent.AssetsInfo();
        }

        // Order depends on login. When logged in, the assets card and then the user-check row are
        // inserted at index 0, giving user check, assets, tip. When logged out, both are appended
        // after the tip.
        if (AppConfig.getInstance().isLoggedIn()) {
            items.add(0, assetsInfo);
        } else {
            items.add(assetsInfo);
        }

        UserInfoCheckComponent.UserInfoCheckInfo userInfoCheckInfo = new UserInfoCheckComponent.UserInfoCheckInfo();
        // The user-check row appears only when userInfo exists and its status is false.
        if (userInfo != null && !userInfo.status) {
            if (AppConfig.getInstance().isLoggedIn()) {
                items.add(0, userInfoCheckInfo);
            } else {
                items.add(userInfoCheckInfo);
            }
        } else {
            items.remove(userInfoCheckInfo);
        }

        // The trade row needs an account user and either a logged-in state or getOpenTrade true.
        // With a count of 3, the text states that 3 trades are being confirmed; with no pending
        // count it stays empty.
        if (mineWrap.account != null && mineWrap.account.user != null && (AppConfig.getInstance().isLoggedIn() || mineWrap.account.user.getOpenTrade())) {
            TradeComponent.TradeInfo2 trade = new TradeComponent.TradeInfo2();
            trade.tradingCount = "";
            if (holdUnconfirm != null && holdUnconfirm.count > 0) {
                trade.tradingCount = "有" + holdUnconfirm.count + "笔交易正在确认中";
            }
            items.add(trade);
        }
        //添加未开户
        if (mineWrap.account != null && mineWrap.account.user != null && !mineWrap.account.user.getOpenTrade())  {
            // The assetsInfo object is already in items, so these sentinel values (NaN totals and
            // an infinite daily gain) change the card that is displayed. In this case no holdings
            // sections are built, only the account-opening card, whose open_trade button link is
            // handled in onMessageEvent.
            assetsInfo.totalAssets = Double.NaN;
            assetsInfo.dailyGain = Double.POSITIVE_INFINITY;
            assetsInfo.holdGain = Double.NaN;
            assetsInfo.totalGain = Double.NaN;

            MineArchComponent.ArchInfo archInfo = new MineArchComponent.ArchInfo();
            archInfo.contentHtml = "<font size='14'>星河财富是晨光旗下的基金交易平台</font><br><small>证监会监督 | 浦发银行资金监管 | <a href='https://funds.example/app/safe/index.html'>安全保障</a></small>";
            archInfo.buttonLink = "open_trade";
            archInfo.imageUrl = "res://com.sollenex.fund/" + R.drawable.defaultimage_card;
            archInfo.buttonText = "星河财富安全开户";
            items.add(archInfo);
        } else if (mineWrap.holdingSummary != null) {
            // The addXianjinbaoItems section comes first and gets no sort header mode. It must run
            // before addFundItems, because it sets cashItems.
            addXianjinbaoItems(items, mineWrap.holdingSummary.items);
            //记住排序方式

            if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.fund))) {
                // Only the field for the section being re-sorted changes. These title comparisons
                // must agree with sortTypeKey and showSortDialog. An unmatched type changes no
                // field here, yet its mode was already saved under the fund key, because
                // sortTypeKey falls back to fund.
                fundSortType = sort;
            } else if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.broker))) {
                brokerSortType = sort;
            } else if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.group))) {
                groupSortType = sort;
            } else if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.cash_fund))) {
                cashSortType = sort;
            } else if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.pe))) {
                peSortType = sort;
            }

            // Section order is fixed: PE, money fund, fund, plan, broker. Each method scans the
            // full summary list and keeps only its own types.
            addHoldingItems(peSortType, items, mineWrap.holdingSummary.items);
            addCashItems(cashSortType, items, mineWrap.holdingSummary.items);
            addFundItems(fundSortType, items, mineWrap.holdingSummary.items);
            addGroupItems(groupSortType, items, mineWrap.holdingSummary.items);
            addBrokerItems(brokerSortType, items, mineWrap.holdingSummary.items);
        }

        // Every rebuild replaces the whole adapter list. The sticky header is then refreshed
        // against the new header layout.
        submitList(items);
        stickyContainer.refreshStickyHeader();
    }

    /**
     * RecyclerView rejects adapter updates while it computes layout, so the same list is retried
     * every 100 ms until layout has finished.
     */
    private void submitList(final List<Object> items) {
        if (recyclerView.isComputingLayout()) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    submitList(items);
                }
            }, 100);
        } else {
            adapter.updateItems(items);
        }
    }

    /**
     * Maps a localized section title to its fixed UserSettings key. Any unknown title, including
     * the addXianjinbaoItems section title, falls back to fund. For example, the broker string
     * yields broker.
     */
    private String sortTypeKey(String type) {
        String itmeType = "fund";
        if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.fund))) {
            itmeType = "fund";
        } else if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.cash_fund))) {
            itmeType = "cash";
        } else if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.broker))) {
            itmeType = "broker";
        } else if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.group))) {
            itmeType = "group";
        } else if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.pe))) {
            itmeType = "pe";
        }
        return itmeType;
    }

    /**
     * Keeps items for which isPfType or isPbfType holds and sorts them. The header, title row and
     * items are appended only when the list is non-empty, and the last item's divider is turned
     * off so the section ends without a line.
     */
    void addHoldingItems(int sort, List<Object> items, List<Summary.SummaryItem> summaryItems) {
        ArrayList<MineFundAdapter.MineFundItem> holdingFundItems = new ArrayList<>();
        for (Summary.SummaryItem summaryItem : summaryItems) {
            MineFundAdapter.MineFundItem item = MineFundAdapter.MineFundItem.fromSummary(summaryItem);
            if (ProductTypeManager.isPfType(item.type) || ProductTypeManager.isPbfType(item.type)) {
                holdingFundItems.add(item);
            }
        }
        sortItems(holdingFundItems, sort);

        if (holdingFundItems.size() > 0) {

            String title = ResourceUtil.getString(R.string.pe);
            addSortHeader(sort, items, title);

            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = "持有收益";
            titleItem.titleExplain = "最新净值";
            items.add(titleItem);
            MineFundAdapter.MineFundItem lastItem = holdingFundItems.get(holdingFundItems.size() - 1);
            lastItem.showDivider = false;
            items.addAll(holdingFundItems);
        }
    }

    /**
     * Keeps items for which isLicaiCategory holds. The column captions are single spaces, so the
     * title row shows no labels but keeps its layout.
     */
    void addBrokerItems(int sort, List<Object> items, List<Summary.SummaryItem> summaryItems) {
        ArrayList<MineFundAdapter.MineFundItem> holdingFundItems = new ArrayList<>();
        for (Summary.SummaryItem summaryItem : summaryItems) {
            MineFundAdapter.MineFundItem item = MineFundAdapter.MineFundItem.fromSummary(summaryItem);
            if (ProductTypeManager.isLicaiCategory(item.type)) {//包含券商理财&凭证
                holdingFundItems.add(item);
            }
        }
        sortItems(holdingFundItems, sort);

        if (holdingFundItems.size() > 0) {
            String title = ResourceUtil.getString(R.string.broker);
            addSortHeader(sort, items, title);

            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = " ";
            titleItem.titleExplain = " ";
            items.add(titleItem);
            MineFundAdapter.MineFundItem lastItem = holdingFundItems.get(holdingFundItems.size() - 1);
            lastItem.showDivider = false;

            items.addAll(holdingFundItems);
        }
    }

    void addFundItems(int sort, List<Object> items, List<Summary.SummaryItem> summaryItems) {
        ArrayList<MineFundAdapter.MineFundItem> holdingFundItems = new ArrayList<>();
        for (Summary.SummaryItem summaryItem : summaryItems) {
            MineFundAdapter.MineFundItem item = MineFundAdapter.MineFundItem.fromSummary(summaryItem);
            if (ProductTypeManager.isFundType(item.type)) {
                holdingFundItems.add(item);
            }
        }
        sortItems(holdingFundItems, sort);

        if (holdingFundItems.size() > 0) {
            String title = ResourceUtil.getString(R.string.fund);
            addSortHeader(sort, items, title);

            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = "持有收益";
            items.add(titleItem);
            items.addAll(holdingFundItems);
        }

        // 除现金宝外没有任何持仓时展示空状态
        if (summaryItems.size() - cashItems.size() == 0 && mineWrap != null && mineWrap.holdingSummary != null && mineWrap.account != null && mineWrap.account.user != null) {
            MineArchComponent.ArchInfo archInfo = new MineArchComponent.ArchInfo();
            if (mineWrap.account.user.getOpenTrade()) {
                archInfo.imageUrl = "res://com.sollenex.fund/" + R.drawable.default_image_refresher;
                archInfo.contentHtml = "你还没有买入呢<br><a href='" + RouteManager.baseUrl + "/weeklysale'>看看大家都在买的基金</a>";
            }
            items.add(archInfo);
        }
    }

    /**
     * Sort modes: 0 keeps the incoming order, since Collections.sort is stable. Modes 1 (market
     * value), 2 (daily gain) and 3 (gain) sort descending with NaN treated as 0. Mode 4 sorts by
     * name through ChineseStringComparator. Any other mode, such as -1, compares everything as
     * equal. For example, values 5, NaN and -2 under mode 1 stay as 5, NaN, -2, because NaN counts
     * as 0.
     */
    void sortItems(ArrayList<MineFundAdapter.MineFundItem> famamannItems, final int sort) {
        Collections.sort(famamannItems, new Comparator() {
            @Override
            public int compare(Object lhsObj, Object rhsObj) {
                MineFundAdapter.MineFundItem lhs = (MineFundAdapter.MineFundItem) lhsObj;
                MineFundAdapter.MineFundItem rhs = (MineFundAdapter.MineFundItem) rhsObj;
                switch (sort) {
                    case 0://现估净值（无排序）
                        return 0;
                    case 1:
                        double a = lhs.marketValue;
                        double b = rhs.marketValue;
                        if (Double.isNaN(lhs.marketValue)) {
                            a = 0;
                        }
                        if (Double.isNaN(rhs.marketValue)) {
                            b = 0;
                        }
                        return a == b ? 0 : (a - b > 0 ? -1 : 1);
                    case 2:
                        double c = lhs.dailyGain;
                        double d = rhs.dailyGain;
                        if (Double.isNaN(lhs.dailyGain)) {
                            c = 0;
                        }
                        if (Double.isNaN(rhs.dailyGain)) {
                            d = 0;
                        }
                        return c == d ? 0 : (c - d > 0 ? -1 : 1);
                    case 3:
                        double x;
                        double y;

                        // The field for mode 3 is chosen from the left item's type alone: money
                        // fund and plan types compare totalGain, and every other type compares
                        // holdGain.
                        if (ProductTypeManager.isMfType(lhs.type) || ProductTypeManager.isPlanType(lhs.type)) {
                            x = lhs.totalGain;
                            y = rhs.totalGain;
                            if (Double.isNaN(lhs.totalGain)) {
                                x = 0;
                            }
                            if (Double.isNaN(rhs.totalGain)) {
                                y = 0;
                            }
                        } else {
                            x = lhs.holdGain;
                            y = rhs.holdGain;
                            if (Double.isNaN(lhs.holdGain)) {
                                x = 0;
                            }
                            if (Double.isNaN(rhs.holdGain)) {
                                y = 0;
                            }
                        }
                        return x == y ? 0 : (x - y > 0 ? -1 : 1);
                    case 4:
                        return ChineseStringComparator.compare(lhs.fdName, rhs.fdName);
                }
                return 0;
            }
        });
    }

    /**
     * Keeps only plan-type items. Mode 3 therefore sorts this section by totalGain, and
     * addSortHeader labels it with the total-gain subtitle.
     */
    void addGroupItems(int sort, List<Object> items, List<Summary.SummaryItem> summaryItems) {
        ArrayList<MineFundAdapter.MineFundItem> holdingFundItems = new ArrayList<>();
        for (Summary.SummaryItem summaryItem : summaryItems) {
            MineFundAdapter.MineFundItem item = MineFundAdapter.MineFundItem.fromSummary(summaryItem);
            if (ProductTypeManager.isPlanType(item.type)) {
                holdingFundItems.add(item);
            }
        }
        sortItems(holdingFundItems, sort);

        if (holdingFundItems.size() > 0) {
            String title = ResourceUtil.getString(R.string.group);
            addSortHeader(sort, items, title);

            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = "累计收益";
            items.add(titleItem);
            items.addAll(holdingFundItems);
        }
    }

    /**
     * 货币基金
     */
    void addCashItems(int sort, List<Object> items, List<Summary.SummaryItem> summaryItems) {
        ArrayList<MineFundAdapter.MineFundItem> holdingFundItems = new ArrayList<>();
        for (Summary.SummaryItem summaryItem : summaryItems) {
            MineFundAdapter.MineFundItem item = MineFundAdapter.MineFundItem.fromSummary(summaryItem);
            if (ProductTypeManager.isMfType(item.type)) {//货币基金
                holdingFundItems.add(item);
                // Each matched item's hold gain and name are logged under the sort tag on every
                // rebuild.
                Logger.log("排序", "货基持有收益:" + item.holdGain);
                Logger.log("排序", "货基名称:" + item.fdName);
            }
        }
        sortItems(holdingFundItems, sort);
        if (holdingFundItems.size() > 0) {
            String title = ResourceUtil.getString(R.string.cash_fund);
            addSortHeader(sort, items, title);

            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = "累计收益";
            items.add(titleItem);
            MineFundAdapter.MineFundItem lastItem = holdingFundItems.get(holdingFundItems.size() - 1);
            lastItem.showDivider = false;
            items.addAll(holdingFundItems);
        }
    }

    /**
     * Replaces cashItems on each call. The header is added with mode -1, so addSortHeader sets no
     * subtitle, and these items are never sorted, which keeps their summary order.
     */
    void addXianjinbaoItems(List<Object> items, List<Summary.SummaryItem> summaryItems) {
        cashItems = new ArrayList<>();
        for (Summary.SummaryItem summaryItem : summaryItems) {
            MineFundAdapter.MineFundItem item = MineFundAdapter.MineFundItem.fromSummary(summaryItem);
            if (ProductTypeManager.isXjbType(item.type)) {//现金宝
                cashItems.add(item);
            }
        }
        if (cashItems.size() > 0) {
            String title = ResourceUtil.getString(R.string.xianjinbao);
            addSortHeader(-1, items, title);

            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = "累计收益";
            items.add(titleItem);
            cashItems.get(cashItems.size()-1).showDivider = false;
            items.addAll(cashItems);
        }
    }

    /**
     * The subtitle names the active mode. Mode 3 reads as total gain for the money fund and plan
     * sections and as hold gain elsewhere, mirroring sortItems. Any other mode, such as -1, leaves
     * the subtitle unset. After appending, the header's index in items is recorded under its
     * title.
     */
    void addSortHeader(int sort, List<Object> items, String title) {
        MineHeaderAdapter.HeaderItem headerItem = new MineHeaderAdapter.HeaderItem();
        headerItem.title = title;
        switch (sort) {
            case 0://现估净值
                headerItem.subtitle = ResourceUtil.getString(R.string.sort_holding_now);
                break;
            case 1:
                headerItem.subtitle = ResourceUtil.getString(R.string.sort_holding_total_assets);
                break;
            case 2:
                headerItem.subtitle = ResourceUtil.getString(R.string.sort_holding_daily_gain);
                break;
            case 3:
                if (title.equalsIgnoreCase(ResourceUtil.getString(R.string.cash_fund)) || title.equalsIgnoreCase(ResourceUtil.getString(R.string.group))) {
                    headerItem.subtitle = ResourceUtil.getString(R.string.sort_total_gain);
                } else {
                    headerItem.subtitle = ResourceUtil.getString(R.string.sort_holding_gain);
                }
                break;
            case 4:
                headerItem.subtitle = ResourceUtil.getString(R.string.sort_holding_name);
                break;
        }
        Logger.log("排序", headerItem.title + "header排序方式:" + headerItem.subtitle);
        items.add(headerItem);
        headerPositions.put(headerItem.title, items.indexOf(headerItem));//记录header的位置
    }

    /**
     * Builds a floating sort menu for one section. Picking an option dismisses the dialog and
     * rebuilds with that mode. Any dismissal then rebuilds again, using the mode saved for the
     * section key, which matches the pick because rebuildList saves the mode first.
     */
    public void showSortDialog(int y_Offset, final String type) {
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        View contentView = inflater.inflate(R.layout.dialog_soft_holding, null);
        final String key = sortTypeKey(type);

        // 创建器
        final AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), R.style.NoBgDialogStyle).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppPreferences.getInstance().setSortHoldingArrowDown(true);
                int sort = UserSettings.getInstance().getSortHolding(key);
                rebuildList(sort, type);
            }
        });
        // The custom content is set after show, because showing an AlertDialog installs its own
        // content in the window, which would replace content set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        // 窗体的内容
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(contentView, params);
        WindowManager.LayoutParams wl = window.getAttributes();

        // Right-aligns the 160dp-wide menu, one common margin in from the screen edge. For
        // example, a 1080 px screen with 160dp at 480 px and a 45 px margin gives x = 555.
        wl.x = FundViewUtils.getDefaultDisplayWidth(getHostActivity()) - ResourceUtil.getDimensionPixelSize(R.dimen.common_160dp) - ResourceUtil.getDimensionPixelSize(R.dimen.common_margin);// 这里采用的是左上角为坐标原点的坐标系

        wl.width = ResourceUtil.getDimensionPixelSize(R.dimen.common_160dp);
        Logger.log("x = " + y_Offset);
        // By default the menu opens below the tapped header, at title bar height plus the offset
        // plus 40dp.
        wl.y = ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height) + y_Offset + ResourceUtil.getDimensionPixelSize(R.dimen.common_40dp);
        // 屏幕高度
        int screenHeight = getHostActivity().getResources().getDisplayMetrics().heightPixels;

        // If the 270dp menu would come within 60dp of the screen bottom, it flips above the header
        // and the background drawable is swapped. The broker and PE menus hide rows, so y is
        // raised by three or one 40dp rows. For example, with a 150 px title bar, offset 1500,
        // 40dp at 120 and 270dp at 810, a fund menu gets y = 960 and a broker menu gets 1320.
        if (wl.y + ResourceUtil.getDimensionPixelSize(R.dimen.common_270dp) > screenHeight - ResourceUtil.dpToPx(60)) {
            View ll_sort_dlg_container = contentView.findViewById(R.id.ll_sort_dlg_container);
            ll_sort_dlg_container.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.common_menu_down));

            int height = 0;
            if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.broker))) {//券商三排
                height = ResourceUtil.getDimensionPixelSize(R.dimen.common_40dp) * 3;
            } else if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.pe))) {//两排
                height = ResourceUtil.getDimensionPixelSize(R.dimen.common_40dp);
            }
            wl.y = y_Offset - ResourceUtil.getDimensionPixelSize(R.dimen.common_270dp) + ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height) + ResourceUtil.getDimensionPixelSize(R.dimen.common_40dp) + height;
        }

        window.setAttributes(wl);

        // Tapping the backdrop only dismisses the dialog. The dismiss listener then rebuilds with
        // the saved mode.
        View bg = contentView.findViewById(R.id.ll_sort_dlg_bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Every option reports analytics event 10400/6 with a type property naming the option,
        // besides choosing the mode it passes to rebuildList.
        final TextView now = (TextView) contentView.findViewById(R.id.now);
        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackEvent trackEvent = new DJEvent(10400, 6);
                trackEvent.addProperty("type", "update_time");
                EventManager.getInstance().report(trackEvent);
                dialog.dismiss();
                rebuildList(0, type);
            }
        });
        final TextView totalAssets = (TextView) contentView.findViewById(R.id.total_assets);
        totalAssets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rebuildList(1, type);

                TrackEvent trackEvent = new DJEvent(10400, 6);
                trackEvent.addProperty("type", "amount");
                EventManager.getInstance().report(trackEvent);
            }
        });

        TextView dailyGainTextView = (TextView) contentView.findViewById(R.id.daily_gain);
        dailyGainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TrackEvent trackEvent = new DJEvent(10400, 6);
                trackEvent.addProperty("type", "daily_gain");
                EventManager.getInstance().report(trackEvent);
                rebuildList(2, type);
            }
        });

        TextView holdGainTextView = (TextView) contentView.findViewById(R.id.hold_gain);
        // The money fund and plan sections label mode 3 as total gain, consistent with
        // addSortHeader and sortItems.
        if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.cash_fund)) || type.equalsIgnoreCase(ResourceUtil.getString(R.string.group))) {
            holdGainTextView.setText(ResourceUtil.getString(R.string.sort_total_gain));
        }
        holdGainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TrackEvent trackEvent = new DJEvent(10400, 6);
                trackEvent.addProperty("type", "total_gain");
                EventManager.getInstance().report(trackEvent);
                rebuildList(3, type);
            }
        });

        // The broker menu keeps only the current-order and name options and hides all separators.
        // The PE menu drops only the daily-gain option and its separator.
        if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.broker))) {//券商
            holdGainTextView.setVisibility(View.GONE);
            dailyGainTextView.setVisibility(View.GONE);
            totalAssets.setVisibility(View.GONE);
            contentView.findViewById(R.id.line_1).setVisibility(View.GONE);
            contentView.findViewById(R.id.line_2).setVisibility(View.GONE);
            contentView.findViewById(R.id.line_3).setVisibility(View.GONE);
        } else if (type.equalsIgnoreCase(ResourceUtil.getString(R.string.pe))) {
            dailyGainTextView.setVisibility(View.GONE);
            contentView.findViewById(R.id.line_2).setVisibility(View.GONE);
        }

        final TextView name = (TextView) contentView.findViewById(R.id.name);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TrackEvent trackEvent = new DJEvent(10400, 6);
                trackEvent.addProperty("type", "name");
                EventManager.getInstance().report(trackEvent);
                rebuildList(4, type);
            }
        });

        // Highlights the option for the mode saved under this section's key. An unknown value
        // highlights nothing.
        int sort = UserSettings.getInstance().getSortHolding(key);
        Logger.log("排序", type + ":sort = " + sort);
        switch (sort) {
            case 0://现估净值（无排序）
                now.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                break;
            case 1:
                totalAssets.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                break;
            case 2:
                dailyGainTextView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                break;
            case 3:
                holdGainTextView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                break;
            case 4:
                name.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                break;
        }
    }

    /**
     * On activity resume, result 0 only clears the need-check flag. No prompt and no reload happen
     * here, unlike in visible.
     */
    @Override
    public void hostActivityOnResume(Activity hostActivity) {
        super.hostActivityOnResume(hostActivity);
        LockManager.getInstance().checkLock(new LockManager.LockCallback() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    Logger.log("lock_lg", "activity resume");
                    LockManager.getInstance().setNeedCheckLock(false);
                }
            }
        });
    }

    void scrollToTop() {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Ignored while the logged-out panel is shown. Otherwise it jumps to the next section header
     * in list order and advances scrollIndex. For example, with headers at 3, 8 and 15, successive
     * double-clicks go to 3, 8, 15, then 3 again. An empty header map makes get throw, and the
     * catch only logs it.
     */
    @Override
    public void onTabDoubleClick() {
        super.onTabDoubleClick();
        if (unloginContainer != null && unloginContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        try {
            collectSortPositions();
            if (recyclerView != null) {
                scrollToTitle(sortPositions.get(scrollIndex));
                scrollIndex++;
                // Wraps scrollIndex back to the start once it passes the last header index.
                if (scrollIndex > sortPositions.size() - 1) {
                    scrollIndex %= sortPositions.size();
                }

            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Rebuilt from headerPositions on each double-click and sorted ascending, so cycling follows
     * the order of the sections on screen.
     */
    private void collectSortPositions() {
        sortPositions = new ArrayList<Integer>();
        for (String title : headerPositions.keySet()) {
            sortPositions.add(headerPositions.get(title));
            Logger.log("我的钱", "title_pos = " + headerPositions.get(title));
        }
        Collections.sort(sortPositions, new Comparator() {
            @Override
            public int compare(Object lhsObj, Object rhsObj) {
                Integer lhs = (Integer) lhsObj;
                Integer rhs = (Integer) rhsObj;
                return lhs > rhs ? 1 : -1;
            }
        });
    }

    @Override
    public void onRevisible() {
        // Reloads only the user-info check through the presenter.
        presenter.loadUserInfoCheck();
    }

    /**
     * 滑到列表到指定位置
     *
     * @param index 指定item索引
     */
    private void scrollToTitle(int index) {
        // The visible range comes from the first and last attached children. An index above that
        // range is reached with smoothScrollToPosition. An index inside it scrolls by that child's
        // top, so the header lands at the top of the list.
        int firstVisPos = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisPos = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (index < firstVisPos) {
            recyclerView.smoothScrollToPosition(index);
        } else if (index <= lastVisPos) {
            //第一个可见position跟lastVisPos的position之间
            int top = index - firstVisPos;
            if (0 <= top && top < recyclerView.getChildCount()) {
                top = recyclerView.getChildAt(top).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else if (lastVisPos - firstVisPos > adapter.getItemCount() - index) {//index 大于lastVisPos 的position
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        } else {
            // Otherwise the distance is estimated from fixed row heights: 62 units for each row
            // between the first visible item and the index, less one, plus 44 units, all converted
            // through getFundDimension. For example, index 20 with first 10 gives 9 × 62 + 44
            // units.
            int currentPos = index - firstVisPos;
            if (0 <= currentPos && currentPos < recyclerView.getAdapter().getItemCount()) {
                currentPos = currentPos - 1;
                int top = (int) (currentPos * FundViewUtils.getFundDimension(62) + FundViewUtils.getFundDimension(44));
                recyclerView.smoothScrollBy(0, top);
            }

        }
    }

}
