/*
 * Shows one broker trading account as a scrolling page. At the top is a header card with the
 * broker name, asset balances, daily and total profit, action buttons and a reminder band. Below
 * it is a sectioned list of stock, repo and Hong Kong tradable positions. The parent fragment
 * drives the page through onSelected, onUnselected and refresh; selecting it checks the lock,
 * replays any parked token error, and then either reloads broker status (when locked) or loads
 * account data (when no login is running). Positions and fund info are fetched side by side, and
 * each success is cached in preferences keyed by aid so the constructor can paint cached values
 * before the network answers. The accountLocked flag gates most behaviour: while it is set, a
 * locking header replaces the footer, amounts show placeholders and taps go through
 * handleLockedAction.
 */
package com.sollenex.android.trade.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.DialogRemind;
import com.sollenex.android.common.widget.Callbacks;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.xueying.trade.HVListView;
import com.sollenex.xueying.trade.view.HVScrollable;
import com.sollenex.android.common.widget.RemindDialog;
import com.sollenex.android.common.widget.ShadeTipsPopup;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.MarqueeText;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.trade.TradeAccountSync;
import com.sollenex.android.trade.TradeActionConfigs;
import com.sollenex.android.trade.TradeActions;
import com.sollenex.android.trade.TradeConfigs;
import com.sollenex.android.trade.TradeRedDotCache;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.adapter.TradePositionAdapter;
import com.sollenex.android.trade.model.AccountFundInfo;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.RepoPosition;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.SnowxTraderConfigItem;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.xueying.trade.model.TradeActionConfig;
import com.sollenex.android.trade.model.TradeBroker;
import com.sollenex.android.trade.model.TradePosition;
import com.sollenex.android.trade.model.TradeRedDot;
import com.sollenex.android.trade.model.TradeTokenExpiresTime;
import com.sollenex.android.trade.view.TradeActionButtonLayout;
import com.sollenex.android.trade.view.TradePositionListView;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.AnalyticsHelper;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import java.net.URLEncoder;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class TradeItemAccountView extends AbstractTradeItemAccountView {
    /**
     * The account this page shows. Its tid and aid go into every request, URL and cache key, and
     * its bond status decides whether the opened-account UI is built at all.
     */
    private TradeAccount account = null;
    private TradePositionListView positionList = null;
    private TradePositionAdapter adapter = null;
    /**
     * Token error parked by handleTokenInvalid while the page is hidden or a login runs.
     * onSelected replays it, and handleTradeError's callbacks clear it.
     */
    private PendingError pendingError = null;
    /**
     * True after onSelected, onReselected or clear, and false after onUnselected. It decides
     * whether token errors are shown or parked, and it also gates the slide tip and auto-unlock.
     */
    private boolean visible = false;
    /**
     * Set by handleTokenInvalid to the first request type that reported a token error; later calls
     * compare against it.
     */
    private volatile HandleTokenInvalidAPI tokenApi = null;
    private TradeFragment parentFragment;
    private ShadeTipsPopup slideTip;
    private NetImageView brokerLogo;
    private MarqueeText remindText;
    private LinearLayout remindBand;
    private TradeActionButtonLayout actionLayout1;
    private TradeActionButtonLayout actionLayout2;
    private View actionDivider;
    private AccountFundInfo fundInfo;
    private View headerView;
    private View footerView;
    /**
     * Mirrors the persisted hide-amounts preference. When true, amounts show "**" and
     * updateAssetBalances and updateIncomeView return early, so fresh data does not overwrite the
     * mask.
     */
    private boolean assetsHidden = false;
    private PrivilegeConfig colorConfig;
    /**
     * Filled from a positions response or from the income cache. It feeds the income text and,
     * through getProfitValue, the card colour.
     */
    private IncomeData incomeData; // 每日盈亏
    private View assetsView;
    /**
     * Each loaded flag is cleared when its request starts and set when it answers, whether by
     * success or error. updateRemindBand waits for both flags unless forced.
     */
    private boolean fundInfoLoaded;
    private boolean positionsLoaded;
    /**
     * These three fields feed the reminder band and handleLockedAction. tipMessage comes from fund
     * info, a fund error or broker maintenance; lockMessage comes from a positions error;
     * errorCode is only ever set to "70004" or null.
     */
    private String tipMessage;
    private String errorCode;
    /**
     * Starts true when a broker token is stored, is set by lockIfTokenPresent, and is cleared by
     * checkLockExpiry or a successful unlock. Each change is followed by updateAccountLockView so
     * the list headers and footer match the state.
     */
    private boolean accountLocked = false;
    /**
     * Attached to the broker name in the header by setHeader or setChooseBrokerClickListener.
     */
    private View.OnClickListener chooseBrokerListener = null;
    /**
     * Passed to TradeUtils.requestRefresh in refreshIfReady. When the refresh reports ready, the
     * account data is loaded.
     */
    private TradeUtils.RefreshCallback dataCallback = new TradeUtils.RefreshCallback() {
        @Override
        public void onReady() {
            loadAccountData();
        }
    };

    /**
     * Only one reminder dialog is tracked; showRemindDialog dismisses a showing one before it
     * builds the next.
     */
    private Dialog remindDialog;
    private String lockMessage;
    /**
     * Opens the stock list screen for a tapped position row. Every position row is passed in list
     * order, with the tapped one's index, so the next screen can page through them.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 扣除 header 的数量
            position -= ((ListView) positionList.getRefreshableView()).getHeaderViewsCount();

            // Header views shift ListView positions: the card, plus a locking or opening-status
            // view when one is present. After subtracting them, a negative value means a header
            // was tapped and a value at or past the adapter count means the footer was tapped.
            if (position >= adapter.getCount() || position < 0) {
                return;
            }

            Object data = adapter.getItem(position);

            // Build stock list and locate the clicked item in it.
            ArrayList<Stock> stocks = new ArrayList<>();
            // Section rows are headers or separators with no stock behind them, so tapping one
            // does nothing.
            if (data instanceof SectionItem) {
                return;
            }

            int currentDataPosition = 0;
            // Only TradePosition and RepoPosition rows become Stock entries, and the tapped row's
            // index is counted within that filtered list. Example: rows [section, A, B, separator,
            // section, R] with R tapped give stocks [A, B, R] and index 2.
            for (int index = 0; index < adapter.getItems().size(); index++) {
                Stock stock = null;
                Object currentData = adapter.getItems().get(index);
                if (currentData instanceof TradePosition) {
                    stock = new Stock(((TradePosition) currentData).getSname(), ((TradePosition) currentData).getSymbol());
                } else if (currentData instanceof RepoPosition) {
                    stock = new Stock(((RepoPosition) currentData).getSname(), ((RepoPosition) currentData).getSymbol());
                }

                if (stock != null) {
                    stocks.add(stock);
                    // Compared by reference. This works because the tapped object came from the
                    // same adapter list being walked.
                    if (currentData == data) {
                        currentDataPosition = stocks.size() - 1;
                    }
                }
            }
            Intent intent = IntentFactory.createStockListIntent(getContext(), stocks, currentDataPosition);
            intent.putExtra("extra_from_broker", account.getTid());
            intent.putExtra("extra_come_from_type", StockCodeMapper.getGradeCode(1));

            getContext().startActivity(intent);
        }
    };
    /**
     * Offers a buy or sell chooser for a stock position. A long press on a repo row, a section row
     * or a position on the excluded exchange is consumed with no menu; returning true stops a
     * click from following.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // 扣除 header 的数量
            position -= ((ListView) positionList.getRefreshableView()).getHeaderViewsCount();

            if (position >= adapter.getCount() || position < 0) {
                return true;
            }

            if (!(adapter.getItem(position) instanceof TradePosition)) {
                // repo trade not need trade action
                return true;
            }

            TradePosition data = (TradePosition) adapter.getItem(position);
            // 港股不支持交易
            if ("HKEX".equals(data.getExchange())) {
                return true;
            }

            final String symbol = data.getSymbol();
            // Index 0 is buy and index 1 is sell, and onSelection turns which into isSale to
            // match.
            final String titles[] = new String[2];
            titles[0] = getContext().getString(R.string.trans_type_buy_in);
            titles[1] = getContext().getString(R.string.trans_type_sale_out);
            new MaterialDialog.Builder(getContext())
                    .items(titles)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            boolean isSale = which == 0 ? false : true;
                            openTradeStock(symbol, isSale);
                        }
                    })
                    .show();

            return true;
        }
    };
    /**
     * Shared by both action rows. A locked account goes to the unlock flow instead. Otherwise the
     * configured target has the account tid and aid added when they are missing, is routed, and
     * the click is tracked.
     */
    private TradeActionButtonLayout.OnTradeActionButtonClickListener actionClickListener = new TradeActionButtonLayout.OnTradeActionButtonClickListener() {
        @Override
        public void onActionClick(TradeActionButtonLayout actionLayout, final TradeActionConfig config) {
            if (handleLockedAction()) return;

            // Each id is added only if neither "?tid=" nor "&tid=" (or the aid forms) already
            // appear, using "&" once the URL has a "?". Example: "/a" becomes "/a?tid=T" and then
            // "/a?tid=T&aid=A"; "/a?x=1" becomes "/a?x=1&tid=T&aid=A".
            String target = config.getTarget();

            // 补齐 URL tid/aid
            if (!target.contains("?tid=") && !target.contains("&tid=")) {
                String sep = "?";
                if (target.contains("?")) {
                    sep = "&";
                }
                target += sep + "tid=" + account.getTid();
            }
            if (!target.contains("?aid=") && !target.contains("&aid=")) {
                String sep = "?";
                if (target.contains("?")) {
                    sep = "&";
                }
                target += sep + "aid=" + account.getAid();
            }
            UrlRouter.open(target, getContext());
            EventFacade.report(new TrackEvent(1502, config.getLogId()));

            // 按钮带有红点时，获取红点并保存到缓存
            if (actionLayout.containsNotifyId(config.getNotifyId())) {
                // Runs only for a button that currently shows a red dot. The red-dot config is
                // fetched again, and the entry for this button's notify id is taken from the
                // returned map; a null response gives no entry and nothing is cached.
                ApiManager.ensureInitialized();
                ApiManager.getHttpClient().fetchConfig("broker:red_point_mapper_8_6", new HostBoundListener(TradeItemAccountView.this) {
                    @Override
                    public void onResponse(Object data) {
                        handleRedDot(data == null ? null : ((Map<String, TradeRedDot>) data).get(config.getNotifyId()));
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }

                    public void handleRedDot(final TradeRedDot redDot) {
                        // The cache write runs on the IO worker, and updateRedDots is then posted
                        // to the main worker because it changes views.
                        if (redDot != null) {
                            // 保存到缓存，然后通知红点状态变化
                            RxSchedulers.ioWorker.schedule(new Action0() {
                                @Override
                                public void call() {
                                    TradeRedDotCache.putRedDot(config.getNotifyId(), redDot);

                                    RxSchedulers.mainWorker.schedule(new Action0() {
                                        @Override
                                        public void call() {
                                            updateRedDots();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    /**
     * Flips and persists the hide preference and repaints the card. It then sends a local
     * broadcast with the ASSETS_VISIBLE_CHANGE action so any registered receivers can follow.
     */
    private View.OnClickListener eyeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            assetsHidden = !assetsHidden;
            PreferenceHelper.setAssetsInfoHide(assetsHidden);

            if (assetsHidden) {
                maskAssets();
            } else {
                unmaskAssets();
            }
            LocalBroadcastManager.getInstance(getContext())
                    .sendBroadcast(new Intent("com.sollenex.android.intent.action.ASSETS_VISIBLE_CHANGE"));
        }
    };
    /**
     * A locked account goes to the unlock flow; otherwise the share page opens with this account's
     * tid and aid.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (handleLockedAction()) return;

            String url = String.format("%s/broker/share/trade-share?tid=%s&aid=%s", "https://host.example", account.getTid(), account.getAid());
            UrlRouter.open(url, getContext());
        }
    };
    /**
     * Shows a fixed FAQ layout in a dismissable dialog. The button callback does nothing, so the
     * dialog only closes by dismissal.
     */
    private View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View incomeFaqView = View.inflate(getContext(), R.layout.trade_dialog_faq, null);
            CommonDialog.create(parentFragment.getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int which) {
                }
            }).setDialogTitle("资产与盈亏计算")
                    .addContent(incomeFaqView)
                    .setButtonLineVisible(false)
                    .setDismissable(true)
                    .show();
        }
    };
    /**
     * Pull-to-refresh refetches only when the account is unlocked and trading is not blocked;
     * otherwise the spinner stops at once. When it does refetch, the positions callbacks stop the
     * spinner and the fund callbacks do not.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (accountLocked) {
                positionList.onRefreshComplete();
            } else if (!TradeUtils.isTradeBlocked()) {
                requestPositions();
                requestFundInfo();
            } else {
                positionList.onRefreshComplete();
            }
        }
    };
    /**
     * Latest status fetched by loadOpeningStatus. When it exists, it is bound in preference to the
     * account's own status on later selections.
     */
    private SemiTradeAccount openingAccount = null; // 从网络请求中获取开户状态

    /**
     * Order matters. The layout must be inflated before initListView looks up the list.
     * readLocalState must run first so that assetsHidden, accountLocked and colorConfig are set
     * when the header, eye icon and lock view are built.
     */
    public TradeItemAccountView(TradeFragment parentFragment, TradeAccount account) {
        super(parentFragment.getContext());
        this.parentFragment = parentFragment;
        this.account = account;

        LayoutInflater.from(getContext()).inflate(R.layout.fragment_trade_item_broker, this, true);

        // init variables
        readLocalState();
        initListView();

        // Cached rows and balances are painted only for opened, unlocked accounts, so a locked
        // page keeps its placeholders.
        if (account.isSuccessBondStatus() && !accountLocked) {
            restoreFromCache();
        }
    }

    public boolean isAccountLocked() {
        return accountLocked;
    }

    @Override
    public boolean isAlive() {
        return parentFragment.isAlive();
    }

    @Override
    public void onUnselected() {
        // Marks the page hidden so that later token errors are parked, then lets TradeActions run
        // its session check when it asks for one.
        visible = false;

        if (TradeActions.needsSessionCheck()) {
            TradeActions.checkSession(parentFragment.getActivity());
        }
    }

    @Override
    public void onSelected() {
        // An account with an aid is tracked as event 1502 and one without as event 1501; both
        // events carry the tid.
        visible = true;

        // 收集用户行为
        if (!TextFormatter.isEmpty(account.getAid())) {
            TrackEvent event = new TrackEvent(1502, 0);
            event.addProperty("tid", account.getTid());
            EventFacade.report(event);
        } else {
            TrackEvent event = new TrackEvent(1501, 0);
            event.addProperty("tid", account.getTid());
            EventFacade.report(event);
        }

        //更新被锁状态
        checkLockExpiry();

        // Resolve pending errors.
        if (pendingError != null) {
            // The parked error is cleared only by handleTradeError's callbacks. If
            // handleTradeError returns early (locked or login running), the error stays parked and
            // is replayed on the next selection.
            handleTradeError(pendingError.error, pendingError.account);
        }

        // loadOpeningStatus itself returns early for every tid except "PAMID".
        if (!account.isSuccessBondStatus()) { // 未开户和开户未完成展示开户状态
            loadOpeningStatus();
        }

        // set empty view
        adjustEmptyView();
        // When a login is in progress nothing is fetched. A locked account reloads broker status,
        // which may end in auto-unlock; an unlocked one goes through refreshIfReady.
        RxSchedulers.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (LoginHelper.getInstance().isLoginInProgress()) {
                    // IMPORTANCE: Don't fire request when login in progress.
                } else {
                    if (accountLocked) {
                        // 锁定状态需要刷新券商状态
                        reloadBrokerStatus();
                    } else {
                        refreshIfReady();
                    }
                }
            }
        });
    }

    /**
     * Unlocks a locked account when its stored broker token is younger than the configured
     * lifetime. The lifetime is read per tid in minutes, falling back to the default, and
     * converted to milliseconds. Example: 30 minutes gives 1,800,000 ms, so a token created
     * 600,000 ms ago unlocks the view while one created 40 minutes ago does not. With no stored
     * token the account stays locked.
     */
    private void checkLockExpiry() {
        /**
         * 判断券商交易的token是否过期
         */
        if (parentFragment == null) return;
        if (accountLocked) {
            BrokerAccountToken token = LoginHelper.getInstance().getBrokerToken(account.getAid());
            if (token != null) {
                long createTime = token.getCreateTime().getTime();
                int tokenExpiresTime = PreferenceHelper.getInt(PreferenceHelper.buildTradeWriteTokenExpiresKey(account.getTid()), TradeTokenExpiresTime.defaultValue().value());
                long expiresTimeMillis = tokenExpiresTime * 60 * 1000;
                if (System.currentTimeMillis() - createTime < expiresTimeMillis) {
                    accountLocked = false;
                    updateAccountLockView();
                }
            }
        }
    }

    /**
     * Rewrites the lock description with the current token lifetime: 30 puts "30分钟" into the
     * string resource, and 0 puts in an empty string. It does nothing unless the account is locked
     * and the locking view is among the list's headers.
     */
    public void refreshLockingDesc() {
        if (parentFragment != null && accountLocked) {
            ListView listView = ((ListView)positionList.getRefreshableView());
            TextView tv = (TextView) listView.findViewById(R.id.trade_locking_desc);
            if ( tv != null) {
                int tokenMinutes = TradeConfigs.getTokenExpireValue(account.getTid());
                String minStr = tokenMinutes == 0 ? "" : tokenMinutes + "分钟";
                tv.setText(getContext().getString(R.string.trade_locking_desc, minStr));
            }
        }
    }

    /**
     * Skipped while a login runs. When trading is available for the session's token time, a
     * refresh is requested if the fragment is resumed and visible, and its callback loads data.
     * Data is also loaded at once unless the first trader config value is 2. When trading is not
     * available, data loads directly.
     */
    private void refreshIfReady() {
        if (account != null && !LoginHelper.getInstance().isLoginInProgress()) {
            if (TradeUtils.isTradeAvailable(AccountSession.getInstance().getTokenTime(), account.getTid())) {
                if (parentFragment != null && parentFragment.isResumed() && parentFragment.isVisible()) {
                    TradeUtils.requestRefresh(AccountSession.getInstance().getTokenTime(), account.getTid(), getContext(), dataCallback);
                }

                // The config value is parsed as a BigDecimal and truncated to an int, so "2" and
                // "2.9" both skip the immediate load.
                if (new BigDecimal(((SnowxTraderConfigItem) TradeUtils.getSnowxTraderConfigs().get(0)).getConfigValue()).intValue() != 2) {
                    loadAccountData();
                }
            } else {
                loadAccountData();
            }
        }
    }

    @Override
    public void onReselected() {
        visible = true;
    }

    /**
     * Only marks the page visible; the list and cached values are left as they are.
     */
    @Override
    public void clear() {
        visible = true;
    }

    @Override
    public TradeAccount getAccount() {
        return account;
    }

    @Override
    public void setAccount(TradeAccount account) {
        this.account = account;
    }

    /**
     * Loads the reminder dialog, positions and fund info. It does nothing for accounts that are
     * not opened or are locked, which is why a successful unlock calls refreshIfReady afterwards.
     */
    private void loadAccountData() {
        if (!account.isSuccessBondStatus() || accountLocked) {
            // 非开户状态或者需要锁定状态的券商暂不处理
            return;
        }

        // 加载开户后的内容
        loadRemindDialog();
        if (positionList != null) {
            requestPositions();
            requestFundInfo();
        }
    }

    /**
     * The hide preference defaults to false. An opened, non-SDK account starts locked whenever a
     * broker token is stored for its aid; onSelected may then unlock it through checkLockExpiry.
     */
    private void readLocalState() {
        colorConfig = PrivilegeConfig.getInstance();
        assetsHidden = PreferenceHelper.getAssetsInfoHide(false);
        if (account.isSuccessBondStatus() && !account.isSDKAccount()) {
            // SDK 账户不设置成锁定状态，未开户不处理
            accountLocked = LoginHelper.getInstance().hasBrokerToken(account.getAid());
        }
    }

    /**
     * Sets up the two-axis list: each row has a fixed part and a horizontally scrolling part
     * identified by view ids. Horizontal scroll changes and touch-up events are forwarded to the
     * adapter.
     */
    private void initListView() {
        positionList = (TradePositionListView) this.findViewById(R.id.list);
        positionList.setShadowVisible(false);
        positionList.setCustomerEmptyView(new View(getContext()));
        HVListView listView = (HVListView) positionList.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setFastScrollEnabled(false);
        listView.setFixViewId(R.id.fix_view);
        listView.setScrollViewId(R.id.scroll_view);
        listView.setIsPinnedSectionNotItem(true);
        listView.setScrollContainerId(R.id.scroll_view_container);
        listView.setHasSwipeConflictWithParentView(true);

        listView.setOnHorizontalScrollChangedListener(new HVScrollable.OnHorizontalScrollChangedListener() {
            @Override
            public void onHorizontalScrollChanged(String oldStatus, int position) {
                adapter.onHorizontalScrollChanged(oldStatus, position);
            }
        });
        listView.setOnTouchActionListener(new HVScrollable.OnTouchActionListener() {
            @Override
            public void onActionDown() {}

            @Override
            public void onActionUp() {
                adapter.onTouchUp();
            }
        });
        // The header is added before setAdapter, which older ListView versions require. It must
        // also exist before bindActionButtons and the eye lookup below, because both read views
        // inside it.
        setHeader(listView);
        if (adapter == null) {
            adapter = new TradePositionAdapter(getContext(), true);
            adapter.setTid(account.getTid());
        }

        listView.setAdapter(adapter);
        // Refresh, row taps, action buttons, the eye toggle, sharing and the lock view are wired
        // only for opened accounts. Other accounts get just the card, plus the opening-status view
        // when onSelected adds it.
        if (account.isSuccessBondStatus()) {
            positionList.setOnRefreshListener(refreshListener);
            listView.setOnItemClickListener(itemClickListener);

            bindActionButtons();
            // Action configs are looked up by tid. A missing map or missing entry leaves both
            // button rows as they were laid out.
            Map<String, List<TradeActionConfig>> configMap = TradeActionConfigs.getActionConfigs();
            if (configMap != null) {
                setActionConfigs(configMap.get(account.getTid()));
            }

            ImageView eye = (ImageView) this.findViewById(R.id.assets_eye);
            eye.setVisibility(VISIBLE);
            // The eye icon follows the stored preference, and setAssetsHidden then repaints the
            // amounts to match.
            int resId = assetsHidden ? R.attr.attr_icon_eye_close : R.attr.attr_icon_eye_open;
            eye.setImageDrawable(ResourceUtil.getThemeDrawable(resId, getContext().getTheme()));
            eye.setOnClickListener(eyeClickListener);
            setAssetsHidden(assetsHidden);

            View shareView = this.findViewById(R.id.share_action);
            shareView.setVisibility(VISIBLE);
            shareView.setOnClickListener(shareClickListener);

            // Runs after bindActionButtons because hideLockingView shows actionDivider. For an
            // unlocked account this also adds the footer that adjustEmptyView later sizes.
            updateAccountLockView();
        }
    }

    /**
     * Locks the page when a broker token exists for this aid. Accounts without an aid, or already
     * locked, are left as they are.
     */
    public void lockIfTokenPresent(double lastOfflineTime) {
        if (!accountLocked) {
            if (account == null || TextUtils.isEmpty(account.getAid())) return;
            if (LoginHelper.getInstance().hasBrokerToken(account.getAid())) {
                accountLocked = true;
                updateAccountLockView();
            }
        }
    }

    /**
     * Switches between the two list layouts. Locked: the locking view is added as a header, the
     * footer is removed, the rows are cleared, the card is recoloured with a profit of 0, and the
     * amounts show "--". Unlocked: the locking view is removed and a new footer is added.
     */
    private void updateAccountLockView() {
        ListView listView = (ListView) positionList.getRefreshableView();

        if (accountLocked) {
            showLockingView();

            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }

            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            updateProfitBackground();
            // 锁定时展示占位值
            setAssetsPlaceholder();

        } else {
            hideLockingView();
            setFooter(listView);
        }
    }

    /**
     * Asks the server for this account's reminder popup. Errors with codes 73116, 70004 and 70005
     * are dropped silently; every other error is toasted.
     */
    private void loadRemindDialog() {
        ApiManager.getHttpClient().fetchDialogRemind(account.getTid(), account.getAid(), "NEWSHARE_REMIND_INDEX", new HostBoundListener(this) {
            @Override
            public void onResponse(Object result) {
                handleRemind((DialogRemind) result);
            }

            public void handleRemind(final DialogRemind remind) {
                showRemindDialog(remind);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (error instanceof SNBFApiError) {
                    SNBFApiError apiError = (SNBFApiError) error;
                    // 这些错误码直接忽略，不提示
                    if (TextUtils.equals(apiError.getErrorCode(), "73116") || TextUtils.equals(apiError.getErrorCode(), "70004") || TextUtils.equals(apiError.getErrorCode(), "70005")) {
                        return;
                    }
                }
                ToastUtils.showError(error);
            }
        });
    }

    /**
     * Any showing reminder is dismissed first, even when the new one has no buttons and nothing
     * replaces it. Type empty or "alert" builds a CommonDialog whose items are the button texts,
     * with null text shown as an empty string. Type "html" uses RemindDialog. Any other type shows
     * nothing.
     */
    private void showRemindDialog(final DialogRemind remind) {
        if (remindDialog != null && remindDialog.isShowing()) {
            remindDialog.dismiss();
        }

        ArrayList<String> titles = new ArrayList<>();
        if (remind.getButton() == null || remind.getButton().size() == 0) {
            return;
        }

        String popupType = remind.getType();
        if (TextUtils.isEmpty(popupType) || "alert".equals(popupType)) {

            for (DialogRemind.ButtonInfo b : remind.getButton()) {
                titles.add(b.getText() != null ? b.getText() : "");
            }

            // which indexes both the button list and titles, since titles was built from the
            // buttons in the same order.
            remindDialog = CommonDialog.create(parentFragment.getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int which) {

                    //点击取消按钮直接返回
                    if (which == 99)
                        return;

                    DialogRemind.ButtonInfo en = remind.getButton().get(which);
                    String page_key = en.getLink();

                    UrlRouter.open(page_key, getContext());

                    // The server is told which button was chosen only when the reminder has a
                    // callback key; the button's type is sent as the value.
                    String callbackKey = remind.getCallbackKey();
                    if (!TextUtils.isEmpty(callbackKey)) {
                        String callbackValue = en.getType();
                        reportRemindAction(callbackKey, callbackValue);
                    }

                    //采集用户行为
                    TrackEvent event = new TrackEvent(1502, 39);
                    event.addProperty("TID", account.getTid());
                    event.addProperty("button", titles.get(which));
                    event.addProperty("Key", page_key);

                    EventFacade.report(event);

                }
            }).setDialogTitle(remind.getTitle())
                    .setMessage(remind.getBody().replace("\n", "<br>"))
                    .setItems(titles);
            remindDialog.setCanceledOnTouchOutside(true);
            remindDialog.show();

        } else if ("html".equals(popupType)) {
            remindDialog = new RemindDialog(getContext(), remind);
            ((RemindDialog) remindDialog).setButtonListener(new RemindDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(DialogRemind.ButtonInfo b) {
                    if (!TextUtils.isEmpty(b.getLink())) {
                        UrlRouter.open(b.getLink(), getContext());
                    }

                    String callbackKey = remind.getCallbackKey();
                    if (!TextUtils.isEmpty(callbackKey)) {
                        String callbackValue = b.getType();
                        reportRemindAction(callbackKey, callbackValue);
                    }
                }
            });
            remindDialog.show();
        }
    }

    /**
     * Reports the chosen reminder button to the server. The response body is ignored and failures
     * are toasted.
     */
    private void reportRemindAction(String callbackKey, String callbackValue) {
        ApiManager.getHttpClient().reportRemindCallback(account.getTid(), account.getAid(), callbackKey, callbackValue, new HostBoundListener(this) {
            @Override
            public void onResponse(Object result) {
                handleResult((JsonObject) result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            public void handleResult(JsonObject data) {
                // do nothing.
            }
        });
    }

    /**
     * Builds the account card as the first list header: broker name and logo, reminder band,
     * balance area and its click-through, and fund column labels. headerView, remindText,
     * remindBand and assetsView are captured here for later methods, so this must run before any
     * of them.
     */
    private void setHeader(ListView listView) {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_position_header, null);
        headerView.findViewById(R.id.income_faq).setOnClickListener(faqClickListener);

        TextView brokerNameView = (TextView) headerView.findViewById(R.id.broker_name);
        TextView todayIncomeLabelView = (TextView) headerView.findViewById(R.id.label_profit_loss);
        TextView assetsHintLabelView = (TextView) headerView.findViewById(R.id.label_asset_balance);

        assetsHintLabelView.setText(getContext().getString(R.string.trade_asset_balance, getContext().getString(R.string.trade_currency_rmb)));
        todayIncomeLabelView.setText(R.string.today_profit_loss);

        // The broker name is followed by the real account id in parentheses when one exists, e.g.
        // "Name(1234)"; otherwise the name is shown alone.
        brokerNameView.setText(account.getTradeBroker().getTraderName() + (TextUtils.isEmpty(account.getRealAccountId()) ? "" : "(" + account.getRealAccountId() + ")"));

        brokerNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getThemeDrawable(R.attr.attr_timeline_arrow_down, getContext().getTheme()), null);

        if (chooseBrokerListener != null) {
            brokerNameView.setOnClickListener(chooseBrokerListener);
        }

        // broker logo
        brokerLogo = (NetImageView) headerView.findViewById(R.id.broker_logo);
        brokerLogo.setImageUrl(account.getTradeBroker().getTraderLogo());

        // Information
        remindText = (MarqueeText) headerView.findViewById(R.id.remind_text);
        remindBand = (LinearLayout) headerView.findViewById(R.id.remind_band_view);

        // Assets Balances
        assetsView = headerView.findViewById(R.id.assets_view);
        // Tapping the balance area opens the assets detail page for an opened, unlocked account.
        // For a locked account, handleLockedAction takes over and the page does not open.
        assetsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!account.isSuccessBondStatus()) {
                    return;
                }
                if (handleLockedAction()) {
                    return;
                }
                String url = SnowBall.buildUrl(String.format("/broker/assetsDetail?tid=%s&aid=%s", account.getTid(), account.getAid()));
                UrlRouter.open(url, getContext());
            }
        });

        if (account.isSuccessBondStatus()) {
            assetsView.findViewById(R.id.property_detail_btn).setVisibility(VISIBLE);
        }

        setFundColumnsLabel(headerView);

        listView.addHeaderView(headerView);

        // 此时 header 的背景也还未添加，因此将默认背景添加上
        updateProfitBackground();
    }

    /**
     * Stores the listener and, when the header already exists, attaches it to the broker name at
     * once.
     */
    @Override
    public void setChooseBrokerClickListener(View.OnClickListener listener) {
        chooseBrokerListener = listener;
        if (headerView != null) {
            headerView.findViewById(R.id.broker_name).setOnClickListener(listener);
        }
    }

    /**
     * The footer starts at 1280 dp and is later shrunk by adjustEmptyView once the page has a
     * measured height. It also holds the empty-holdings image and text.
     */
    private void setFooter(ListView listView) {
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_empty_view, listView, false);
        footerView.setMinimumHeight(0);
        footerView.getLayoutParams().height = (int) DensityUtils.dpToPx(getContext(), 1280.0F);
        listView.addFooterView(footerView);
    }

    /**
     * Adds the locking view as an extra list header, with an unlock button and a lifetime
     * description. Its height is set on the card's next layout pass, once the header height is
     * known, and that layout listener then removes itself. The action divider is hidden while
     * locked.
     */
    private void showLockingView() {
        final View lockingView = LayoutInflater.from(getContext()).inflate(R.layout.trade_account_locking, (ViewGroup) positionList.getRefreshableView(), false);

        lockingView.findViewById(R.id.unlock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleLockedAction();
            }
        });
        TextView descView = (TextView) lockingView.findViewById(R.id.trade_locking_desc);
        int tokenMinutes = TradeConfigs.getTokenExpireValue(account.getTid());
        String minStr = tokenMinutes == 0 ? "" : tokenMinutes + "分钟";
        descView.setText(getContext().getString(R.string.trade_locking_desc, minStr));
        headerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                adjustLockingViewHeight(lockingView);

                // 去除之前添加的监听
                headerView.removeOnLayoutChangeListener(this);
            }
        });

        ((ListView) positionList.getRefreshableView()).addHeaderView(lockingView);

        if (actionDivider != null) {
            actionDivider.setVisibility(GONE);
        }
    }

    /**
     * Makes the locking view fill the space under the card, with a floor of 140 dp. Example: a
     * 1800 px page and a 1500 px card give 300 px; at density 3, 140 dp is 420 px, so 420 is used.
     */
    private void adjustLockingViewHeight(View locking) {
        int realHeight = getHeight() - headerView.getHeight();
        int minHeight = (int) DensityUtils.dpToPx(140.0F);
        if (realHeight < minHeight) {
            realHeight = minHeight;
        }

        locking.getLayoutParams().height = realHeight;
    }

    /**
     * Removes the locking header if it is present and shows the action divider again.
     * actionDivider must already have been bound by bindActionButtons.
     */
    private void hideLockingView() {
        View lockingView = ((ListView) positionList.getRefreshableView()).findViewById(R.id.locking_view);

        if (lockingView != null) {
            ((ListView) positionList.getRefreshableView()).removeHeaderView(lockingView);
        }

        actionDivider.setVisibility(VISIBLE);
    }

    /**
     * Repaints balances and income from whatever fundInfo and incomeData hold now. Each step
     * returns early when its data is missing, hidden or locked.
     */
    private void refreshAll() {
        updateAssetBalances();
        updateIncomeView();
    }

    /**
     * Puts an opened account's list into its refreshing state, unless a refresh is already
     * running.
     */
    @Override
    public void refresh() {
        if (positionList != null && !positionList.isRefreshing() && account.isSuccessBondStatus()) {
            positionList.setRefreshing();
        }
    }

    /**
     * Writes fundInfo into the card. The fund tip replaces tipMessage and errorCode is cleared, so
     * handleLockedAction then opens the unlock flow rather than toasting an earlier 70004 message.
     * The profit column is left to updateIncomeView.
     */
    private void updateAssetBalances() {
        if (fundInfo == null ||  assetsHidden) return;

        if (accountLocked) {
            // 当券商锁定时金额显示兜底展示值
            setAssetsWithSpecificValue("--");
            return;
        }

        if (fundInfo.hasTip() && fundInfo.getTipInfo() != null) {
            tipMessage =  fundInfo.getTipInfo();
        } else {
            tipMessage = null;
        }
        errorCode = null;

        TextView assetBalanceView = (TextView) findViewById(R.id.asset_balance);
        View row1 = findViewById(R.id.fund_columns_row_1);
        View row1MarketBalance = row1.findViewById(R.id.row_1_column_1);
        View row1EnableBalance = row1.findViewById(R.id.row_1_column_3);
        View row1FetchBalance = row1.findViewById(R.id.row_1_column_4);

        assetBalanceView.setText(TextFormatter.formatLargeNumber(fundInfo.getAssetBalance()));

        ((TextView) row1MarketBalance.findViewById(R.id.value)).setText(TextFormatter.formatLargeNumber(fundInfo.getMarketValue()));
        ((TextView) row1EnableBalance.findViewById(R.id.value)).setText(TextFormatter.formatLargeNumber(fundInfo.getEnableBalance()));
        ((TextView) row1FetchBalance.findViewById(R.id.value)).setText(TextFormatter.formatLargeNumber(fundInfo.getFetchBalance()));
    }

    /**
     * Unforced band update: nothing changes until both the fund and positions requests have
     * answered.
     */
    private void refreshRemindView() {
        updateRemindBand(false);
    }

    /**
     * When both loads are done, or force is set, lockMessage is written after tipMessage, so it
     * wins when both exist. When neither is set, the band is hidden and the cached server
     * reminder, if any, is tried instead.
     */
    private void updateRemindBand(boolean force) {

        /**
         * 只有同时请求完资金和持仓的时候，才去设置提示栏，
         * 不然就会出现闪白的现象
         */
        if ((fundInfoLoaded && positionsLoaded) || force) {
            if (!TextFormatter.isEmpty(tipMessage)) {
                remindText.setText(tipMessage);
            }

            if (!TextFormatter.isEmpty(lockMessage)) {
                remindText.setText(lockMessage);
            }

            if (TextFormatter.isEmpty(tipMessage) && TextFormatter.isEmpty(lockMessage) ) {
                remindBand.setVisibility(GONE);
                loadRemindFromCache();
            } else {
                remindBand.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Reads a reminder cached under a global key, not a per-account one. It returns without
     * showing the reminder when the stored close time equals the reminder's update value, meaning
     * the user closed that same update. Missing cache or empty content hides the band.
     */
    private void loadRemindFromCache() {
        String remindCache = PreferenceHelper.getString(KEY_REMIND_CACHE, "");

        if (TextUtils.isEmpty(remindCache)) {
            remindBand.setVisibility(GONE);
            return;
        }

        JsonObject cacheDic = GsonHolder.GsonProvider.get().fromJson(remindCache, JsonObject.class);
        String updateTimeInfoTemp = JsonFieldReader.getString(cacheDic, KEY_REMIND_UPDATE);
        String cachedUpdateTime = PreferenceHelper.getString(KEY_REMIND_UPDATE_TIME_CACHE, "");

        if (cachedUpdateTime != null && cachedUpdateTime.equals(updateTimeInfoTemp)) {
            return;
        }

        //Content
        String content = JsonFieldReader.getString(cacheDic, KEY_REMIND_CONTENT);
        if (TextUtils.isEmpty(content)) {
            remindBand.setVisibility(GONE);
            return;
        }

        //Action
        String action = JsonFieldReader.getString(cacheDic, KEY_REMIND_ACTION);
        boolean isActionExist = !TextUtils.isEmpty(action);
        // Each missing action and each non-closable state adds 2 to the allowed visual width of
        // 14. Example: with an action and closable, the limit is 14, so content of visual length
        // 17 gets trailing spaces appended; with no action and not closable, the limit is 18.
        int actionLength = 0;
        if (!isActionExist) {
            actionLength = 2;
        }

        //Close
        boolean isCouldClose = JsonFieldReader.getBoolean(cacheDic, KEY_REMIND_COULD_CLOSE, true);
        int closeLength = 0;
        if (!isCouldClose) {
            closeLength = 2;
        }

        int maxHan = 14 + actionLength + closeLength;
        int actualHan = TextEllipsisUtils.visualLength(content);
        String finalContent = content;

        if (actualHan > maxHan) {
            finalContent += "                                                ";
        }

        TextView contentTextView = (TextView) remindBand.findViewById(R.id.remind_text);
        contentTextView.setText(finalContent);

        //Action
        TextView actionTextView = (TextView) headerView.findViewById(R.id.remind_action);
        if (isActionExist) {
            actionTextView.setVisibility(VISIBLE);
            actionTextView.setText(JsonFieldReader.getString(cacheDic, KEY_REMIND_ACTION));

            // The action text opens an alert only when the cache holds an action_alert object;
            // otherwise no click handler is set here.
            boolean isActionAlertExist = !JsonFieldReader.isAbsent(cacheDic, KEY_REMIND_ACTION_ALERT);
            if (isActionAlertExist) {
                actionTextView.setOnClickListener(clickedView -> showRemindActionAlert(cacheDic, clickedView));
            }
        } else {
            actionTextView.setVisibility(GONE);
        }

        remindBand.setVisibility(VISIBLE);

        //Close
        View closeView = remindBand.findViewById(R.id.remind_close);
        // Closing stores this reminder's update value. Later calls then return early until the
        // cache carries a different update value.
        if (isCouldClose) {
            closeView.setVisibility(VISIBLE);
            closeView.setOnClickListener(clickedView -> closeRemind(updateTimeInfoTemp, clickedView));
        } else {
            closeView.setVisibility(GONE);
        }
    }

    /**
     * Fills an alert builder from the action_alert object: title, message, and a confirm button
     * that opens the link. A cancel button is added only when its title is non-empty.
     */
    private void showRemindActionAlert(JsonObject dic, View view) {
        JsonObject alertDic = dic.get(KEY_REMIND_ACTION_ALERT).getAsJsonObject();
        AlertDialogBuilder builder = AlertDialogBuilder.DialogBuilder.create(getContext());

        builder.setTitle(JsonFieldReader.getString(alertDic, KEY_REMIND_ACTION_ALERT_TITLE));
        builder.setMessage((CharSequence) JsonFieldReader.getString(alertDic, KEY_REMIND_ACTION_ALERT_CONTENT));
        builder.setPositiveButton(JsonFieldReader.getString(alertDic, KEY_REMIND_ACTION_ALERT_CONFIRM),
                confirmView -> openRemindLink(alertDic, builder, confirmView));

        String cancalButtonTitle = JsonFieldReader.getString(alertDic, KEY_REMIND_ACTION_ALERT_CANCEL);
        if (!TextUtils.isEmpty(cancalButtonTitle)){
            builder.setNegativeButton(cancalButtonTitle);
        }
    }

    /**
     * Opens the alert's link when one is present and dismisses the alert either way.
     */
    private void openRemindLink(JsonObject alertDic, AlertDialogBuilder builder, View buttonView) {
        String link = JsonFieldReader.getString(alertDic, KEY_REMIND_ACTION_ALERT_LINK);

        if (!TextUtils.isEmpty(link)) {
            DefaultUrlOpener.INSTANCE.open(getContext(), link);
        }

        builder.dismiss();
    }

    private void closeRemind(String newUpdateTime, View view) {
        PreferenceHelper.putString(KEY_REMIND_UPDATE_TIME_CACHE, newUpdateTime);
        remindBand.setVisibility(GONE);
    }

    /**
     * Column 2 is labelled total income and gets its value from incomeData; the other three
     * columns are filled from fundInfo.
     */
    private void setFundColumnsLabel(View headerView) {
        View row1 = headerView.findViewById(R.id.fund_columns_row_1);
        View row1MarketBalance = row1.findViewById(R.id.row_1_column_1);
        View row1ProfitAndLoss = row1.findViewById(R.id.row_1_column_2);
        View row1EnableBalance = row1.findViewById(R.id.row_1_column_3);
        View row1FetchBalance = row1.findViewById(R.id.row_1_column_4);

        ((TextView) row1MarketBalance.findViewById(R.id.label)).setText(R.string.trade_holding_market_value);
        ((TextView) row1ProfitAndLoss.findViewById(R.id.label)).setText(R.string.trade_total_income_balance);
        ((TextView) row1EnableBalance.findViewById(R.id.label)).setText(R.string.trade_enable_balance);
        ((TextView) row1FetchBalance.findViewById(R.id.label)).setText(R.string.trade_fetch_balance);
    }

    /**
     * Skipped when there is no income data, amounts are hidden or the account is locked. The rate
     * is a fraction shown as a percent, with '+' only when positive. Example: 0.0123 becomes
     * "+1.23%", -0.005 becomes "-0.50%", and 0 becomes "0.00%". The balance line follows the same
     * '+' rule, and the two share one text view on separate lines.
     */
    private void updateIncomeView() {
        if (incomeData == null || assetsHidden || accountLocked) return;
        TextView incomeDataView = (TextView) findViewById(R.id.income_data);

        String dayIncomeBalanceRate = String.format("%s%.2f%%", incomeData.dayIncomeRate > 0 ? "+" : "", incomeData.dayIncomeRate * 100);
        String dayIncomeBalance = String.format("%s%s", incomeData.dayIncomeBalance > 0 ? "+" : "", TextFormatter.formatTwoDecimals(incomeData.dayIncomeBalance));
        String finalDayIncome = String.format("%s\n%s", dayIncomeBalance, dayIncomeBalanceRate);

        incomeDataView.setText(finalDayIncome);

        View row = findViewById(R.id.row_1_column_2);
        ((TextView) row.findViewById(R.id.value)).setText(TextFormatter.formatTwoDecimals(incomeData.totalIncomeBalance));
    }

    /**
     * Public way to set the mask; repaints with "**" or with the real values.
     */
    public void setAssetsHidden(boolean assetsHidden) {
        this.assetsHidden = assetsHidden;
        if (assetsHidden) {
            maskAssets();
        } else {
            unmaskAssets();
        }
    }

    /**
     * Sets the closed-eye icon and writes "**" into every amount field.
     */
    private void maskAssets() {
        ((ImageView) headerView.findViewById(R.id.assets_eye))
                .setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_eye_close, getContext().getTheme()));

        setAssetsWithSpecificValue("**");
    }

    private void setAssetsPlaceholder() {
        setAssetsWithSpecificValue("--");
    }

    /**
     * Fills every amount with a marker. The balance gets the marker doubled, and the income view
     * gets two lines each indented by ten spaces. Example: "--" gives "----" and two lines of "
     * --". Accounts that are not opened are left untouched.
     */
    private void setAssetsWithSpecificValue(String x){
        if(!account.isSuccessBondStatus()) {
            return;
        }

        TextView assetBalanceView = (TextView) findViewById(R.id.asset_balance);
        TextView incomeDataView = (TextView) findViewById(R.id.income_data);
        assetBalanceView.setText(x + x);
        incomeDataView.setText("          " + x + "\n          " + x);

        View row1 = findViewById(R.id.fund_columns_row_1);
        View row1MarketBalance = row1.findViewById(R.id.row_1_column_1);
        View row1ProfitAndLoss = row1.findViewById(R.id.row_1_column_2);
        View row1EnableBalance = row1.findViewById(R.id.row_1_column_3);
        View row1FetchBalance = row1.findViewById(R.id.row_1_column_4);

        ((TextView) row1MarketBalance.findViewById(R.id.value)).setText(x);
        ((TextView) row1ProfitAndLoss.findViewById(R.id.value)).setText(x);
        ((TextView) row1EnableBalance.findViewById(R.id.value)).setText(x);
        ((TextView) row1FetchBalance.findViewById(R.id.value)).setText(x);
    }

    /**
     * Restores the open-eye icon. Locked accounts get "--"; others are redrawn from loaded data.
     * If nothing has loaded yet, the render methods return early and the "**" text stays until
     * data arrives.
     */
    private void unmaskAssets() {
        ((ImageView) findViewById(R.id.assets_eye))
                .setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_eye_open, getContext().getTheme()));

        if (accountLocked) {
            // 当券商锁定时金额显示兜底展示值
            setAssetsPlaceholder();
        } else {
            updateIncomeView();
            updateAssetBalances();
        }
    }

    //查询可用资金等
    private void requestFundInfo() {
        // Fetches fund info for this account. fundInfoLoaded is cleared first and set again on
        // both success and error, so the reminder band waits for this request.
        fundInfoLoaded = false;
        ApiManager.getHttpClient().fetchFundInfo(account.getAid(), account.getTid(), new HostBoundListener(this) {
            @Override
            public void onResponse(Object result) {
                handleFundInfo((List<AccountFundInfo>) result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                fundInfoLoaded = true;
                if (error instanceof SNBFApiError) {
                    SNBFApiError apiError = (SNBFApiError) error;
                    // Token errors go to handleTokenInvalid only when the error has data, since
                    // that method parses the account and broker from it. 79033 shows a
                    // server-defined dialog built from the data; 70004 sets the band tip and
                    // errorCode; anything else is toasted.
                    if (TradeActions.isTokenErrorCode(apiError.getErrorCode()) && apiError.getData() != null) {
                        handleTokenInvalid(apiError, HandleTokenInvalidAPI.QUERY_FUND);
                    } else if ("79033".equals(apiError.getErrorCode())) {
                        showActionDialog(apiError.getData());
                    } else if ("70004".equals(apiError.getErrorCode())) {
                        tipMessage = apiError.getMessage();
                        errorCode = "70004";
                    } else {
                        ToastUtils.showError(error);
                    }
                } else {
                    ToastUtils.showError(error);
                }

                refreshRemindView();
            }

            public void handleFundInfo(List<AccountFundInfo> data) {
                fundInfoLoaded = true;
                // Only the first list entry is used. An empty or null list keeps the previous
                // fundInfo. The entry is cached as JSON under the per-aid fund key for
                // restoreFromCache.
                if (data != null && data.size() > 0 && data.get(0) != null) {
                    // Got data.
                    fundInfo = data.get(0);
                    updateAssetBalances();

                    // Update cache.
                    PreferenceHelper.putString(buildCacheKey(CACHE_KEY_FUND), GsonHolder.GsonProvider.get().toJson(fundInfo));
                }

                refreshRemindView();
            }
        });
    }

    /**
     * Fetches the broker list for this tid and applies its status; errors are ignored. It uses a
     * plain ResponseListener rather than the HostBoundListener used by the other requests here.
     */
    private void requestBrokers() {
        ApiManager.getHttpClient().fetchBrokers(account.getTid(), new ResponseListener() {
            @Override
            public void onResponse(Object data) {
                handleBrokers((HashMap<String, TradeBroker>) data);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {}

            public void handleBrokers(final HashMap<String, TradeBroker> map) {
                applyBrokerStatus(map);
            }
        });
    }

    /**
     * If this tid's broker reports isSwitchExchangeMantaince, errorCode and the maintenance tip
     * are set, the band is forced, and auto-unlock is not tried. Any other result, including a
     * missing broker, clears tipMessage, forces the band and may try auto-unlock.
     */
    private void applyBrokerStatus(HashMap<String, TradeBroker> map) {
        String tid = account.getTid();
        if (!TextUtils.isEmpty(tid) && map != null && map.containsKey(tid)) {
            TradeBroker broker = map.get(tid);
            if (broker != null && broker.isSwitchExchangeMantaince()) {
                errorCode = "70004";
                tipMessage = broker.getSwitchExchangeMsg();
                updateRemindBand(true);
                return;
            }
        }
        tipMessage = null;
        updateRemindBand(true);
        tryAutoUnlock();
    }

    /**
     * The feature switch defaults to off. When it is on, the unlock flow opens only if the
     * fragment is resumed, the page is visible and the account is locked.
     */
    private void tryAutoUnlock() {
        if (PreferenceHelper.getFeatureSwitchTradeAutoUnlock(false)) {
            LogManager.INSTANCE.info("showAutoUnlock() feature status: ON");
            if (parentFragment != null && parentFragment.isResumed() && visible && accountLocked) {
                // 如果券商处于锁定状态，尝试模拟点击解锁
                handleLockedAction();
            }
        }
    }

    public void reloadBrokerStatus() {
        /**
         * 锁定状态下重新拉取券商状态
         */
        if (accountLocked) {
            requestBrokers();
        }
    }

    /**
     * Parses the error data as JSON with title, message and an actions array, and names the left
     * and right buttons after the first two actions. Button code 0 opens the first action's url
     * and code 2 opens the second's; an empty url does nothing. An empty actions array shows no
     * dialog.
     */
    private void showActionDialog(String body) {
        JsonObject json = GsonHolder.GsonProvider.get().fromJson(body, JsonObject.class);
        final String title = json.get("title").getAsString();
        final String message = json.get("message").getAsString();
        final JsonArray actions = json.get("actions").getAsJsonArray();
        if (actions == null || actions.size() == 0) return;

        CommonDialog dialog = CommonDialog.create(parentFragment.getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int button) {
                switch (button) {
                    case 2: {
                        String url = actions.get(1).getAsJsonObject().get("url").getAsString();
                        if (TextUtils.isEmpty(url)) return;
                        UrlRouter.open(url, getContext());
                        break;
                    }
                    case 0: {
                        String url = actions.get(0).getAsJsonObject().get("url").getAsString();
                        if (TextUtils.isEmpty(url)) return;
                        UrlRouter.open(url, getContext());
                        break;
                    }
                }
            }
        });

        if (actions.size() > 0) {
            String leftButton = actions.get(0).getAsJsonObject().get("name").getAsString();
            if (leftButton != null) dialog.setLeftButton(leftButton);
        }
        if (actions.size() > 1) {
            String rightButton = actions.get(1).getAsJsonObject().get("name").getAsString();
            if (rightButton != null) dialog.setRightButton(rightButton);
        }

        dialog.setDialogTitle(title)
                .setMessage(message)
                .show();
    }

    /**
     * Fetches positions. Both the success and error paths set positionsLoaded, stop the spinner,
     * update the band and resize the footer, so these steps run however the request ends.
     */
    private void requestPositions() {
        positionsLoaded = false;
        ApiManager.getHttpClient().fetchPositions(account.getAid(), account.getTid(), new HostBoundListener(this) {
            @Override
            public void onResponse(Object data) {
                handleResult((JsonObject) data);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // A network failure also shows a tip on the host activity when that activity is
                // MainActivity.
                if(error != null && error instanceof SNBFNetworkException && parentFragment.getActivity()!=null
                        && parentFragment.getActivity() instanceof MainActivity){
                    ((MainActivity) parentFragment.getActivity()).showTip( parentFragment.getString(R.string.network_error));
                }

                positionsLoaded = true;

                if (positionList != null) {
                    positionList.onRefreshComplete();
                }

                refreshRemindView();
                adjustEmptyView();
            }

            public void handleResult(JsonObject data) {
                positionsLoaded = true;

                if (positionList != null) {
                    positionList.onRefreshComplete();
                }

                // Any result_code other than "60000" is handled as an error response by
                // handleResultError. A null body skips both branches and only resizes the footer.
                if (data != null && !"60000".equals(data.get("result_code").getAsString())) {
                    handleResultError(data);
                    refreshRemindView();
                    adjustEmptyView();
                    return;
                }

                // no error
                lockMessage = null;
                // A good response clears the lock message and error code, so the band falls back
                // to the fund tip or the cached reminder.
                errorCode = null;
                refreshRemindView();

                ArrayList<Object> items = null;

                // result_data may be an object holding stock, repo and HK arrays, with income read
                // from that object, or a bare position array, with income read from the top-level
                // response. Any other shape gives an empty list.
                if (data != null) {
                    if (data.get("result_data") != null && data.get("result_data").isJsonObject()) {
                        items = parsePositions(data.get("result_data").getAsJsonObject());
                    } else if (data.get("result_data") != null && data.get("result_data").isJsonArray()) {
                        items = parsePositionArray(data.get("result_data").getAsJsonArray());
                        applyIncomeData(data);
                    }

                    if (items == null) {
                        items = new ArrayList<>();
                    }

                    // While locked, the parsed rows are dropped so the locking view stays alone.
                    // The caches and income were still updated by the parsing above.
                    if (!accountLocked) {
                        adapter.setItems(items);
                        showSlideTip();
                        // trigger color change
                        updateProfitBackground();
                    }
                }

                adjustEmptyView();
            }
        });
    }

    /**
     * Each call starts a new IncomeData, so a field that is missing or JSON null becomes 0.0
     * instead of keeping its old value. The result is shown and then cached per aid.
     */
    private void applyIncomeData(JsonObject json) {
        incomeData = new IncomeData();
        if (json.get("day_income_balance") != null && !json.get("day_income_balance").isJsonNull()) {
            incomeData.dayIncomeBalance = json.get("day_income_balance").getAsDouble();
        }
        if (json.get("day_income_rate") != null && !json.get("day_income_rate").isJsonNull()) {
            incomeData.dayIncomeRate = json.get("day_income_rate").getAsDouble();
        }
        if (json.get("total_income_balance") != null && !json.get("total_income_balance").isJsonNull()) {
            incomeData.totalIncomeBalance = json.get("total_income_balance").getAsDouble();
        }

        updateIncomeView();

        // update cache
        PreferenceHelper.putString(buildCacheKey(CACHE_KEY_INCOME), GsonHolder.GsonProvider.get().toJson(incomeData));
    }

    /**
     * Builds adapter rows with a section row before each non-empty group and a separator between
     * groups. Example: no stocks, 2 repos and 1 HK position give [repo section, r1, r2, separator,
     * HK section, h1]. With no rows at all, a lone position section is returned. Raw arrays are
     * cached per aid: "" for missing stocks or repos and null for missing HK positions. Income is
     * also read from this object.
     */
    private ArrayList<Object> parsePositions(JsonObject jsonObj) {
        ArrayList<Object> items = new ArrayList<>();
        if (jsonObj == null) return items;

        String positions = "";

        // A 股持仓, 有则解析
        if (jsonObj.get("stocks") != null) {
            JsonArray stocks = jsonObj.get("stocks").getAsJsonArray();
            positions = stocks.toString();

            ArrayList<TradePosition> positionList = GsonHolder.GsonProvider.get().fromJson(stocks, new TypeToken<ArrayList<TradePosition>>() {
            }.getType());

            if (positionList != null && positionList.size() != 0) {
                items.add(new SectionItem(SECTION_TYPE_POSITION)); // 持仓

                items.addAll(positionList);

            }
            // The adapter also receives each group on its own, even when that group is empty.
            adapter.setStockPositions(positionList);
        }
        PreferenceHelper.putString(buildCacheKey(CACHE_KEY_POSITIONS), positions);

        String repo = "";

        if (jsonObj.get("repos") != null) {
            JsonArray repos = jsonObj.get("repos").getAsJsonArray();
            repo = repos.toString();

            ArrayList<RepoPosition> repoPositionList = GsonHolder.GsonProvider.get().fromJson(repos, new TypeToken<ArrayList<RepoPosition>>() {
            }.getType());

            if (repoPositionList != null && repoPositionList.size() != 0) {
                if (items.size() != 0)
                    items.add(new SectionItem(SECTION_TYPE_SEPARATOR)); // 分组线
                items.add(new SectionItem(SECTION_TYPE_REPO)); // 逆回购
                items.addAll(repoPositionList);
            }
            adapter.setRepoPositions(repoPositionList);
        }
        String hkTradable = null;
        if (jsonObj.get("hk_stocks") != null) {
            JsonArray hk = jsonObj.get("hk_stocks").getAsJsonArray();
            hkTradable = hk.toString();

            ArrayList<TradePosition> hklist = GsonHolder.GsonProvider.get().fromJson(hk, new TypeToken<ArrayList<TradePosition>>() {
            }.getType());

            if (hklist != null && hklist.size() != 0) {
                if (items.size() != 0)
                    items.add(new SectionItem(SECTION_TYPE_SEPARATOR)); // 分组线

                items.add(new SectionItem(SECTION_TYPE_HK_TRADABLE)); // 港股通
                items.addAll(hklist);
            }

            adapter.setHkPositions(hklist);

        }
        PreferenceHelper.putString(buildCacheKey(CACHE_KEY_REPOS), repo);
        PreferenceHelper.putString(buildCacheKey(CACHE_KEY_HK_TRADABLE), hkTradable);
        if (items.size() == 0) {
            items.add(new SectionItem(SECTION_TYPE_POSITION)); // 持仓
        }

        applyIncomeData(jsonObj);

        return items;
    }

    /**
     * Array form: a position section always comes first, followed by any positions. The list is
     * cached after being serialized again with Gson.
     */
    private ArrayList<Object> parsePositionArray(JsonArray json) {
        ArrayList<Object> items = new ArrayList<>();

        ArrayList<TradePosition> stocks = GsonHolder.GsonProvider.get().fromJson(json, new TypeToken<ArrayList<TradePosition>>() {
        }.getType());

        items.add(new SectionItem(SECTION_TYPE_POSITION)); // 持仓

        if (stocks != null) {
            items.addAll(stocks);
        }

        // Update cache.
        PreferenceHelper.putString(buildCacheKey(CACHE_KEY_POSITIONS), GsonHolder.GsonProvider.get().toJson(stocks));

        return items;
    }

    /**
     * Paints cached data for this aid before the network answers, following the same section
     * layout as parsePositions. Unlike parsePositions, a cached empty stock array still adds a
     * position section. Fund info and income are restored when cached and then drawn by
     * refreshAll.
     */
    private void restoreFromCache() {
        // Restore fund info.
        String fundInfoStr = PreferenceHelper.getString(buildCacheKey(CACHE_KEY_FUND), "");
        if (!TextUtils.isEmpty(fundInfoStr)) {
            fundInfo = GsonHolder.GsonProvider.get().fromJson(fundInfoStr, AccountFundInfo.class);
        }

        // Restore income data.
        String incomeDataStr = PreferenceHelper.getString(buildCacheKey(CACHE_KEY_INCOME), "");
        if (!TextUtils.isEmpty(incomeDataStr)) {
            incomeData = GsonHolder.GsonProvider.get().fromJson(incomeDataStr, IncomeData.class);
        }

        // Restore positions.
        String positionsStr = PreferenceHelper.getString(buildCacheKey(CACHE_KEY_POSITIONS), "");

        ArrayList<Object> items = new ArrayList<>();
        if (!TextUtils.isEmpty(positionsStr)) {
            ArrayList<TradePosition> stocks = GsonHolder.GsonProvider.get().fromJson(positionsStr, new TypeToken<ArrayList<TradePosition>>() {
            }.getType());

            if (stocks != null) {
                items.add(new SectionItem(SECTION_TYPE_POSITION)); // 持仓
                items.addAll(stocks);
                adapter.setStockPositions(stocks);
            }
        }

        String repoStr = PreferenceHelper.getString(buildCacheKey(CACHE_KEY_REPOS), "");
        if (!TextUtils.isEmpty(repoStr)) {
            ArrayList<RepoPosition> repos = GsonHolder.GsonProvider.get().fromJson(repoStr, new TypeToken<ArrayList<RepoPosition>>() {
            }.getType());

            if (repos != null && repos.size() != 0) {
                if (items.size() != 0)
                    items.add(new SectionItem(SECTION_TYPE_SEPARATOR)); // 分割线
                items.add(new SectionItem(SECTION_TYPE_REPO)); // 逆回购
                items.addAll(repos);
                adapter.setRepoPositions(repos);
            }
        }

        String hkTradableStr = PreferenceHelper.getString(buildCacheKey(CACHE_KEY_HK_TRADABLE), "");
        if (!TextUtils.isEmpty(hkTradableStr)) {
            ArrayList<TradePosition> hk = GsonHolder.GsonProvider.get().fromJson(hkTradableStr, new TypeToken<ArrayList<TradePosition>>() {
            }.getType());

            if (hk != null && hk.size() != 0) {
                if (items.size() != 0)
                    items.add(new SectionItem(SECTION_TYPE_SEPARATOR)); // 分割线
                items.add(new SectionItem(SECTION_TYPE_HK_TRADABLE)); // 港股通
                items.addAll(hk);
                adapter.setHkPositions(hk);
            }
        }

        if (items.size() == 0) {
            items.add(new SectionItem(SECTION_TYPE_POSITION)); // 持仓
        }

        if (adapter == null) {
            adapter = new TradePositionAdapter(getContext(), true);
            adapter.setTid(account.getTid());
        }
        adapter.setTid(account.getTid());
        adapter.setItems(items);

        refreshAll();
    }

    /**
     * Both rows share actionClickListener. The rows and divider come from the header, so setHeader
     * must have run first.
     */
    private void bindActionButtons() {
        actionLayout1 = (TradeActionButtonLayout) headerView.findViewById(R.id.trade_actions_line_1);
        actionLayout2 = (TradeActionButtonLayout) headerView.findViewById(R.id.trade_actions_line_2);
        actionDivider = headerView.findViewById(R.id.trade_actions_line_divider);

        actionLayout1.setOnTradeActionButtonClickListener(actionClickListener);
        actionLayout2.setOnTradeActionButtonClickListener(actionClickListener);
    }

    /**
     * Sizes the footer so the list fills the page. Until the view has a height, it retries every
     * 20 ms. All row heights are summed: separators count 10 dp, other sections and items use
     * dimension resources. The sum and the card height are then subtracted from the page height,
     * with a floor that rises to 236 dp when the adapter holds only section rows.
     */
    private void adjustEmptyView() {
        if (footerView == null || positionList == null) {
            return;
        }

        int realHeight = getHeight();
        if (realHeight == 0) {
            // 如果还未测量到高度信息，20ms 之后再做调整
            RxSchedulers.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    adjustEmptyView();
                }
            }, 20, TimeUnit.MILLISECONDS);
        } else {
            // Empty holdings means the adapter has no rows beyond its section rows.
            boolean isEmptyHoldings = adapter.getCount() <= adapter.getSectionCount();

            int spaceHeight = 0;
            int repoSectionHeight = ResourceUtil.getAppResources().getDimensionPixelOffset(R.dimen.trade_position_list_section_height);
            int itemHeight = ResourceUtil.getAppResources().getDimensionPixelOffset(R.dimen.trade_position_list_item_height);
            int separatorHeight = (int) DensityUtils.dpToPx(10.0F);
            for (Object o : adapter.getItems()) {
                if (o instanceof SectionItem) {
                    SectionItem item = (SectionItem) o;
                    if (item.getSectionType() == SECTION_TYPE_SEPARATOR) {
                        spaceHeight += separatorHeight;
                    } else {
                        spaceHeight += repoSectionHeight;
                    }
                } else {
                    spaceHeight += itemHeight;
                }
            }
            // Example: a 2000 px page, a 900 px card, one 120 px section and three 150 px rows
            // leave 2000 - 900 - 570 = 530 px. If that is below the floor, the floor is used.
            realHeight -= headerView.getHeight();
            realHeight -= spaceHeight;

            int minHeight = ResourceUtil.getAppResources().getDimensionPixelOffset(R.dimen.pingan_insurance_height);
            if (isEmptyHoldings) {
                minHeight = (int) DensityUtils.dpToPx(236.0F);
            }

            if (realHeight < minHeight) {
                realHeight = minHeight;
            }

            footerView.getLayoutParams().height = realHeight;
            adapter.notifyDataSetChanged();

            // 展示空持仓占位图片
            if (isEmptyHoldings) {
                showEmptyHoldings();
            } else {
                hideEmptyImage();
            }
        }
    }

    /**
     * Shows the footer's empty image and the no-holdings text.
     */
    private void showEmptyHoldings() {
        ImageView emptyImage = (ImageView) footerView.findViewById(R.id.image);
        TextView emptyDes = (TextView) footerView.findViewById(R.id.empty_desc);
        emptyImage.setVisibility(VISIBLE);
        emptyDes.setVisibility(VISIBLE);
        emptyImage.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_empty_default, getContext().getTheme()));
        emptyDes.setText(R.string.empty_desc_no_holdings);
    }

    private void hideEmptyImage() {
        footerView.findViewById(R.id.image).setVisibility(GONE);
        footerView.findViewById(R.id.empty_desc).setVisibility(GONE);
    }

    /**
     * Reapplies theme colours to the rows, rereads the colour config and recolours the card.
     */
    public void onThemeChanged() {
        if (adapter != null) {
            adapter.refreshTheme();
            adapter.notifyDataSetChanged();
        }
        colorConfig = PrivilegeConfig.getInstance();

        updateProfitBackground();
    }

    /**
     * Picks the card background from the colour the config assigns to today's profit: a red, green
     * or default variant for the inner card, plus a matching shadow for its wrapper. In night mode
     * the night shadow is used whatever the direction. getProfitValue gives 0 while locked or when
     * there is no income data.
     */
    private void updateProfitBackground() {
        int red = ResourceUtil.getColor(R.color.red);
        int green = ResourceUtil.getColor(R.color.grn);

        double income = getProfitValue();
        int color = colorConfig.resolveCode(income);
        int bgResId;
        int bgShadowResId;
        if (color == red) {
            // 涨
            bgResId = R.attr.attr_round_corner_bg_trade_red;
            bgShadowResId = R.drawable.round_corner_bg_trade_card_red_shadow;
        } else if (color == green) {
            // 跌
            bgResId = R.attr.attr_round_corner_bg_trade_green;
            bgShadowResId = R.drawable.round_corner_bg_trade_green_shadow;
        } else {
            // 中性
            bgResId = R.attr.attr_round_corner_bg_trade_default;
            bgShadowResId = R.drawable.round_corner_bg_trade_default_shadow;
        }

        ViewUtils2.setBackground(headerView.findViewById(R.id.assets_view), ResourceUtil.getThemeDrawable(bgResId, getContext().getTheme()));

        if (ThemeManager.getInstance().isNightModeLegacy(getContext())) {
            bgShadowResId = R.drawable.round_corner_bg_trade_default_shadow_night;
        }
        setBackgroundKeepPadding(headerView.findViewById(R.id.assets_view_wrapper), bgShadowResId, getContext());
    }

    /**
     * Setting a background drawable can replace a view's padding with the drawable's own, so the
     * four paddings are saved first and put back after.
     */
    private static void setBackgroundKeepPadding(View view, int resId, Context context) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int paddingTop = view.getPaddingTop();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        ViewUtils2.setBackground(view, drawable);

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Runs only for tid "PAMID" with a SemiTradeAccount. The opening-status view is added as a
     * list header once and reused on later selections. Whatever status is known is bound first,
     * preferring a fetched one; then the current status is fetched and bound again. A fetched
     * status that differs from the account's own triggers TradeAccountSync.syncAll.
     */
    private void loadOpeningStatus() {
        if (!"PAMID".equals(account.getTid())) {
            return;
        }

        if (!(account instanceof SemiTradeAccount)) {
            return;
        }

        final SemiTradeAccount semiAccount = (SemiTradeAccount) account;

        final View statusView;
        if (((ListView) positionList.getRefreshableView()).findViewById(R.id.open_status_view) == null) {
            statusView = LayoutInflater.from(getContext()).inflate(R.layout.trade_account_opening_status, (ViewGroup) positionList.getRefreshableView(), false);
            statusView.setVisibility(View.VISIBLE);

            // 需要等待 header 布局完成
            final View finalStatusView = statusView;
            headerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    adjustOpeningViewHeight(finalStatusView);

                    // 去除之前添加的监听
                    headerView.removeOnLayoutChangeListener(this);
                }
            });

            ((ListView) positionList.getRefreshableView()).addHeaderView(statusView);
        } else {
            statusView = ((ListView) positionList.getRefreshableView()).findViewById(R.id.open_status_view);
        }

        if (semiAccount.getStatus() != null) {
            bindOpeningStatus(openingAccount == null ? semiAccount : openingAccount, statusView);
        }

        final View finalStatusView = statusView;
        ApiManager.getHttpClient().fetchOpeningStatus(semiAccount.getTid(), semiAccount.getMobileId(), new HostBoundListener(this) {
            @Override
            public void onResponse(Object result) {
                handleResult((JsonObject) result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            public void handleResult(JsonObject jsonObj) {
                if (jsonObj == null) return;

                openingAccount = GsonHolder.GsonProvider.get().fromJson(jsonObj, SemiTradeAccount.class);
                if (!openingAccount.getStatus().equals(semiAccount.getStatus())) {
                    // 当 account status 发生了改变
                    // 刷新数据
                    TradeAccountSync.syncAll();
                }

                bindOpeningStatus(openingAccount, finalStatusView);
            }
        });
    }

    /**
     * Which request reported a token error; compared against tokenApi in handleTokenInvalid.
     */
    private enum HandleTokenInvalidAPI {
        POSITIONS,
        QUERY_FUND,
    }

    /**
     * Daily profit amount, daily rate as a fraction, and total profit. Written to the per-aid
     * income cache with the shared Gson instance and read back from it in restoreFromCache.
     */
    private class IncomeData {
        @Expose
        double dayIncomeBalance;
        @Expose
        double dayIncomeRate;
        @Expose
        double totalIncomeBalance;
    }

    /**
     * Turns the page into the opening screen: pull-to-refresh is disabled, rows are cleared, and
     * an other-accounts link is shown. The main button label and hint come from the account. For a
     * PASSED status, the button first checks login and then opens the opening URL through the
     * proxy path; other statuses open it directly. Any status other than PASSED also shows a FAQ
     * link.
     */
    private void bindOpeningStatus(final SemiTradeAccount semiAccount, View statusView) {
        adjustOpeningViewHeight(statusView);

        // 关闭下拉刷新
        positionList.setPullToRefreshEnabled(false);

        // 清空列表
        adapter.setItems(new ArrayList<Object>());

        // 其他账户
        View others = statusView.findViewById(R.id.open_others_account);
        others.setVisibility(View.VISIBLE);
        others.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = SnowBall.buildUrl("/broker/open-list");
                UrlRouter.open(url, getContext());
            }
        });

        // 开户按钮
        View mainButton = statusView.findViewById(R.id.button_one);
        mainButton.setVisibility(View.VISIBLE);
        TextView mainButtonName = (TextView) mainButton.findViewById(R.id.button_one_label);
        TextView statusDescHint = (TextView) statusView.findViewById(R.id.status_desc);

        final SemiTradeAccount.Status status = semiAccount.getStatus();

        if ("PAMID".equals(account.getTid())) {
            statusDescHint.setText(semiAccount.getStatusTitle());
            mainButtonName.setText(semiAccount.getStatusName());

            if (status == SemiTradeAccount.Status.PASSED) {
                mainButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackEvent event = new TrackEvent(1501, 3);
                        event.addProperty("status", String.valueOf(status));
                        event.addProperty("tid", account.getTid());
                        EventFacade.report(event);

                        if (LoginHelper.isLoginRequired(parentFragment.getActivity())) {
                            return;
                        }

                        try {
                            // The opening URL is percent-encoded so that its own query stays
                            // inside the proxy's url parameter.
                            String url = SnowBall.buildUrl("/broker/proxy?url=" + URLEncoder.encode(semiAccount.getOpeningUrl(), "UTF-8"));
                            UrlRouter.open(url, getContext());
                        } catch (UnsupportedEncodingException e) {
                            ToastUtils.showError(e);
                        }
                    }
                });
            } else {
                mainButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlRouter.open(semiAccount.getOpeningUrl(), getContext());
                        TrackEvent event = new TrackEvent(1501, 3);
                        event.addProperty("status", String.valueOf(status));
                        event.addProperty("tid", account.getTid());
                        EventFacade.report(event);
                    }
                });
            }

            if (status == SemiTradeAccount.Status.PENDING) {
                // 待开户
                mainButton.setEnabled(true);
            }

            if (status != SemiTradeAccount.Status.PASSED) {
                // 未通过开户时展示常见问题链接
                View textViewWrap = statusView.findViewById(R.id.bottom_text_view);
                textViewWrap.setVisibility(View.VISIBLE);
                TextView bottomText = (TextView) textViewWrap.findViewById(R.id.bottom_text);
                bottomText.setText("平安开户常见问题 >");
                final String url = SnowBall.buildUrl("/broker/trade/qa/open");
                bottomText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlRouter.open(url, getContext());
                    }
                });
            }
        }
    }

    /**
     * Fills the space under the card like the locking view does, with a floor equal to the sum of
     * two dimension resources.
     */
    private void adjustOpeningViewHeight(View statusView) {
        int insuranceHeight = ResourceUtil.getAppResources().getDimensionPixelOffset(R.dimen.pingan_insurance_height);
        int othersHeight = ResourceUtil.getDimensionPixelOffset(R.dimen.trade_opening_status_content_height);

        int realHeight = getHeight() - headerView.getHeight();
        if (realHeight < insuranceHeight + othersHeight) {
            realHeight = insuranceHeight + othersHeight;
        }

        statusView.getLayoutParams().height = realHeight;
    }

    /**
     * Returns 0 while locked or before any income data exists.
     */
    private double getProfitValue() {
        if (accountLocked) return 0;
        return incomeData != null ? incomeData.dayIncomeBalance : 0;
    }

    /**
     * buildCacheKey appends the account aid to these prefixes, e.g. "cache_key_fund_info" followed
     * by the aid, so each account keeps its own cache.
     */
    private static final String CACHE_KEY_FUND = "cache_key_fund_info";
    private static final String CACHE_KEY_INCOME = "cache_key_income_data";
    private static final String CACHE_KEY_POSITIONS = "cache_key_positions";
    private static final String CACHE_KEY_REPOS = "cache_key_repo_positions";
    private static final String CACHE_KEY_HK_TRADABLE = "cache_key_hk_tradable";

    /**
     * The reminder keys get no suffix, so the cached reminder and its closed state are shared by
     * every account page.
     */
    private static final String KEY_REMIND_CACHE = "trade_hs_home_remind";
    private static final String KEY_REMIND_UPDATE_TIME_CACHE = "trade_hs_home_remind_update_time";
    private static final String KEY_REMIND_CONTENT = "remind_content";
    private static final String KEY_REMIND_ACTION = "remind_action";
    private static final String KEY_REMIND_ACTION_ALERT = "action_alert";
    private static final String KEY_REMIND_ACTION_ALERT_TITLE = "action_alert_title";
    private static final String KEY_REMIND_ACTION_ALERT_CONTENT = "action_alert_content";
    private static final String KEY_REMIND_ACTION_ALERT_LINK = "action_alert_link";
    private static final String KEY_REMIND_ACTION_ALERT_CONFIRM = "action_alert_confirm";
    private static final String KEY_REMIND_ACTION_ALERT_CANCEL = "action_alert_cancel";
    private static final String KEY_REMIND_COULD_CLOSE = "remind_could_close";
    private static final String KEY_REMIND_UPDATE = "remind_update";

    /**
     * Section row types given to SectionItem. adjustEmptyView counts SEPARATOR rows at 10 dp and
     * every other section at the section height.
     */
    private static final int SECTION_TYPE_POSITION = 1;
    private static final int SECTION_TYPE_SEPARATOR = 0;

    private static final int SECTION_TYPE_REPO = 3;
    private static final int SECTION_TYPE_HK_TRADABLE = 4;

    public TradeAccount getTradeAccount() {
        if (account != null) {
            return account;
        }

        return null;
    }

    /**
     * Does nothing while locked or during a login. Otherwise TradeActions shows its error flow: on
     * success the page repaints, reloads data and clears the parked error; on failure it only
     * clears the parked error.
     */
    private void handleTradeError(SNBFApiError error, final TradeAccount account) {
        if (this.accountLocked || LoginHelper.getInstance().isLoginInProgress()) {
            return;
        }

        TradeActions.handleError(error.getErrorCode(), account, (AppBaseActivity) parentFragment.getActivity(), new TradeActions.TradeActionCallback() {
            @Override
            public void onSuccess() {
                refreshAll();

                loadAccountData();

                clearPendingError();
            }

            @Override
            public void onFailure() {
                clearPendingError();
            }
        }).show(error);
    }

    /**
     * Only the first request type that reports a token error gets handled. A later token error
     * from the other request type is dropped, so the positions and fund calls never both start the
     * error flow. While the view is hidden or a login is running, the error is parked in
     * pendingError, and onSelected replays it.
     */
    private void handleTokenInvalid(SNBFApiError error, HandleTokenInvalidAPI api) {
        // Filter the api.
        if (tokenApi == null) {
            tokenApi = api;
        } else if (api != tokenApi) return;

        // The same error data is parsed twice, once as the account and once as its broker, and the
        // two are then joined.
        final TradeAccount account = GsonHolder.GsonProvider.get().fromJson(error.getData(), TradeAccount.class);
        TradeBroker broker = GsonHolder.GsonProvider.get().fromJson(error.getData(), TradeBroker.class);
        account.setTradeBroker(broker);

        if (!visible || LoginHelper.getInstance().isLoginInProgress()) {
            // 当页面不可见的时候，或者登录请求正在进行时，记录 pending error，在 onSelected 时处理
            pendingError = new PendingError();
            pendingError.account = account;
            pendingError.error = error;
        } else {
            handleTradeError(error, account);
        }
    }

    private void clearPendingError() {
        this.pendingError = null;
    }

    /**
     * Open stock trade window for the chosen type (buy in / sale out)
     */
    private void openTradeStock(String symbol, boolean isSale) {
        TradeUtils.openStockTrade(getContext(), symbol, isSale);
        AnalyticsHelper.logEventFromResource(getContext(), R.string.uea_tradeHome_buy);
    }

    private class PendingError {
        TradeAccount account;
        public SNBFApiError error;
    }

    /**
     * Converts an error positions response into an SNBFApiError carrying the code, the message and
     * the raw result_data. Token codes start the token flow for POSITIONS, 70001 resyncs all
     * accounts, and 70004 sets lockMessage and errorCode. An empty result_code does nothing.
     */
    private void handleResultError(JsonObject data) {
        if (!TextUtils.isEmpty(data.get("result_code").getAsString())) {
            // Handle error code
            SNBFApiError error = new SNBFApiError();
            error.setErrorCode(data.get("result_code").getAsString());
            if (data.get("msg") != null) {
                error.setErrorDescription(data.get("msg").getAsString());
            }
            if (data.get("result_data") != null && !data.get("result_data").isJsonNull()) {
                error.setData(data.get("result_data").toString());
            }

            if (TradeActions.isTokenErrorCode(error.getErrorCode())) {
                handleTokenInvalid(error, HandleTokenInvalidAPI.POSITIONS);
            } else if ("70001".equals(error.getErrorCode())) {
                TradeAccountSync.syncAll();
            } else if ("70004".equals(error.getErrorCode())) {
                if (data.get("msg") != null) {
                    lockMessage = data.get("msg").getAsString();
                }
                errorCode = "70004";
            }

            // The error view appears only when the adapter holds no rows, so rows already shown
            // stay visible after a failed refresh.
            if (!accountLocked && adapter.getCount() == 0) {
                // 锁定状态下展示锁定页，不展示错误
                positionList.showErrorView(error);
            }
        }
    }

    private String buildCacheKey(String prefix) {
        return String.format("%s%s", prefix, account.getAid());
    }

    /**
     * Shown only while visible and only while slideTip is still null, when the stored flag allows
     * it. It drops 45 dp below the card, aligned right.
     */
    private void showSlideTip() {
        if (!visible || slideTip != null) return;

        if (SnowballPrefs.getTradeSlideShowMoreColumn2(getContext(), true)) {
            slideTip = new ShadeTipsPopup(getContext(),
                    "trade_slide_show_more_column_2", "滑动显示更多信息");
            slideTip.setArrowType(2);

            slideTip.showAsDropDown(headerView, 0, (int) DensityUtils.dpToPx(HOME_NETWORK_STATE_HEIGHT), Gravity.RIGHT);
        }
    }

    /**
     * Does nothing when configs is null or the rows are not bound. Example: 6 configs show row 1,
     * row 2 and the divider; 3 configs show only row 1; an empty list hides row 1 and the divider.
     * Red dots are reapplied afterwards.
     */
    public void setActionConfigs(List<TradeActionConfig> configs) {
        if (configs == null || actionLayout1 == null) {
            return;
        }

        actionLayout1.removeAllViews();
        actionLayout2.removeAllViews();
        // 前 4 个放第一行，其余放第二行
        for (int i = 0; i < configs.size(); i++) {
            if (i < 4) {
                actionLayout1.addActionButton(configs.get(i));
            } else {
                actionLayout2.addActionButton(configs.get(i));
            }
        }

        if (configs.size() > 0) {
            actionLayout1.setVisibility(VISIBLE);
            actionDivider.setVisibility(VISIBLE);
        } else {
            actionLayout1.setVisibility(GONE);
            actionDivider.setVisibility(GONE);
        }

        if (configs.size() > 4) {
            actionLayout2.setVisibility(VISIBLE);
        } else {
            actionLayout2.setVisibility(GONE);
        }

        updateRedDots();
    }

    /**
     * Applies cached red dots to both rows. Skipped when the cache returns no map, the rows are
     * not bound or row 1 is hidden.
     */
    public void updateRedDots() {
        Map<String, TradeRedDot> dots = TradeRedDotCache.getRedDots();
        if (dots == null || actionLayout1 == null || actionLayout1.getVisibility() == GONE) {
            return;
        }

        actionLayout1.updateRedDots(dots);
        actionLayout2.updateRedDots(dots);
    }

    private static final int HOME_NETWORK_STATE_HEIGHT = 45;

    /**
     * Returns true whenever the account is locked, so callers stop their own action. When
     * errorCode and a message are both set (tipMessage preferred, otherwise lockMessage), it only
     * toasts. Otherwise it opens TradeActions' flow with code 70005; on success the page unlocks,
     * restores cached data and refreshes.
     */
    private boolean handleLockedAction() {
        if (accountLocked) {
            String message = TextUtils.isEmpty(tipMessage) ? lockMessage : tipMessage;
            if (errorCode != null && !TextUtils.isEmpty(message)) {
                ToastUtils.showMessage(message);
            } else {
                TradeActions.handleError("70005", account, (AppBaseActivity) parentFragment.getActivity(), new TradeActions.TradeActionCallback() {
                    @Override
                    public void onSuccess() {
                        accountLocked = false;
                        updateAccountLockView();

                        restoreFromCache();
                        refreshIfReady();
                    }

                    @Override
                    public void onFailure() {
                        // do nothing.
                    }
                }).show(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Saves the broker token only while the account is unlocked.
     */
    public void saveBrokerTokenIfUnlocked() {
        if (accountLocked) {
            return;
        }
        LoginHelper.getInstance().saveBrokerToken(account, accountLocked);
    }
}
