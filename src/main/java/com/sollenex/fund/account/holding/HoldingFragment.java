/*
 * Shows the user's holdings as one scrolling list of rows built from data that the presenter
 * pushes in through the HoldingView callbacks. Each callback stores its piece of data in a field
 * and calls refreshHoldings. That method rebuilds the whole row list and hands it to the composite
 * adapter: tip, assets, user-info check and trade rows come first, followed by one titled,
 * sortable section per product category. Taps inside the adapters come back as UrlEvents over
 * EventBus and are filtered by the static uuid. onMessageEvent routes them to other pages, or
 * opens the sort menu, which saves the chosen sort code per section in UserSettings and redraws.
 * EventBus registration follows onResume/onPause and the playback callbacks onPlay,
 * onBecameSelected and onPrepare.
 */
package com.sollenex.fund.account.holding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.ChineseStringComparator;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.mainpages.mine.AssetsComponent;
import com.sollenex.fund.commonlib.mainpages.mine.MineArchComponent;
import com.sollenex.fund.commonlib.mainpages.mine.MineCompositeAdapter;
import com.sollenex.fund.commonlib.mainpages.mine.MineFundAdapter;
import com.sollenex.fund.commonlib.mainpages.mine.MineHeaderAdapter;
import com.sollenex.fund.commonlib.mainpages.mine.MineTitleAdapter;
import com.sollenex.fund.commonlib.mainpages.mine.TipComponent;
import com.sollenex.fund.commonlib.mainpages.mine.TradeComponent;
import com.sollenex.fund.commonlib.mainpages.mine.UserInfoCheckComponent;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.model.AIPTopRsp;
import com.sollenex.fund.commonlib.model.CheckUserInfo;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.HoldUnconfirmRsp;
import com.sollenex.fund.commonlib.model.InnerMsg;
import com.sollenex.fund.commonlib.model.MineWrap;
import com.sollenex.fund.commonlib.model.Summary;
import com.sollenex.fund.commonlib.moduleService.entry.HoldingWindowProvider;
import com.sollenex.fund.commonlib.moduleService.search.ISearchService;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.StickyHeaderRecyclerViewContainer;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;
import com.sollenex.fund.djbasiclib.utils.UrlUtils;
import com.sollenex.methodProvider.AppService;
import com.sollenex.methodProvider.PlaybackCallback;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

/**
 * 持仓主页，按基金类别分组展示持仓，各分组可选择排序方式（更新时间、总资产、日收益、持有收益、名称）。
 * 活期类基金按累计收益代替持有收益排序。
 */
public class HoldingFragment extends Fragment implements HoldingContract.HoldingView, PlaybackCallback {

    /**
     * Created once per process and passed to both adapters in bindViews; onMessageEvent drops any
     * UrlEvent whose uuid differs. Because the field is static, every instance of this fragment in
     * the process shares the same value.
     */
    private static final String uuid = java.util.UUID.randomUUID().toString();
    /**
     * Created in onCreate; every other lifecycle method except onBecameSelected calls it without a
     * null check, so it relies on onCreate having run first.
     */
    HoldingContract.HoldingPresenter presenter;

    /**
     * Maps a section header title to the index where addSortHeader placed it in the list being
     * built; each refresh overwrites the entries for the titles it adds again.
     */
    private HashMap<String, Integer> indexMap = new HashMap<>();

    /**
     * Set by showUserCheck; when it is non-null and its status is false, refreshHoldings adds a
     * user-info check row.
     */
    private CheckUserInfo checkUserInfo;

    RecyclerView recyclerView;
    MineCompositeAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Returns null whenever the fragment is not attached, as Fragment.getActivity does.
     */
    @Nullable
    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    StickyHeaderRecyclerViewContainer stickyHeaderContainer;
    Button openAccountButton;
    Button loginButton;
    /**
     * Main data source; refreshHoldings returns before drawing anything while this is null, so the
     * list stays empty until showMineWrap arrives.
     */
    MineWrap mineWrap;
    AIPTopRsp aipTopRsp;
    /**
     * When it is non-null and its summary is non-empty, a tip row opens the list; the tips URL
     * branch of onMessageEvent clears it.
     */
    InnerMsg tipMsg;
    /**
     * Only its count is read: a count above zero fills the trade row's text with that number of
     * trades still being confirmed.
     */
    HoldUnconfirmRsp holdUnconfirmRsp;
    /**
     * 基金的排序
     */
    private int fundSort;
    /**
     * 经纪的排序
     */
    private int brokerSort;
    /**
     * 现金类的排序
     */
    private int cashSort;
    /**
     * 组合分组的排序
     */
    private int groupSort;

    /**
     * pe排序
     */
    private int peSort;
    /**
     * Looked up from the same login_container id as stickyHeaderContainer, so both fields refer to
     * one view; setLoading toggles its visibility against unloginView.
     */
    View loginView;
    View unloginView;

    /**
     * Rebuilt by addXianjinbaoSection on every refresh, then read by addFundSectionAndPrompt to
     * decide whether only these items are held, so it must be filled before that call.
     */
    private ArrayList<MineFundAdapter.MineFundItem> cashItems;

    /**
     * Loads each section's stored sort code under the keys fund, broker, group, cash and pe, which
     * are exactly the keys toSortKey returns. The router plugin may come back null, and each use
     * checks for that.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new HoldingPresenter(this);
        fundSort = UserSettings.getInstance().getSortHolding("fund");
        brokerSort = UserSettings.getInstance().getSortHolding("broker");
        groupSort = UserSettings.getInstance().getSortHolding("group");
        cashSort = UserSettings.getInstance().getSortHolding("cash");
        peSort = UserSettings.getInstance().getSortHolding("pe");
        fundRouter = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the fragment machinery attaches the returned
        // view; bindViews runs before the return so the views exist before any presenter callback
        // redraws.
        View view = inflater.inflate(R.layout.layout_dj_mine_frag, container, false);
        bindViews(view);
        return view;
    }

    private AppService fundRouter;

    /**
     * Runs the same steps as onPlay, so the page is set up whether it becomes visible through the
     * fragment lifecycle or through the playback callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fundRouter != null) {
            fundRouter.setDebugMode(true);
        }
        presenter.hideLoading();
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // onPlay and onBecameSelected use the same guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregistering here means URL events posted while the page is paused are not delivered; the
     * next onResume, onPlay or onBecameSelected registers again.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Collects the Rx subscriptions the presenter hands over through addSubscription, so onDestroy
     * can cancel them together and stop later results from reaching a destroyed view.
     */
    private final SubscriptionList subscriptions = new SubscriptionList();

    /**
     * Unregistering again after onPause is tolerated, because EventBus allows unregister on a
     * subscriber that is no longer registered; onPrepare relies on the same behaviour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Delivered on the main thread because every branch touches views or starts pages. Most
     * branches match by substring, so the first pattern found anywhere in the URL wins, and a new
     * pattern must go before any broader one that it contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UrlEvent event) {
        if (!event.uuid.equals(uuid)) {
            return;
        }
        if (FundStringUtil.isEmpty(event.url)) {
            return;
        }
        //显示排序选项
        if (event.url.contains("show_soft_dialog")) {
            // The expected form is show_soft_dialog:<yOffset>:<section title>. For example,
            // show_soft_dialog:-320:<title> gives a yOffset of -320, which is passed on as 320.
            // params[1] is parsed before the length check, so a URL without a second part, or with
            // a non-numeric one, throws; with only two parts, nothing is shown. A title that
            // contains a colon is cut off at that colon.
            String[] params = event.url.split(":");
            int yOffset = Integer.valueOf(params[1]);
            if (params.length >= 3) {
                this.showSortDialog(Math.abs(yOffset), params[2]);
            }
            // 调转到在途交易
        } else if (event.url.contains("https://funds.example/trade-list/on-way")) {
            Bundle bundle = new Bundle();
            EventManager.getInstance().report(new DJEvent(10400, 7));
            // If no user service is registered, the page still opens, but the bundle has no
            // key_data entry.
            HoldingWindowProvider provider = ServiceRegistry.getInstance().getUserService();
            if (provider != null) {
                bundle.putByte("key_data", provider.getType());
            }
            RouteManager.getInstance().startPage(this.getContext(), 18, bundle);
            //我的定投计划
        } else if (event.url.contains("https://funds.example/autoinvesment/list-all")) {
            EventManager.getInstance().report(new DJEvent(10400, 5));
            RouteManager.getInstance().startPageById(this.getContext(), 96);
            // 跳转到资产透视介绍H5页面
        } else if (event.url.contains("https://funds.example/analysis/assets")) {
            EventManager.getInstance().report(new DJEvent(10400, 2));
            RouteManager.getInstance().openUrlFromContext(this.getContext(), event.url);
        } else if (event.url.contains("https://funds.example/position")) {
            // 持有基金处理
            MineFundAdapter.MineFundItem holdingItem = this.parseHoldingItem(event.url);
            presenter.showSummary(holdingItem);
            // 跳转红包列表
        } else if (event.url.contains("https://funds.example/redpacket/packet-list?nav-bg-color=%23fd5100&nav-text-color=%23ffffff")) {
            EventManager.getInstance().report(new DJEvent(10400, 9));
            RouteManager.getInstance().openUrlFromContext(this.getContext(), event.url);
            //导航至交易记录
        } else if (event.url.contains("https://funds.example/trade-list/all")) {
            presenter.showLoading();
            //跳转至搜索界面
        } else if (event.url.contains("https://funds.example/search")) {
            EventManager.getInstance().report(new DJEvent(10400, 8));
            ISearchService service = ServiceRegistry.getInstance().getSearchService();
            if (service != null) {
                service.openSearchPage(this.getContext());
            }
        } else if (event.url.contains("https://funds.example/weeklysale")) {//跳转至风口基金
            RouteManager.getInstance().startPageById(this.getContext(), 120);
        } else if (event.url.equalsIgnoreCase("https://funds.example/fenhong")) {//跳转至分红管理
            EventManager.getInstance().report(new DJEvent(10400, 11));
            RouteManager.getInstance().startPageById(this.getContext(), 119);
        } else if (event.url.equalsIgnoreCase("open_trade")) {
            // Compared by exact value because it is the buttonLink of the card refreshHoldings
            // adds for users without an opened trading account, so tapping that card's button
            // lands here.
            ServiceRegistry.getInstance().getUserService().hidePage(this.getActivity(), 1000);
        } else if (event.url.contains("https://funds.example/tips")) {
            // ttype must be present in the query, otherwise equalsIgnoreCase throws a
            // NullPointerException. A ttype of close only dismisses the tip; any other value also
            // routes to the message target before the list is redrawn without the tip row.
            InnerMsg innerMsg = this.parseInnerMsg(event.url);
            presenter.showError(innerMsg.id);
            if (!innerMsg.ttype.equalsIgnoreCase("close")) {
                FundRouter.routeInnerMsg(this.getContext(), innerMsg);
            }
            //刷新首页
            tipMsg = null;
            // A null title makes refreshHoldings fall back to the fund section, so this rewrites
            // the stored fund sort with its current value and leaves the other sections alone.
            this.refreshHoldings(fundSort, null);
        } else {
            // Any URL that matches none of the patterns above is opened through the route manager.
            RouteManager.getInstance().openUrlFromContext(this.getContext(), event.url);
        }
    }

    /**
     * Copies the query parameters into a fresh InnerMsg. If the parser returns null, every field
     * keeps its default. Only url is URL-decoded, using the platform default charset through the
     * one-argument URLDecoder.decode; every other value is stored as the parser returned it.
     */
    InnerMsg parseInnerMsg(String url) {
        InnerMsg innerMsg = new InnerMsg();
        Map<String, String> params = UrlUtils.parseQueryParams(url);
        if (params != null) {
            innerMsg.id = params.get("id");
            innerMsg.uid = params.get("uid");
            innerMsg.title = params.get("title");
            innerMsg.description = params.get("description");
            if (!FundStringUtil.isEmpty(params.get("url"))) {
                innerMsg.url = URLDecoder.decode(params.get("url"));
            }
            innerMsg.ts = params.get("ts");
            innerMsg.read = params.get("read");
            innerMsg.ttype = params.get("ttype");
            innerMsg.order_type = params.get("order_type");
            innerMsg.summary = params.get("summary");
            innerMsg.read = params.get("read");

        }
        return innerMsg;
    }

    /**
     * Shows the sort menu for one section. yOffset is the vertical offset of the tapped header and
     * sortTitle is its localized section title, mapped to a preference key by toSortKey.
     */
    public void showSortDialog(int yOffset, String sortTitle) {
        // Inflated without a parent, so the layout parameters come from the setContentView call
        // further down.
        View dialogContainer = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_soft_holding, null);
        String sortStr = toSortKey(sortTitle);

        final AlertDialog dlg = new AlertDialog.Builder(this.getContext(),
                R.style.NoBgDialogStyle).create();

        // Reads this section's sort from UserSettings at dismissal time instead of a captured
        // value, so closing the menu by tapping the background redraws the list with the unchanged
        // choice. It also sets the arrow-down preference on every dismissal.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AppPreferences.getInstance().setSortHoldingArrowDown(true);
                refreshHoldings(UserSettings.getInstance().getSortHolding(sortStr), sortTitle);
            }
        });

        // show() comes first because AlertDialog installs its own content when it is first shown;
        // the custom container set afterwards replaces that content.
        dlg.show();

        Window window = dlg.getWindow();
        // With TOP|LEFT gravity, params.x and params.y act as offsets from the screen's top-left
        // corner.
        window.setGravity(Gravity.TOP | Gravity.LEFT);

        window.setContentView(dialogContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        WindowManager.LayoutParams params = window.getAttributes();

        // Right-aligns the menu one margin from the screen edge. At density 3 the 160dp width is
        // 480px, so on a 1080px-wide screen with a 45px margin x becomes 555.
        params.x = FundViewUtils.getDefaultDisplayWidth(this.getContext()) - ResourceUtil.getDimensionPixelSize(R.dimen.common_160dp) - ResourceUtil.
                getDimensionPixelSize(R.dimen.common_margin);

        params.width = ResourceUtil.getDimensionPixelSize(R.dimen.common_160dp);

        com.logging.core.Logger.log("x = " + yOffset);
        // Default placement below the tapped header: title bar height plus the header offset plus
        // one 40dp row.
        params.y = ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height) + yOffset + ResourceUtil.getDimensionPixelSize(R.dimen.common_40dp);
        // If a 270dp-tall menu would reach past the screen height minus 60dp, the menu flips above
        // the header and uses the downward-pointing background. At density 3 with yOffset 1500,
        // the usual y would be title bar + 1620, while the flipped y is 1500 - 810 + title bar +
        // 120 = title bar + 810.
        if (params.y + ResourceUtil.getDimensionPixelSize(R.dimen.common_270dp) > this.getContext().getResources().getDisplayMetrics().heightPixels - ResourceUtil.dpToPx(60)) {
            dialogContainer.findViewById(R.id.ll_sort_dlg_container).setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.common_menu_down));
            int offset = 0;
            // Broker adds three rows of height because three options are hidden for it below, and
            // pe adds one row for its single hidden option, so the shortened menu still ends near
            // the header.
            if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.broker))) {
                offset = ResourceUtil.getDimensionPixelSize(R.dimen.common_40dp) * 3;
            } else if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.pe))) {
                offset = ResourceUtil.getDimensionPixelSize(R.dimen.common_40dp);
            }
            params.y = yOffset - ResourceUtil.getDimensionPixelSize(R.dimen.common_270dp) + ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height) + ResourceUtil.getDimensionPixelSize(R.dimen.common_40dp) + offset;
        }

        window.setAttributes(params);
        // 点击背景透明部分退出窗口
        dialogContainer.findViewById(R.id.ll_sort_dlg_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Each option reports the same tracking event with its own type property, dismisses the
        // menu and redraws with its sort code. The codes 0 to 4 are the ones sortItems and
        // addSortHeader switch on.
        TextView now = (TextView) dialogContainer.findViewById(R.id.now);
        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackEvent event = new DJEvent(10400, 6);
                event.addProperty("type", "update_time");
                EventManager.getInstance().report(event);
                dlg.dismiss();
                // Code 0 keeps the order of the summary items, because the comparator returns 0
                // for every pair and Collections.sort is stable.
                refreshHoldings(0, sortTitle);
            }
        });

        final TextView totalAssets = (TextView) dialogContainer.findViewById(R.id.total_assets);
        totalAssets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                refreshHoldings(1, sortTitle);
                TrackEvent event = new DJEvent(10400, 6);
                event.addProperty("type", "amount");
                EventManager.getInstance().report(event);
            }
        });
        final TextView dailyGain = (TextView) dialogContainer.findViewById(R.id.daily_gain);
        dailyGain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                TrackEvent event = new DJEvent(10400, 6);
                event.addProperty("type", "daily_gain");
                EventManager.getInstance().report(event);
                refreshHoldings(2, sortTitle);
            }
        });
        final TextView holdGain = (TextView) dialogContainer.findViewById(R.id.hold_gain);
        // Only the label changes for the cash and group sections; case 3 of sortItems picks
        // totalGain according to the item type, not according to the section.
        if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.cash_fund)) || sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.group))) {
            holdGain.setText(ResourceUtil.getString(R.string.sort_total_gain));
        }
        holdGain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                TrackEvent event = new DJEvent(10400, 6);
                event.addProperty("type", "total_gain");
                EventManager.getInstance().report(event);
                refreshHoldings(3, sortTitle);
            }
        });

        // The broker menu keeps only update time and name, and the pe menu drops only daily gain;
        // the hidden divider lines match the hidden options.
        if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.broker))) {
            holdGain.setVisibility(View.GONE);
            dailyGain.setVisibility(View.GONE);
            totalAssets.setVisibility(View.GONE);
            dialogContainer.findViewById(R.id.line_1).setVisibility(View.GONE);
            dialogContainer.findViewById(R.id.line_2).setVisibility(View.GONE);
            dialogContainer.findViewById(R.id.line_3).setVisibility(View.GONE);
        } else if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.pe))) {
            dailyGain.setVisibility(View.GONE);
            dialogContainer.findViewById(R.id.line_2).setVisibility(View.GONE);
        }

        TextView name = (TextView) dialogContainer.findViewById(R.id.name);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                TrackEvent event = new DJEvent(10400, 6);
                event.addProperty("type", "name");
                EventManager.getInstance().report(event);
                refreshHoldings(4, sortTitle);
            }
        });
        // Highlights the option that matches the stored code; a code outside 0 to 4 leaves every
        // option in its default colour.
        int sort = UserSettings.getInstance().getSortHolding(sortStr);
        com.logging.core.Logger.log("排序", sortTitle + ":sort = " + sort);
        switch (sort) {
            case 0:
                now.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                break;
            case 1:
                totalAssets.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                break;
            case 2:
                dailyGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                break;
            case 3:
                holdGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                break;
            case 4:
                name.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                break;
        }
    }


    /**
     * The sticky header and the composite adapter are created with the same static uuid, so URL
     * events from either one pass the check in onMessageEvent.
     */
    private void bindViews(View root) {
        stickyHeaderContainer = root.findViewById(R.id.login_container);
        stickyHeaderContainer.setStickyHeader(new MineHeaderAdapter(uuid).getStickyHeader());
        recyclerView = root.findViewById(R.id.rv_income);
        adapter = new MineCompositeAdapter(uuid);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        loginButton = root.findViewById(R.id.btn_login);
        openAccountButton = root.findViewById(R.id.btn_openaccount);
        loginView = root.findViewById(R.id.login_container);
        unloginView = root.findViewById(R.id.unlogin_container);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1001 and the open-account request code 1000 are the two cases that
                // onActivityResult handles.
                ServiceRegistry.getInstance().getUserService().startLogin(getActivity(), 1001);
            }
        });
        openAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceRegistry.getInstance().getUserService().showPage(getActivity(), 1000);
            }
        });
    }

    /**
     * Numeric fields are parsed only when present and non-empty; otherwise they keep
     * MineFundItem's defaults. A malformed number throws NumberFormatException. fdCode, fdName and
     * type are copied as they are, so missing keys leave them null.
     */
    MineFundAdapter.MineFundItem parseHoldingItem(String url) {
        MineFundAdapter.MineFundItem item = new MineFundAdapter.MineFundItem();
        Map<String, String> params = UrlUtils.parseQueryParams(url);
        if (params != null) {

            if (!FundStringUtil.isEmpty(params.get("marketValue"))) {
                item.marketValue = Double.valueOf(params.get("marketValue"));
            }
            if (!FundStringUtil.isEmpty(params.get("holdGain"))) {
                item.holdGain = Double.valueOf(params.get("holdGain"));
            }
            if (!FundStringUtil.isEmpty(params.get("dailyGain"))) {
                item.dailyGain = Double.valueOf(params.get("dailyGain"));
            }
            if (!FundStringUtil.isEmpty(params.get("totalGain"))) {
                item.totalGain = Double.valueOf(params.get("totalGain"));
            }
            if (!FundStringUtil.isEmpty(params.get("volume"))) {
                item.volume = Double.valueOf(params.get("volume"));
            }
            if (!FundStringUtil.isEmpty(params.get("ts"))) {
                item.ts = Long.valueOf(params.get("ts"));
            }
            if (!FundStringUtil.isEmpty(params.get("source"))) {
                item.source = params.get("source");
            }

            item.fdCode = params.get("fdCode");
            item.fdName = params.get("fdName");
            item.type = params.get("type");
        }

        return item;
    }

    /**
     * Results with no Intent are ignored, and for requests 1000 and 1001 the presenter is only
     * called when the boolean result extra is true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            boolean result = data.getBooleanExtra("result", false);
            switch (requestCode) {
                case 1000:
                case 1001: {
                    if (result) {
                        this.presenter.hideLoading();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds every row from the stored fields on each call. The sort is saved under the title's
     * key before the list is built, but only once mineWrap exists. With mineWrap present, the
     * order is: tip, assets, user check, trade, then either the open-account card or the sections
     * xianjinbao, pe, cash, fund with its prompt, group and broker.
     */
    void refreshHoldings(int sort, String sortTitle) {
        if (FundStringUtil.isEmpty(sortTitle)) {
            sortTitle = ResourceUtil.getString(R.string.fund);
        }
        if (mineWrap == null) {
            return;
        }
        String sortStr = toSortKey(sortTitle);
        UserSettings.getInstance().setSortHolding(sort, sortStr);
        List<Object> countItemList = new ArrayList<>();
        if (tipMsg != null && !FundStringUtil.isEmpty(tipMsg.summary)) {
            countItemList.add(TipComponent.TipInfo.fromMsg(tipMsg));
        }
        // 总资产模块
        AssetsComponent.AssetsInfo assetsInfo;
        if (mineWrap.holdingSummary != null) {
            assetsInfo = AssetsComponent.AssetsInfo.fromWrap(mineWrap);
        } else {
            assetsInfo = new AssetsComponent.AssetsInfo();
        }
        // With insert-at-top, the assets row moves ahead of the tip, and a failing user check then
        // moves ahead of both. So with a tip present the list starts user check, assets, tip;
        // without insert-at-top the same rows come out as tip, assets, user check.
        if (AppConfig.getInstance().isInsertAtTop()) {
            countItemList.add(0, assetsInfo);
        } else {
            countItemList.add(assetsInfo);
        }
        // 用户信息检测模块
        UserInfoCheckComponent.UserInfoCheckInfo userCheckInfo = new UserInfoCheckComponent.UserInfoCheckInfo();
        if (this.checkUserInfo != null && !this.checkUserInfo.status) {
            if (AppConfig.getInstance().isInsertAtTop()) {
                countItemList.add(0, userCheckInfo);
            } else {
                countItemList.add(userCheckInfo);
            }
        } else {
            countItemList.remove(userCheckInfo);
        }

        if (mineWrap.account != null && mineWrap.account.user != null) {
            TradeComponent.TradeInfo2 tradeInfo = new TradeComponent.TradeInfo2();
            tradeInfo.tradingCount = "";
            // For example, a count of 2 produces text reporting two trades being confirmed; a null
            // response or a count of 0 leaves the text empty.
            if (holdUnconfirmRsp != null && holdUnconfirmRsp.count > 0) {//有确认中的交易
                tradeInfo.tradingCount = "有" + holdUnconfirmRsp.count + "笔交易正在确认中";
            }
            countItemList.add(tradeInfo);
        }

        // 没开户显示默认数据
        if (mineWrap.account != null && mineWrap.account.user != null && !mineWrap.account.user.getOpenTrade()) {
            assetsInfo.totalAssets = Double.NaN;
            assetsInfo.dailyGain = Double.POSITIVE_INFINITY;
            assetsInfo.holdGain = Double.NaN;
            assetsInfo.totalGain = Double.NaN;
            MineArchComponent.ArchInfo archInfo = new MineArchComponent.ArchInfo();
            archInfo.contentHtml = "<font size='14'>星河理财是远山集团旗下的基金交易平台</font><br><small>证监会监督 | 浦发银行资金监管 | <a href='https://funds.example/app/safe/index.html'>安全保障</a></small>";
            archInfo.buttonLink = "open_trade";
            archInfo.imageUrl = "res://com.sollenex.fund/" + R.drawable.defaultimage_card;
            archInfo.buttonText = "星河理财安全开户";
            countItemList.add(archInfo);
        } else {
            // 现金宝模块
            // 持有模块
            if (mineWrap.holdingSummary != null) {
                // Must run first among the sections because it fills cashItems, which
                // addFundSectionAndPrompt reads.
                addXianjinbaoSection(countItemList, mineWrap.holdingSummary.items);
                // Only the section named by the title takes the new code; every other section is
                // built with the value already held in its field.
                if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.fund))) {
                    fundSort = sort;
                } else if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.broker))) {
                    brokerSort = sort;
                } else if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.group))) {
                    groupSort = sort;
                } else if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.cash_fund))) {
                    cashSort = sort;
                } else if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.pe))) {
                    peSort = sort;
                }
                addPeSection(peSort, countItemList, mineWrap.holdingSummary.items);
                addCashSection(cashSort, countItemList, mineWrap.holdingSummary.items);
                addFundSectionAndPrompt(fundSort, countItemList, mineWrap.holdingSummary.items);
                addFundSection(groupSort, countItemList, mineWrap.holdingSummary.items);
                addBrokerSection(brokerSort, countItemList, mineWrap.holdingSummary.items);
            }
        }
        // 提交数据
        updateAdapter(countItemList);
        // The sticky header is refreshed after the adapter update, so it reads the newly submitted
        // rows.
        stickyHeaderContainer.refreshStickyHeader();
    }

    /**
     * Maps a localized section title to its preference key; any title that matches none of the
     * five falls back to fund.
     */
    private String toSortKey(String sortTitle) {
        String sortStr = "fund";
        if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.fund))) {
            sortStr = "fund";
        } else if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.cash_fund))) {
            sortStr = "cash";
        } else if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.broker))) {
            sortStr = "broker";
        } else if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.group))) {
            sortStr = "group";
        } else if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.pe))) {
            sortStr = "pe";
        }
        return sortStr;
    }

    /**
     * Code -1, used for the xianjinbao section, and any code outside 0 to 4 leave the subtitle
     * unset. For code 3, only the cash title gets the total-gain label. The header's position is
     * looked up with indexOf right after the add and stored in indexMap.
     */
    void addSortHeader(int sort, List<Object> list, String sortTitle) {
        MineHeaderAdapter.HeaderItem headerItem = new MineHeaderAdapter.HeaderItem();
        headerItem.title = sortTitle;
        switch (sort) {
            case 0:
                headerItem.subtitle = ResourceUtil.getString(R.string.sort_holding_now);
                break;
            case 1:
                headerItem.subtitle = ResourceUtil.getString(R.string.sort_holding_total_assets);
                break;
            case 2:
                headerItem.subtitle = ResourceUtil.getString(R.string.sort_holding_daily_gain);
                break;
            case 3:
                if (sortTitle.equalsIgnoreCase(ResourceUtil.getString(R.string.cash_fund))) {
                    headerItem.subtitle = ResourceUtil.getString(R.string.sort_total_gain);
                } else {
                    headerItem.subtitle = ResourceUtil.getString(R.string.sort_holding_gain);
                }
                break;
            case 4:
                headerItem.subtitle = ResourceUtil.getString(R.string.sort_holding_name);
                break;

        }
        list.add(headerItem);
        indexMap.put(headerItem.title, list.indexOf(headerItem));
    }

    /**
     * RecyclerView forbids adapter changes while it is computing a layout, so the update retries
     * every 100 ms with the same list until the layout pass has finished.
     */
    private void updateAdapter(final List<Object> list) {
        if (recyclerView.isComputingLayout()) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAdapter(list);
                }
            }, 100);
        } else {
            adapter.updateItems(list);
        }
    }

    /**
     * 计划部分
     */
    void addFundSection(int sort, List<Object> list, List<Summary.SummaryItem> summaryItems) {
        // Takes plan-type items and shows them under the group title, with a cumulative-gain
        // column label.
        ArrayList<MineFundAdapter.MineFundItem> items = new ArrayList<>();
        for (Summary.SummaryItem item : summaryItems) {
            MineFundAdapter.MineFundItem son = MineFundAdapter.MineFundItem.fromSummary(item);
            if (ProductTypeManager.isPlanType(son.type)) {
                items.add(son);
            }
        }
        this.sortItems(items, sort);
        if (items.size() > 0) {
            this.addSortHeader(sort, list, ResourceUtil.getString(R.string.group));
            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = "累计收益";
            list.add(titleItem);
            list.addAll(items);
        }
    }

    /**
     * 添加货基类
     */
    void addCashSection(int sort, List<Object> list, List<Summary.SummaryItem> summaryItems) {
        // Takes money-fund items. Its last row gets no divider, which closes the section visually
        // before the next one starts.
        ArrayList<MineFundAdapter.MineFundItem> items = new ArrayList<>();
        for (Summary.SummaryItem son : summaryItems) {
            MineFundAdapter.MineFundItem item = MineFundAdapter.MineFundItem.fromSummary(son);
            if (ProductTypeManager.isMfType(item.type)) {
                items.add(item);
                com.logging.core.Logger.log("排序", "货基持有收益:" + item.holdGain);
                com.logging.core.Logger.log("排序", "货基名称:" + item.fdName);
            }
        }
        this.sortItems(items, sort);
        if (items.size() > 0) {
            this.addSortHeader(sort, list, ResourceUtil.getString(R.string.cash_fund));
            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = "累计收益";
            list.add(titleItem);
            items.get(items.size() - 1).showDivider = false;
            list.addAll(items);
        }
    }

    /**
     * Lists xianjinbao items in summary order without sorting, and its header passes -1, so it
     * shows no sort subtitle.
     */
    void addXianjinbaoSection(List<Object> list, List<Summary.SummaryItem> summaryItems) {
        this.cashItems = new ArrayList<>();
        for (Summary.SummaryItem son : summaryItems) {
            MineFundAdapter.MineFundItem item = MineFundAdapter.MineFundItem.fromSummary(son);
            if (ProductTypeManager.isXjbType(item.type)) {
                this.cashItems.add(item);
            }
        }
        if (this.cashItems.size() > 0) {
            this.addSortHeader(-1, list, ResourceUtil.getString(R.string.xianjinbao));
            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = "累计收益";
            list.add(titleItem);
            this.cashItems.get(this.cashItems.size() - 1).showDivider = false;
            list.addAll(this.cashItems);
        }
    }

    /**
     * Takes pf-type items and labels two columns, one for holding gain and one for latest net
     * value.
     */
    void addPeSection(int sort, List<Object> list, List<Summary.SummaryItem> summaryItems) {
        ArrayList<MineFundAdapter.MineFundItem> items = new ArrayList<>();
        for (Summary.SummaryItem son : summaryItems) {
            MineFundAdapter.MineFundItem item = MineFundAdapter.MineFundItem.fromSummary(son);
            if (ProductTypeManager.isPfType(item.type)) {
                items.add(item);
            }
        }
        this.sortItems(items, sort);
        if (items.size() > 0) {
            this.addSortHeader(sort, list, ResourceUtil.getString(R.string.pe));
            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = "持有收益";
            titleItem.titleExplain = "最新净值";
            list.add(titleItem);
            items.get(items.size() - 1).showDivider = false;
            list.addAll(items);
        }
    }

    /**
     * Takes items in the licai category; both column labels are a single space, so the title row
     * shows no explanations.
     */
    void addBrokerSection(int sort, List<Object> list, List<Summary.SummaryItem> summaryItems) {
        ArrayList<MineFundAdapter.MineFundItem> items = new ArrayList<>();
        for (Summary.SummaryItem son : summaryItems) {
            MineFundAdapter.MineFundItem item = MineFundAdapter.MineFundItem.fromSummary(son);
            if (ProductTypeManager.isLicaiCategory(item.type)) {
                items.add(item);
            }
        }
        this.sortItems(items, sort);
        if (items.size() > 0) {
            this.addSortHeader(sort, list, ResourceUtil.getString(R.string.broker));
            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = " ";
            titleItem.titleExplain = " ";
            list.add(titleItem);
            items.get(items.size() - 1).showDivider = false;
            list.addAll(items);
        }
    }

    /**
     * The prompt card is added when every summary item is a xianjinbao item. That includes an
     * empty summary, where 0 - 0 = 0, and, for example, three items that are all xianjinbao.
     * Inside refreshHoldings this code only runs when the account has an opened trade, so the
     * image and text are set there.
     */
    void addFundSectionAndPrompt(int sort, List<Object> list, List<Summary.SummaryItem> summaryItems) {
        ArrayList<MineFundAdapter.MineFundItem> fundItems = new ArrayList<>();
        for (Summary.SummaryItem son : summaryItems) {
            MineFundAdapter.MineFundItem item = MineFundAdapter.MineFundItem.fromSummary(son);
            if (ProductTypeManager.isFundType(item.type)) {
                fundItems.add(item);
            }
        }
        this.sortItems(fundItems, sort);
        if (fundItems.size() > 0) {
            this.addSortHeader(sort, list, ResourceUtil.getString(R.string.fund));
            MineTitleAdapter.MineTitleItem titleItem = new MineTitleAdapter.MineTitleItem();
            titleItem.gainExplain = "持有收益";
            list.add(titleItem);
            list.addAll(fundItems);
        }
        // 添加默认提示
        if (summaryItems.size() - this.cashItems.size() == 0 && this.mineWrap != null && this.mineWrap.holdingSummary != null && this.mineWrap.account != null && this.mineWrap.account.user != null) {
            MineArchComponent.ArchInfo archInfo = new MineArchComponent.ArchInfo();
            if (this.mineWrap.account.user.getOpenTrade()) {//已经开户了
                archInfo.imageUrl = "res://com.sollenex.fund/" + R.drawable.default_image_refresher;
                archInfo.contentHtml = "你还没有买入呢<br><a href='https://funds.example/weeklysale'>看看大家都在买的基金</a>";
            }

            list.add(archInfo);
        }
    }

    /**
     * Sorts in place with a stable sort. Numeric codes order from largest to smallest and count
     * NaN as 0, so market values 100, NaN and 250 come out as 250, 100, NaN. Code 4 compares
     * names, and code 0 or any unknown code keeps the incoming order.
     */
    void sortItems(ArrayList<MineFundAdapter.MineFundItem> allPlans, final int sort) {
        Collections.sort(allPlans, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return this.compareItems((MineFundAdapter.MineFundItem) o1, (MineFundAdapter.MineFundItem) o2);
            }

            public int compareItems(MineFundAdapter.MineFundItem lhs, MineFundAdapter.MineFundItem rhs) {
                switch (sort) {
                    case 0: { //按照当前值排序
                        return 0;
                    }
                    case 1: { //按照总额排序
                        double left = lhs.marketValue;
                        double right = rhs.marketValue;
                        if (Double.isNaN(lhs.marketValue)) {
                            left = 0;
                        }
                        if (Double.isNaN(rhs.marketValue)) {
                            right = 0;
                        }
                        if (left == right) {
                            return 0;
                        }
                        // Returns -1 when the left value is larger, so larger values sort first.
                        return left - right > 0.0d ? -1 : 1;
                    }
                    case 2: {//按照日收益排序
                        double left = lhs.dailyGain;
                        double right = rhs.dailyGain;
                        if (Double.isNaN(lhs.dailyGain)) {
                            left = 0;
                        }
                        if (Double.isNaN(rhs.dailyGain)) {
                            right = 0;
                        }
                        if (left == right) {
                            return 0;
                        }
                        return left - right > 0.0d ? -1 : 1;
                    }
                    case 3: {//按照持有收益排序
                        double left = 0;
                        double right = 0;
                        // The field is chosen from the left item's type alone; within the cash
                        // section every item passes isMfType, so both sides use totalGain there.
                        if (ProductTypeManager.isMfType(lhs.type)) {
                            left = lhs.totalGain;
                            right = rhs.totalGain;
                            if (Double.isNaN(lhs.totalGain)) {
                                left = 0;
                            }
                            if (Double.isNaN(rhs.totalGain)) {
                                right = 0;
                            }
                        } else {
                            left = lhs.holdGain;
                            right = rhs.holdGain;
                            if (Double.isNaN(lhs.holdGain)) {
                                left = 0;
                            }
                            if (Double.isNaN(rhs.holdGain)) {
                                right = 0;
                            }
                        }


                        if (left == right) {
                            return 0;
                        }
                        return left - right > 0.0d ? -1 : 1;
                    }
                    case 4: {
                        // Names are compared with the project's Chinese string comparator, not
                        // with String.compareTo.
                        return ChineseStringComparator.compare(lhs.fdName, rhs.fdName);
                    }
                    default: {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * Like the other presenter callbacks below, this stores the new data and redraws with fundSort
     * and a null title, which keeps every section's current sort.
     */
    @Override
    public void showMineWrap(MineWrap wrap) {
        this.mineWrap = wrap;
        refreshHoldings(fundSort, null);
    }

    @Override
    public void showAipTop(AIPTopRsp rsp) {
        this.aipTopRsp = rsp;
        refreshHoldings(fundSort, null);
    }

    @Override
    public void showHoldUnconfirm(HoldUnconfirmRsp rsp) {
        holdUnconfirmRsp = rsp;
        refreshHoldings(fundSort, null);
    }

    /**
     * The subscription stays in the list until onDestroy unsubscribes all of them.
     */
    @Override
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * When loading is false, loginView becomes INVISIBLE rather than GONE, so it keeps its layout
     * space while unloginView is shown.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            loginView.setVisibility(View.VISIBLE);
            unloginView.setVisibility(View.GONE);
        } else {
            loginView.setVisibility(View.INVISIBLE);
            unloginView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void showInnerMsg(InnerMsg info) {

        this.tipMsg = info;
        refreshHoldings(fundSort, null);


    }

    @Override
    public void showUserCheck(CheckUserInfo info) {

        this.checkUserInfo = info;
        refreshHoldings(fundSort, null);

    }


    /**
     * Mirrors onResume, including the guarded registration, so the page receives URL events when
     * it is resumed through the playback callback.
     */
    @Override
    public void onPlay() {
        if (fundRouter != null) {
            fundRouter.setDebugMode(true);
        }
        presenter.hideLoading();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unlike onPlay, this checks the presenter for null, so it does not fail if it is called
     * before onCreate has created the presenter.
     */
    @Override
    public void onBecameSelected() {
        LogManager.Companion.debug("fund register bus");
        if (fundRouter != null) {
            fundRouter.setDebugMode(true);
        }
        if (presenter != null) presenter.hideLoading();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Intentionally takes no action when the host is shown; registration is handled by onResume,
     * onPlay and onBecameSelected.
     */
    @Override
    public void onHostShown() {

    }

    @Override
    public void onHostHidden() {
    }

    /**
     * Stops URL event delivery; one of onResume, onPlay or onBecameSelected has to run before
     * events arrive again.
     */
    @Override
    public void onPrepare() {
        LogManager.Companion.debug("fund unregister bus");
        EventBus.getDefault().unregister(this);
    }
}
