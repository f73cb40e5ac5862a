/*
 * Drives the trading home screen: it either shows the AccountProgressFragment child or the account
 * view, which is a fund card and action grid on top of a position list run by TradeListController.
 * Becoming visible (onResume, onHiddenChanged) restarts a 3-second poll that calls fetchFundInfo,
 * and hiding or pausing stops it. Local broadcasts for token refresh, account change and stock
 * colour change update the same state. Fund replies are cached per user id and reread in onCreate,
 * then drawn by updateFundInfo. After that, markRefreshed reloads the position sections once,
 * until refreshPending is cleared. Fund errors branch into a retry dialog, an action dialog or an
 * error footer at the end of the list.
 */
package com.sollenex.xueying.trade.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.commonui.widget.DINAutoResizeTextView;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.gear.common.LoggingSubscriber;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.temp.classes.BaseFragment;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.xueying.trade.AnalysisAssetActivity;
import com.sollenex.xueying.trade.HVListView;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.OrderActionHelper;
import com.sollenex.xueying.trade.OrderActionListener;
import com.sollenex.xueying.trade.OrderFullActivity;
import com.sollenex.xueying.trade.OrderFullActivityV2;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.TradeAuthHelper;
import com.sollenex.xueying.trade.TradeNavigator;
import com.sollenex.xueying.trade.TradeOrderActivity;
import com.sollenex.xueying.trade.TradeStatementActivity;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.AccountProgressFragment;
import com.sollenex.xueying.trade.account.AccountStatusCallback;
import com.sollenex.xueying.trade.account.OneClickLogin;
import com.sollenex.xueying.trade.account.PaperAccountManager;
import com.sollenex.xueying.trade.account.model.AccountStatus;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.bundle.OrderBundleHost;
import com.sollenex.xueying.trade.bundle.TradeListController;
import com.sollenex.xueying.trade.dispatch.TradeGateway;
import com.sollenex.xueying.trade.dispatch.TradeService;
import com.sollenex.xueying.trade.model.AccountAlertMessage;
import com.sollenex.xueying.trade.model.AccountFundInfo;
import com.sollenex.xueying.trade.model.ReminderMessage;
import com.sollenex.xueying.trade.model.TradeDialog;
import com.sollenex.xueying.trade.patternlock.PatternLockHelper;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;
import com.sollenex.xueying.trade.util.BooleanCallback;
import com.sollenex.xueying.trade.util.PaperTradeHelper;
import com.sollenex.xueying.trade.view.ReminderMessageStateBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.Subscription;
import rx.android.content.ContentObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Also acts as the list controller's OrderBundleHost and OrderActionListener, and as the
 * RetryCallback whose onRetry starts a pull-to-refresh.
 */
public class TradeHomeFragment extends BaseFragment implements AppBaseFragment.RetryCallback, OrderBundleHost, OrderActionListener {
    /**
     * Holds the fund card views found in the position header. views keeps every fund item in the
     * order it was added to fundTable, so updateFundInfo can reach an item by grid position:
     * values by index, and tags on items 0, 2, 6 and 7.
     */
    protected static class FundHeaderHolder {
        public List<View> views = new ArrayList<>();

        public TextView currencyText;
        public DINAutoResizeTextView balanceText;
        public TextView incomeText;
        public TextView percentageText;
        public GridLayout fundTable;
        public ImageView expandIcon;
        public LinearLayout fundLayout;

        public FundHeaderHolder(View root) {
            currencyText = root.findViewById(R.id.account_currency);
            balanceText = root.findViewById(R.id.asset_balance);
            incomeText = root.findViewById(R.id.income_data);
            percentageText = root.findViewById(R.id.income_data_percentage);
            fundTable = root.findViewById(R.id.fund_table_layout);
            expandIcon = root.findViewById(R.id.more_fund_info);
            fundLayout = root.findViewById(R.id.fund_layout);
        }

        /**
         * Adds to the list and the grid together so both keep the same indices; fund items must be
         * added through here for updateFundInfo's index lookups to line up.
         */
        public void addFundView(View fundView) {
            views.add(fundView);
            fundTable.addView(fundView);
        }
    }

    /**
     * The alert built by fetchAlertMessage, kept so that a newer alert cancels the previous one
     * before it is shown.
     */
    private CommonDialog alertDialog;

    protected SmartRefreshLayout refreshLayout;
    protected HVListView listView;
    protected ViewGroup positionHeader;
    protected ImageView hideAccountIcon;

    private View actionBar;
    protected FundHeaderHolder fundHeader;
    private View errorFooter;

    /**
     * Latest fund data, from the cache in onCreate or from the last successful fetch;
     * updateFundInfo does nothing while it is null.
     */
    protected AccountFundInfo fundInfo;
    /**
     * When true, the card and grid show asterisks and the list controller gets
     * setHoldingsEnabled(true); the value is stored under a key built from the current trade
     * account.
     */
    protected boolean hideAccount;
    /**
     * Whether the fund grid is at full height; setupFundGrid resets it to false.
     */
    protected boolean fundExpanded;
    protected TradeListController tradeBundle;

    private PopupWindow filterPopup;
    private String[] fundLabels;

    /**
     * Activity wrapped in the current theme. getContext returns it, so every inflation and theme
     * lookup in this class uses this theme; it stays null until onCreate assigns it.
     */
    private Context themedContext = null;

    /**
     * True between the start and end token-refresh broadcasts when received while resumed; the
     * poll and isRefreshDisabled skip fund fetches while it is set.
     */
    private boolean tokenRefreshing;
    /**
     * Gate for markRefreshed: once true, further fund replies do not reload the position sections
     * until pull-to-refresh, stopPolling, the end of a token refresh or hiding a visible error
     * footer sets it back to false.
     */
    private boolean refreshPending;
    /**
     * The AccountProgressFragment child, looked up by tag or created in showLoginFragment.
     */
    private Fragment loginFragment;
    private PrivilegeConfig sharedConfig;
    /**
     * The running 3-second poll, or null before the first startPolling.
     */
    private Subscription pollSubscription = null;

    /**
     * Inflated once and kept when the fragment's view is destroyed, so the list header, footer and
     * list controller are built a single time per fragment instance.
     */
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before any getContext call below, because getContext is overridden to
        // return this wrapper; the broadcast subscriptions register against it.
        themedContext = new ContextThemeWrapper(getActivity(), ThemeManager.getInstance().getCurrentThemeRes());
        sharedConfig = PrivilegeConfig.getInstance();
        fundLabels = getResources().getStringArray(R.array.trade_home_fund_array);
        // A colour-change broadcast releases the list controller; unlike the receivers below, this
        // one does not check isResumed.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.stockColorChanged"))
                .subscribe(new LoggingSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        Intent intent = (Intent) o;
                        onColorChanged(intent);
                    }
                    public void onColorChanged(Intent intent) {
                        onStockColorChanged();
                    }
                }));
        // The start of a token refresh sets tokenRefreshing so polling pauses; broadcasts that
        // arrive while the fragment is not resumed are ignored.
        IntentFilter refreshToken = new IntentFilter();
        refreshToken.addAction("com.sollenex.android.intent.action.START_REFRESH_TOKEN");
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), refreshToken)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Intent intent = (Intent) o;
                        handleStartRefresh(intent);
                    }
                    public void handleStartRefresh(Intent intent) {
                        if (!isResumed()) {return;}
                        tokenRefreshing = true;
                    }
                }));

        // The end of a token refresh clears both flags and fetches with showError true; with
        // refreshPending cleared, that reply reloads the sections through markRefreshed.
        IntentFilter refreshTokenFinished = new IntentFilter();
        refreshTokenFinished.addAction("com.sollenex.android.intent.action.END_REFRESH_TOKEN");
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), refreshTokenFinished)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Intent intent = (Intent) o;
                        handleEndRefresh(intent);
                    }
                    public void handleEndRefresh(Intent intent) {
                        if (!isResumed()) {return;}
                        tokenRefreshing = false;
                        refreshPending = false;
                        fetchFundInfo(true);
                    }
                }));
        // Read before any view exists so setupListHeader and the first updateFundInfo use the
        // stored choice; defaults to false when nothing was stored for this account.
        hideAccount = XYTradeStorageHelp.getAccountStorage().getBoolean(XYTradeStorageHelp.getHideAccountInfoKey(getTradeAccount()), false);

        // Logout, login and broker-account changes rerun refreshAccountState while resumed; a
        // change received while not resumed is picked up by refreshOnShow on the next resume or
        // show.
        IntentFilter refreshAccount = new IntentFilter();
        refreshAccount.addAction("com.zalrino.android.intent.action.ACTION_XID_ACCOUNT_LOGOUT");
        refreshAccount.addAction("com.zalrino.android.intent.action.ACTION_XID_ACCOUNT_LOGIN");
        refreshAccount.addAction("com.zalrino.android.intent.action.ACTION_BROKER_ACCOUNT_CHANGE");

        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), refreshAccount)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Intent intent = (Intent) o;
                        handleAccountChange(intent);
                    }
                    public void handleAccountChange(Intent intent) {
                        if (!isResumed()) {return;}
                        refreshAccountState();
                    }
                }));

        // Loads the cached fund data so the card can show values before the first network reply.
        if (TradeNavigator.hasTradeAccount(getTradeAccount())) {
            loadCachedFundInfo();
        }
    }

    /**
     * Redraws the card from the current fundInfo, then requests fresh data with showError false;
     * does nothing without a trade account.
     */
    protected void refreshAccount() {
        if (!TradeNavigator.hasTradeAccount(getTradeAccount())) {
            return;
        }
        refreshFundInfo();
        fetchFundInfo(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view destruction, so inflation and initViews run once per instance and
        // later calls return the same tree.
        if (rootView == null) {
            // cloneInContext makes the layout inflate with the themed wrapper instead of the
            // activity's own theme.
            rootView = inflater.cloneInContext(themedContext).inflate(R.layout.xy_trade_fragment_trade_home, container, false);
            View actionBarContainer = rootView.findViewById(R.id.action_bar_wrapper);
            //为statusbar预留高度
            ViewGroup.LayoutParams params = actionBarContainer.getLayoutParams();
            // Bar height is the status bar plus 56dp, and the top padding equals the status bar,
            // so the 56dp bar sits just below it; e.g. a 72px status bar at density 3 gives 72 +
            // 168 = 240px.
            params.height = (int) (StatusBarUtil2.getStatusBarHeight(getContext()) + DisplayUtils.dipToPxFloat(56));
            actionBarContainer.setLayoutParams(params);
            actionBarContainer.setPadding(0, StatusBarUtil2.getStatusBarHeight(getContext()), 0, 0);
            // maskView gets the reminder bar; refreshOnShow loads a reminder into it when it is a
            // ReminderMessageStateBar.
            maskView = rootView.findViewById(R.id.reminder_message_state_bar);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on each view creation, unlike initViews, so the title, listeners and hide icon
        // follow the current account type.
        setupActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden neither refreshes nor polls; onHiddenChanged does it
        // when the fragment is shown.
        if (!isHidden()) {
            refreshOnShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isHidden()) {
            refreshOnShow();
        } else {
            pauseRefresh();
        }
    }

    /**
     * Runs each time the screen becomes visible: re-evaluates the account state, asks for the
     * alert and maintenance messages, loads the reminder bar, may show the tip dialog, and
     * restarts polling.
     */
    protected void refreshOnShow() {
        refreshAccountState();
        fetchAlertMessage();
        fetchMaintenanceNotice();
        if (maskView instanceof ReminderMessageStateBar) {
            ((ReminderMessageStateBar) maskView).loadReminder("TRP", "");
        }
        showTipDialog();
        startPolling();
    }

    /**
     * Stops the poll, which also clears refreshPending, and asks the list controller to hide its
     * sections while the screen is not visible.
     */
    protected void pauseRefresh() {
        stopPolling();
        if (tradeBundle != null) {
            tradeBundle.hideSections();
        }
    }

    protected void startPolling() {
        // A running poll is cancelled first so repeated shows do not stack timers.
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        // First run 3 seconds after starting, then every 3 seconds on the io worker.
        pollSubscription = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                // Same conditions as isRefreshDisabled: skip the tick while detached, paused,
                // refreshing the token, logged out or without a view.
                if (!isAdded() || !isResumed() || tokenRefreshing || !AccountManager.getInstance().isLoggedIn() || rootView == null) {
                    return;
                }
                fetchFundInfo(false);
            }
        }, 3, 3, TimeUnit.SECONDS);
    }

    private void stopPolling() {
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
        }
        // With the gate cleared, the first fund reply after the next start reloads the position
        // sections.
        refreshPending = false;
    }

    private void fetchAlertMessage() {
        // Without a session there is no user id to ask for.
        if (AccountManager.getInstance().getSession() == null) {
            return;
        }
        TradeService.getInstance().getAlertMessage(getActivity(), AccountManager.getInstance().getXid(), new ResponseListener<AccountAlertMessage>() {
            @Override
            public void onResponse(AccountAlertMessage response) {
                // the alert is only shown for error responses
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Alerts arrive inside API errors: the error's data string is parsed as an
                // AccountAlertMessage and becomes a dialog with one button per entry.
                if (error instanceof SNBFApiError) {
                    SNBFApiError snbfApiError = (SNBFApiError) error;
                    if (snbfApiError != null && snbfApiError.getData() != null) {
                        String jsonStr = snbfApiError.getData();
                        AccountAlertMessage alertMessage = new Gson().fromJson(jsonStr, AccountAlertMessage.class);
                        if (alertMessage != null) {
                            final List<String> labels = new ArrayList<>();
                            final List<String> urls = new ArrayList<>();
                            List<AccountAlertMessage.AlertButton> buttons = alertMessage.getButton();
                            for (AccountAlertMessage.AlertButton button : buttons) {
                                // Null text or link become empty strings, so labels and urls keep
                                // the same length and line up with the dialog buttons by index.
                                labels.add(button.getText() != null ? button.getText() : "");
                                urls.add(button.getLink() != null ? button.getLink() : "");
                            }

                            // The previous alert is cancelled and dropped before the new one is
                            // built.
                            if (alertDialog != null) {
                                alertDialog.cancel();
                                alertDialog = null;
                            }

                            if (getContext() == null) {
                                return;
                            }

                            alertDialog = CommonDialog.createWithListener(getContext(), new CommonDialog.OnItemClickListener() {
                                @Override
                                public void click(CommonDialog dialog, int index) {
                                    // Index 3 is ignored; any other index opens the link stored at
                                    // the same position in urls.
                                    if (index == 3) {
                                        return;
                                    }

                                    String url = urls.get(index);
                                    DefaultUrlOpener.INSTANCE.open(getContext(), url);
                                }
                            }).setTitleText(TextUtils.isEmpty(alertMessage.getTitle()) ? getString(R.string.common_alert) : alertMessage.getTitle())
                                    .setContent(TextUtils.isEmpty(alertMessage.getMessage()) ? "" : alertMessage.getMessage().replace("\n", "<br>"))
                                    .setButtons(labels);

                            // Touching outside cancels the dialog.
                            alertDialog.setCanceledOnTouchOutside(true);
                            alertDialog.show();
                        }
                    }
                }
            }
        });
    }

    private void fetchMaintenanceNotice() {
        // Skipped with no session, a user id of zero or below, or a paper account.
        if (AccountManager.getInstance() == null || AccountManager.getInstance().getSession() == null
                || AccountManager.getInstance().getXid() <= 0 || getTradeAccount().isPtAccount()) {
            return;
        }
        TradeService.getInstance().getNotifyInfo(AccountManager.getInstance().getXid(), "SYS", null, new ResponseListener<ReminderMessage>() {

            @Override
            public void onResponse(ReminderMessage response) {
                showMaintenance(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // A failed request hides the banner instead of leaving an older one visible.
                showMaintenance(null);
            }
        });
    }

    /**
     * Shows the maintenance banner for a reminder. A null reminder hides it, and so does a close
     * within the last day: 1000*60*60*24 = 86,400,000 ms, so a banner closed at 9:00 stays hidden
     * until 9:00 next day even if a new reminder arrives.
     */
    private void showMaintenance(@Nullable final ReminderMessage reminder) {
        final View container = findViewById(R.id.trade_home_maintain_container);
        // When the banner container cannot be found, nothing changes.
        if (container == null) {
            return;
        }
        TextView maintain = (TextView) findViewById(R.id.trade_home_maintain_text);
        ImageView close = (ImageView) findViewById(R.id.trade_home_maintain_close_icon);
        // Defaults to 0 when never closed, so the elapsed time is far above a day and a non-null
        // reminder shows.
        long lastCloseTime = XYTradeStorageHelp.getTradeStorage().getLong("xy_trade_home_close_maintain_time", 0L);
        if (reminder == null || System.currentTimeMillis() - lastCloseTime < 1000 * 60 * 60 * 24) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the close time that the one-day check reads on the next call.
                    XYTradeStorageHelp.getTradeStorage().putLong("xy_trade_home_close_maintain_time", System.currentTimeMillis());
                    container.setVisibility(View.GONE);
                }
            });
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the banner opens a single-button dialog in the themed context with
                    // the full reminder content.
                    AlertDialogBuilder.DialogBuilder.create(themedContext)
                            .setTitle("系统维护提示").setMessage((CharSequence) reminder.getContent())
                            .asSingleButton().setPositiveButton("好的", DisplayUtils.getThemeResourceId(R.attr.attr_blk_level1, themedContext.getTheme()), null).show();
                }
            });
            maintain.setText(reminder.getContent());
        }
    }

    /**
     * Releases the list controller when attached to an activity and the controller exists.
     */
    protected void onStockColorChanged() {
        if (getActivity() == null) {
            return;
        }

        if (tradeBundle != null) {
            tradeBundle.release();
        }
    }

    /**
     * Chooses between the account view and the AccountProgressFragment. No session shows the child
     * with no status and returns before bindUtilListener. An existing trade account shows the
     * list, refreshes fund data and removes the child. Otherwise the cached account-opening status
     * for the user id decides.
     */
    protected void refreshAccountState() {
        if (AccountManager.getInstance().getSession() == null) {// not logged in
            clearAccountStatus();
            return;
        } else {
            if (TradeNavigator.hasTradeAccount(getTradeAccount())) {
                refreshLayout.setVisibility(View.VISIBLE);

                refreshAccount();
                hideLoginFragment();
            } else {// check account status
                // Key is "account_open_progress" plus the user id, e.g. user 12345 reads
                // "account_open_progress12345".
                String json = XYTradeStorageHelp.getTradeStorage().getString("account_open_progress" + AccountManager.getInstance().getXid(), null);
                // With no cached status, the child is shown with no status and the server is
                // asked; fetchAccountStatus passes the answer to the child when it arrives.
                if (TextUtils.isEmpty(json)) {
                    clearAccountStatus();
                    fetchAccountStatus();
                } else {
                    AccountStatus accountStatus = GsonHolder.getGson().fromJson(json, AccountStatus.class);
                    // A cached status that grants trade access changes nothing here: no child is
                    // added and the list visibility is left as it was.
                    if (!accountStatus.hasTradeAccess()) {
                        showLoginFragment(accountStatus);
                        fetchAccountStatus();
                    }
                }

            }
        }

        // Reached on both logged-in paths but not when there is no session.
        bindUtilListener();
    }

    protected void clearAccountStatus() {
        showLoginFragment(null);
    }

    /**
     * Asks PaperTradeHelper for the paper-trade switch; when it reports open, setupActionBar runs
     * again and redraws the title, hide icon and fund card.
     */
    protected void bindUtilListener() {
        PaperTradeHelper.INSTANCE.fetchSwitchState(this, new BooleanCallback() {
            @Override
            public void onToggle(boolean isOpen) {
                if (isOpen) {
                    setupActionBar();
                }
            }
        });
    }

    private void fetchAccountStatus() {
        // Refreshes the account-opening status with false as first argument. Statuses that grant
        // trade access are ignored; others are passed to the child when it is an
        // AccountProgressFragment.
        AccountManager.getInstance().refreshAccountStatus(false, new AccountStatusCallback() {
            @Override
            public void onAccountStatusChanged(@NotNull AccountStatus accountStatus) {

                if (accountStatus.hasTradeAccess()) {
                    return;
                }
                if (loginFragment != null && loginFragment instanceof AccountProgressFragment) {
                    ((AccountProgressFragment) loginFragment).updateStatus(accountStatus);
                }
            }
        });
    }

    /**
     * Hides the list and adds the AccountProgressFragment under a fixed tag. An existing child
     * with that tag is reused, so the status argument takes effect only when the child is created
     * here.
     */
    private void showLoginFragment(AccountStatus accountStatus) {
        refreshLayout.setVisibility(View.GONE);
        // A stored pattern lock is cleared when there is no session.
        if (PatternLockHelper.hasPattern(getContext()) && AccountManager.getInstance().getSession() == null) {
            AccountManager.getInstance().clearPatternLock();
        }
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        loginFragment = getChildFragmentManager().findFragmentByTag("login_fragment_tag");
        if (loginFragment == null) {
            loginFragment = AccountProgressFragment.Companion.newInstance(accountStatus);
            transaction.add(R.id.login_page_container, loginFragment, "login_fragment_tag");
        }
        // Committed even when nothing was added, which then makes an empty transaction.
        transaction.commit();
    }

    /**
     * Called once from onCreateView. The header and list controller come before the error footer,
     * and the pull listener fetches with errors shown.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.trade_home_refresh_container);
        listView = rootView.findViewById(R.id.list);
        listView.setHasSwipeConflictWithParentView(true);

        setupListHeader(listView);
        addErrorFooter(listView);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // A manual pull clears the gate so this reply reloads the sections, and passes
                // true so errors are shown.
                refreshPending = false;
                fetchFundInfo(true);
            }
        });
    }

    /**
     * Removes the child if one was shown. The field still holds the removed instance, and
     * showLoginFragment looks the child up again by tag.
     */
    protected void hideLoginFragment() {
        if (loginFragment != null) {
            getChildFragmentManager().beginTransaction().remove(loginFragment).commit();
        }
    }

    /**
     * Binds the hide button and lets both title and arrow open the account-type popup. It titles
     * the bar by account type, then ends with refreshHideState, which also redraws the fund card.
     */
    private void setupActionBar() {
        bindHideAccountButton();

        actionBar = rootView.findViewById(R.id.trade_home_action_bar);
        TextView title = rootView.findViewById(R.id.action_bar_title);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        };
        rootView.findViewById(R.id.action_bar_title_container).setOnClickListener(clickListener);
        rootView.findViewById(R.id.action_bar_arrow).setOnClickListener(clickListener);

        title.setText(getString(getTradeAccount().isPtAccount() ? R.string.account_trade_home_pt_title : R.string.account_trade_home_fd_title));

        updateArrow(false);

        refreshHideState();
    }

    /**
     * Up arrow while the popup is open and down otherwise, both from theme attributes; skipped
     * when detached or when the arrow is not in the layout.
     */
    private void updateArrow(boolean isShow) {
        final ImageView arrow = rootView.findViewById(R.id.action_bar_arrow);
        if (getActivity() == null || arrow == null) {
            return;
        }
        arrow.setImageDrawable(ResourceUtil.getThemeDrawable(isShow ? R.attr.attr_icon_tool_arrow_up : R.attr.attr_icon_tool_arrow_down, themedContext.getTheme()));
    }

    protected void bindHideAccountButton() {
        hideAccountIcon = rootView.findViewById(R.id.action_bar_hide_account);
        hideAccountIcon.setOnClickListener(view -> onHideAccountClick(view));
    }

    /**
     * Flips and stores the hidden state, then reports the tap.
     */
    private void onHideAccountClick(View view) {
        setHideAccount(!hideAccount);
        EventFacade.reportPosition(22000, 3);
    }

    /**
     * Applies hideAccount to the eye icon, the fund card and the list controller; the icon is
     * visible only when a trade account exists.
     */
    private void refreshHideState() {
        boolean hasLogin = TradeNavigator.hasTradeAccount(getTradeAccount());
        bindHideAccountButton();

        Drawable drawable = hideAccount ? DisplayUtils.resolveThemeDrawable(R.attr.attr_icon_tool_eye_close, themedContext.getTheme()) : DisplayUtils.resolveThemeDrawable(R.attr.attr_icon_tool_eye_open, themedContext.getTheme());

        hideAccountIcon.setImageDrawable(drawable);
        hideAccountIcon.setVisibility(hasLogin ? View.VISIBLE : View.GONE);

        updateFundInfo();

        if (tradeBundle != null) {
            tradeBundle.setHoldingsEnabled(hideAccount);
        }
    }

    /**
     * Ignored when not attached. Otherwise it stores the flag under the current account's key, so
     * the choice outlives the process, and redraws.
     */
    public void setHideAccount(boolean hideAccount) {
        if (!isAdded()) {
            return;
        }
        this.hideAccount = hideAccount;

        XYTradeStorageHelp.getAccountStorage().putBoolean(XYTradeStorageHelp.getHideAccountInfoKey(getTradeAccount()), hideAccount);
        refreshHideState();
    }

    /**
     * Builds the fund card header: background by account type, the holder, the action grid and the
     * fund grid. Then it adds the header to the list and creates the list controller on that same
     * list.
     */
    protected void setupListHeader(final ListView listView) {
        positionHeader = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.xy_trade_position_header, null);
        ImageView cardTopBgImageView = positionHeader.findViewById(R.id.shadow_image);
        if (getTradeAccount().isPtAccount()){
            positionHeader.findViewById(R.id.broker_header).setBackgroundResource(ResourceUtil.getThemeResourceId(R.attr.attr_xy_trade_round_corner_bg_trade_pt, getContext().getTheme()));
            cardTopBgImageView.setImageResource(ResourceUtil.getThemeResourceId(R.attr.attr_xy_trade_home_fund_card_bg_pt, getContext().getTheme()));
        } else {
            positionHeader.findViewById(R.id.broker_header).setBackgroundResource(ResourceUtil.getThemeResourceId(R.attr.attr_xy_trade_round_corner_bg_trade, getContext().getTheme()));
            cardTopBgImageView.setImageResource(ResourceUtil.getThemeResourceId(R.attr.attr_xy_trade_home_fund_card_bg, getContext().getTheme()));
        }

        // The holder must exist before setupFundGrid, which reads this.fundHeader.
        fundHeader = new FundHeaderHolder(positionHeader);
        setupActions(positionHeader);
        setupFundGrid(positionHeader);

        listView.addHeaderView(positionHeader);

        // Created after the header is added to the list; the last argument is true for non-paper
        // accounts and false for paper ones.
        tradeBundle = TradeListController.Companion.create(getContext(), this.listView, this, getTradeAccount(), !getTradeAccount().isPtAccount());
        // Starts from the stored hide flag, the same value refreshHideState applies later.
        tradeBundle.setHoldingsEnabled(hideAccount);
    }

    /**
     * Builds a drop-down under the action bar with a funded and a paper entry. It shows the check
     * mark of the current type and points the arrow up until the popup is dismissed.
     */
    private void showFilterPopup() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_filter_pop_container, null, false);

        LinearLayout layout = linearLayout.findViewById(R.id.filter_pop_container);
        layout.removeAllViews();
        LinearLayout tradeType = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.xy_trade_fragment_trade_home_pop_container, null, false);
        layout.addView(tradeType);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mask uses the same listener; its id matches neither entry, so tapping it
                // only dismisses the popup.
                if (view.getId() == R.id.trade_home_account_fd) {
                    switchAccountType("FD_TRADE");
                } else if (view.getId() == R.id.trade_home_account_paper_trade) {
                    switchAccountType("PAPER_TRADE");
                }
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
            }
        };
        boolean isPtAccount = getTradeAccount().isPtAccount();
        tradeType.findViewById(R.id.trade_home_account_fd_trade_checked).setVisibility(isPtAccount ? View.GONE : View.VISIBLE);
        tradeType.findViewById(R.id.trade_home_account_paper_trade_checked).setVisibility(isPtAccount ? View.VISIBLE : View.GONE);

        linearLayout.findViewById(R.id.pop_mask).setOnClickListener(listener);
        tradeType.findViewById(R.id.trade_home_account_fd).setOnClickListener(listener);
        tradeType.findViewById(R.id.trade_home_account_paper_trade).setOnClickListener(listener);

        // The popup is focusable, so it takes input until dismissed, and its dismiss listener
        // resets the arrow.
        filterPopup = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateArrow(false);
            }
        });
        filterPopup.setBackgroundDrawable(ResourceUtil.getDrawable(R.color.transparent));
        filterPopup.showAsDropDown(actionBar);

        updateArrow(true);
    }

    /**
     * Without a session it starts one-click login instead, and picking the type that is already
     * active does nothing. Funded sets the type before reopening the main activity; paper goes
     * through enterPaperTrade.
     */
    private void switchAccountType(String type) {
        if (getActivity() == null) {
            return;
        }
        if (AccountManager.getInstance().getSession() == null) {
            OneClickLogin.startOneClickLogin(getActivity());
            return;
        }

        if (AccountManager.getInstance().getAccountType().equals(type)) {
            return;
        }

        if ("FD_TRADE".equals(type)) {
            AccountManager.getInstance().setAccountType("FD_TRADE");
            PaperTradeHelper.INSTANCE.openMainActivity(getActivity());
        } else if ("PAPER_TRADE".equals(type)) {
            PaperTradeHelper.INSTANCE.enterPaperTrade(getActivity());
        }
    }


    /**
     * Fills the action grid, five per row, from the string array. Icons and view ids are paired
     * with each text by index from the two fixed arrays.
     */
    protected void setupActions(View root) {
        GridLayout actionList = root.findViewById(R.id.trade_actions);
        if (actionList == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        actionList.removeAllViews();
        String[] textArray = getResources().getStringArray(R.array.trade_home_action_array);
        int[] iconIds = {
                R.attr.attr_icon_home_action_trade,
                R.attr.attr_icon_home_action_trade_order,
                R.attr.attr_icon_home_action_assets_detail,
                R.attr.attr_icon_home_action_assets_change,
                R.attr.attr_icon_home_action_analysis,
                R.attr.attr_icon_home_action_deposit,
                R.attr.attr_icon_home_action_withdrawal,
                R.attr.attr_icon_home_action_currency_exchange,
                R.attr.attr_icon_home_action_ipo,
                R.attr.attr_icon_home_action_all
        };

        int[] actionIds = {
                R.id.trade_home_action_trade,
                R.id.trade_home_action_order,
                R.id.trade_home_action_account,
                R.id.trade_home_action_statement,
                R.id.trade_home_action_analysis,
                R.id.trade_home_action_deposit,
                R.id.trade_home_action_withdrawal,
                R.id.trade_home_action_exchange,
                R.id.trade_home_action_ipo,
                R.id.trade_home_action_more
        };

        boolean isPtAccount = getTradeAccount().isPtAccount();

        // Capping by the text array keeps i inside it, and the cap of 10 keeps it inside the icon
        // and id arrays; with 10 texts a paper account gets the first 5 (one row) and a funded
        // account all 10 (two rows).
        int max = isPtAccount ? 5 : 10;
        max = Math.min(max, textArray.length);

        final int column = 5;
        actionList.setColumnCount(column);
        // Each cell is a fifth of the screen width, e.g. 1080px / 5 = 216px, and 60dp tall.
        int screenWidth = DisplayUtils.getScreenWidthCompat(context) / column;
        int gridHeight = (int) DisplayUtils.dipToPx(context, 60);
        for (int i = 0; i < max; i++) {
            View actionRoot = LayoutInflater.from(context).inflate(R.layout.trade_actions_pt, actionList, false);
            // actionClickListener dispatches on this id.
            actionRoot.setId(actionIds[i]);
            TextView title = actionRoot.findViewById(R.id.action_title);
            ImageView icon = actionRoot.findViewById(R.id.action_icon);

            // The "new" tag on the account-detail action shows until that action is first opened,
            // which stores the flag read here.
            boolean hasShowStateTab = XYTradeStorageHelp.getTradeStorage().getBoolean("xy_display_account_tag", false);
            if (actionIds[i] == R.id.trade_home_action_account && !hasShowStateTab) {
                TextView actionNew =  actionRoot.findViewById(R.id.action_new_tag);
                actionNew.setVisibility(View.VISIBLE);
            }

            title.setText(textArray[i]);
            icon.setImageDrawable(ResourceUtil.getThemeDrawable(iconIds[i], context.getTheme()));

            actionRoot.setOnClickListener(actionClickListener);
            actionList.addView(actionRoot);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = gridHeight;
            params.width = screenWidth;
            actionRoot.setLayoutParams(params);
        }
    }

    /**
     * Footer that showErrorView fills and makes visible; added once, since initViews runs once.
     */
    private void addErrorFooter(ListView listView) {
        errorFooter = LayoutInflater.from(getContext()).inflate(R.layout.xy_trade_error_footer_view, listView, false);
        listView.addFooterView(errorFooter);
    }

    /**
     * Dispatches by view id for the action grid and for the broker header on the fund card.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.trade_home_action_trade) {
                // Disabled until the auth callback returns, success or failure, so repeated taps
                // do not start several verifications.
                v.setClickable(false);
                TradeAuthHelper.verifyAccount(getActivity(), getTradeAccount(), new TradeAuthHelper.TradeAuthCallback() {
                    @Override
                    public void onSuccess() {
                        v.setClickable(true);
                        if (getContext() == null) return;
                        // Opens the V2 order screen when enabled, otherwise the older one; both
                        // get the current trade account.
                        if (TradeNavigator.isOrderV2Enabled()) {
                            Intent intent = new Intent(getContext(), OrderFullActivityV2.class);
                            intent.putExtra("extra_account_value", getTradeAccount());
                            startActivity(intent);
                        } else {
                            startActivity(OrderFullActivity.newAccountIntent(getContext(), getTradeAccount()));
                        }
                    }

                    @Override
                    public void onFailure() {
                        v.setClickable(true);
                    }
                });
                EventFacade.reportPosition(22000, 4);
            } else if (id == R.id.trade_home_action_order) {
                Intent intent = new Intent(getContext(), TradeOrderActivity.class);
                intent.putExtra("extra_account_value", getTradeAccount());

                startActivity(intent);
            } else if (id == R.id.trade_home_action_account || id == R.id.broker_header) {
                // Both the account-detail action and the card header come here; the URL carries
                // tid IB and the account's h5Parameter.
                DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl(String.format("/broker/assetsDetail?tid=%s&account_type=%s", "IB", getTradeAccount().h5Parameter())));
                EventFacade.reportPosition(22000, 6);
                View actionTab = findViewById(R.id.trade_home_action_account);
                if (actionTab != null && actionTab.findViewById(R.id.action_new_tag) != null) {
                    View tag = actionTab.findViewById(R.id.action_new_tag);
                    tag.setVisibility(View.GONE);
                }
                // Stored so setupActions does not show the "new" tag again.
                XYTradeStorageHelp.getTradeStorage().putBoolean("xy_display_account_tag", true);
            } else if (id == R.id.trade_home_action_statement) {
                Intent intent = new Intent(getContext(), TradeStatementActivity.class);
                intent.putExtra("extra_account_value", getTradeAccount());

                startActivity(intent);
            } else if (id == R.id.trade_home_action_analysis) {
                Intent intent = new Intent(getContext(), AnalysisAssetActivity.class);
                // The currency is passed only once fund data exists.
                if (fundInfo != null) {
                    intent.putExtra(AnalysisAssetActivity.Companion.getExtraCurrencyKey(), fundInfo.getCurrency());
                }
                intent.putExtra("extra_account_value", getTradeAccount());
                startActivity(intent);
                EventFacade.reportPosition(22000, 7);
            } else if (id == R.id.trade_home_action_deposit) {
                DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/trade/deposit-guide"));
            } else if (id == R.id.trade_home_action_withdrawal) {
                DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/withdraw/apply"));
            } else if (id == R.id.trade_home_action_exchange) {
                DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/ib/currencyExchange"));
            } else if (id == R.id.trade_home_action_ipo) {
                DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/ipo/apply-navigation"));
            } else if (id == R.id.trade_home_action_more) {
                DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/broker/more-functions?tid=IB"));
                EventFacade.reportPosition(22000, 8);
            }
        }
    };

    private void refreshFundInfo() {
        updateFundInfo();
    }

    /**
     * Draws fundInfo into the card: the currency label, net liquidation, unrealised P&L and its
     * rate, nine grid values, and the margin and risk tags. With hideAccount set, numbers are
     * replaced by asterisks. It does nothing before any data exists.
     */
    protected void updateFundInfo() {
        if (fundInfo == null) {
            return;
        }
        FundHeaderHolder fundHeader = this.fundHeader;
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.account_net_asset));
        sb.append("(");
        sb.append(fundInfo.getCurrency());
        sb.append(")");
        fundHeader.currencyText.setText(sb.toString());
        // Every redraw restarts the balance text at 32sp, with 20dp as its minimum.
        fundHeader.balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        fundHeader.balanceText.resetTextSize();
        fundHeader.balanceText.setMinTextSize(ChartUtils.dpToPx(getContext(), 20));
        fundHeader.balanceText.setText(NumberFormatUtils.formatDouble(fundInfo.getNetLiquidation()));

        double accountIncome = fundInfo.getUnrealizedPnl();
        // The rate is a fraction: 0.0345 becomes 3.45 before formatting.
        double percentage = fundInfo.getUnrealizedPnlRate() * 100;
        String[] data = null;
        // The nine values match grid positions 0 to 8, and the loop below reads data[i] by child
        // index.
        if (!hideAccount) {
            data = new String[]{
                    fundInfo.getDayTradeRemaining(),
                    NumberFormatUtils.formatDouble(fundInfo.getCashBalance()),
                    NumberFormatUtils.formatDouble(fundInfo.getCloseOutControl()),
                    NumberFormatUtils.formatDouble(fundInfo.getGrossPositionValue()),
                    NumberFormatUtils.formatDouble(fundInfo.getAvailableFund()),
                    NumberFormatUtils.formatDouble(fundInfo.getBuyingPower()),
                    NumberFormatUtils.formatDouble(fundInfo.getLeverage()),
                    fundInfo.getMarginCushion(),
                    NumberFormatUtils.formatDouble(fundInfo.getUnrealizedPnl())
            };
        }

        // Walks the grid's children but reads each view from the holder list, which addFundView
        // keeps in the same order.
        for (int i = 0; i < fundHeader.fundTable.getChildCount(); i++) {
            View view = fundHeader.views.get(i);
            TextView valueView = view.findViewById(R.id.value);
            if (hideAccount) {
                valueView.setText("**");
            } else {
                valueView.setText(data[i]);
            }
        }
        // When hidden, the balance written above is overwritten with asterisks.
        if (hideAccount) {
            fundHeader.balanceText.setText("****");
            fundHeader.incomeText.setText("****");
            fundHeader.percentageText.setText("****");
        } else {
            sb.delete(0, sb.length());
            // "+" is added only for positive values, and zero gets none: income 120.5 shows "+"
            // then the formatted 120.5; a 3.45 rate shows "+", the formatted 3.45, then "%".
            if (accountIncome > 0) {
                sb.append("+");
            }
            sb.append(NumberFormatUtils.formatDouble(accountIncome));
            fundHeader.incomeText.setText(sb.toString());
            sb.delete(0, sb.length());
            if (percentage > 0) {
                sb.append("+");
            }
            sb.append(NumberFormatUtils.formatDouble(percentage)).append("%");
            fundHeader.percentageText.setText(sb.toString());
        }


        // Grid item 6 carries the margin tag: leverage above 1 (e.g. 1.5) gets the margin text on
        // blue, 1 or less gets the no-margin text; colours are set only when they differ from the
        // current ones.
        XmlCustomTextView tagMargin = fundHeader.views.get(6).findViewById(R.id.icon);
        if (Double.valueOf(fundInfo.getLeverage()) > 1) {
            if (tagMargin.getXmlCustomViewParams().getDefaultBackgroundColor() != DisplayUtils.getThemeColor(R.attr.attr_blue, getContext())) {
                tagMargin.setDefaultBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_blue, getContext()));
                tagMargin.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level0_color, getContext()));
            }
            tagMargin.setText(getString(R.string.account_margin));
        } else {
            if (tagMargin.getXmlCustomViewParams().getDefaultBackgroundColor() != DisplayUtils.getThemeColor(R.attr.attr_bg_tag, getContext())) {
                tagMargin.setDefaultBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_bg_tag, getContext()));
            }
            tagMargin.setText(getString(R.string.account_no_margin));
        }
        tagMargin.setVisibility(View.VISIBLE);
        // Items 0, 2 and 7 carry risk tags from their own level fields, and each tag opens its own
        // explanation page.
        XmlCustomTextView tagLevel1 = fundHeader.views.get(0).findViewById(R.id.icon);
        setRiskLevel(fundInfo.getDayTradeRemainLevel(), tagLevel1);
        fundHeader.views.get(0).findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/ib/assetsExplain?type=detail#T0N"));
            }
        });

        XmlCustomTextView tagLevel3 = fundHeader.views.get(2).findViewById(R.id.icon);
        setRiskLevel(fundInfo.getCloseOutControlLevel(), tagLevel3);
        fundHeader.views.get(2).findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/ib/assetsExplain?type=detail#COC"));
            }
        });

        XmlCustomTextView tagLevelD = fundHeader.views.get(7).findViewById(R.id.icon);
        setRiskLevel(fundInfo.getMarginCushionLevel(), tagLevelD);
        fundHeader.views.get(7).findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/ib/assetsExplain?type=detail#DRP"));
            }
        });

    }

    /**
     * Maps a level string to the tag: "0" hides it, "1" to "3" show the matching level text on the
     * matching warning colour, "4" shows the restricted text on the level-3 colour. Any other
     * value, null included, leaves the tag unchanged.
     */
    private void setRiskLevel(String level, XmlCustomTextView textView) {
        if (TextUtils.equals(level, "0")) {
            textView.setVisibility(View.GONE);
        } else if (TextUtils.equals(level, "1")) {
            if (textView.getXmlCustomViewParams().getDefaultBackgroundColor() != DisplayUtils.getThemeColor(R.attr.attr_warning_level_1, getContext())) {
                textView.setDefaultBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_warning_level_1, getContext()));
            }
            textView.setText(getString(R.string.account_level_1));
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(ResourceUtil.getColor(R.color.white));
        } else if (TextUtils.equals(level, "2")) {
            if (textView.getXmlCustomViewParams().getDefaultBackgroundColor() != DisplayUtils.getThemeColor(R.attr.attr_warning_level_2, getContext())) {
                textView.setDefaultBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_warning_level_2, getContext()));
            }
            textView.setText(getString(R.string.account_level_2));
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(ResourceUtil.getColor(R.color.white));
        } else if (TextUtils.equals(level, "3")) {
            if (textView.getXmlCustomViewParams().getDefaultBackgroundColor() != DisplayUtils.getThemeColor(R.attr.attr_warning_level_3, getContext())) {
                textView.setDefaultBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_warning_level_3, getContext()));
            }
            textView.setText(getString(R.string.account_level_3));
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(ResourceUtil.getColor(R.color.white));
        } else if (TextUtils.equals(level, "4")) {
            if (textView.getXmlCustomViewParams().getDefaultBackgroundColor() != DisplayUtils.getThemeColor(R.attr.attr_warning_level_3, getContext())) {
                textView.setDefaultBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_warning_level_3, getContext()));
            }
            textView.setText(getString(R.string.account_level_restricted));
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level0_color, getContext()));
            textView.setTextColor(ResourceUtil.getColor(R.color.white));

        }
    }


    /**
     * Creates one item per fund label through the holder, then collapses the grid with the down
     * arrow. A tap on the fund layout toggles the grid, and the broker header uses the action
     * listener.
     */
    protected void setupFundGrid(View root) {
        final Context context = getContext();
        final FundHeaderHolder fundHeader = this.fundHeader;

        int gridPadding = context.getResources().getDimensionPixelOffset(ResourceUtil.getThemeResourceId(R.attr.attr_trade_home_gridlayout_padding, context.getTheme()));
        // Three items per row: e.g. a 1080px screen with 48px padding gives (1080 - 96) / 3 =
        // 328px.
        int width = (DisplayUtils.getScreenWidthCompat(context) - gridPadding * 2) / 3;
        int height = (int) DisplayUtils.dipToPx(context, getHeaderHeight());

        for (int counter = 0; counter < fundLabels.length; counter++) {
            View fundItem = createFundItem(counter, width, height);
            TextView label = fundItem.findViewById(R.id.label);
            label.setText(fundLabels[counter]);
            fundHeader.addFundView(fundItem);
        }

        fundHeader.expandIcon.setImageDrawable(DisplayUtils.getThemeDrawable(R.attr.attr_xy_trade_home_header_arrow_down, getContext()));

        fundExpanded = false;
        // The collapsed height equals an item's minimum height (getHeaderHeight dp), so only the
        // first row of items shows until expanded.
        fundHeader.fundTable.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dipToPx(getContext(), getHeaderHeight())));
        fundHeader.fundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFundGrid(fundHeader);
            }
        });
        root.findViewById(R.id.broker_header).setOnClickListener(actionClickListener);
    }

    /**
     * Switches the grid between the fixed collapsed height and wrap content. It swaps the arrow,
     * shows or hides the background behind the extra rows, and reports the new state.
     */
    protected void toggleFundGrid(FundHeaderHolder fundHeader) {
        if (fundExpanded) {
            fundExpanded = false;
            fundHeader.fundTable.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dipToPx(getContext(), getHeaderHeight())));
            fundHeader.fundTable.invalidate();
            fundHeader.expandIcon.setImageDrawable(DisplayUtils.getThemeDrawable(R.attr.attr_xy_trade_home_header_arrow_down, getContext()));
        } else {
            fundExpanded = true;
            fundHeader.fundTable.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            fundHeader.fundTable.invalidate();
            fundHeader.expandIcon.setImageDrawable(DisplayUtils.getThemeDrawable(R.attr.attr_xy_trade_home_header_arrow_up, getContext()));
        }
        findViewById(R.id.more_fund_items_background).setVisibility(fundExpanded ? View.VISIBLE : View.GONE);
        TrackEvent event = new TrackEvent(22000, 17);
        event.addProperty("type", fundExpanded ? "展开" : "收起");
        EventFacade.reportEvent(event);
    }

    /**
     * Height in dp both for each fund item and for the collapsed grid; overriding it changes the
     * two together.
     */
    protected int getHeaderHeight() {
        return 65;
    }

    /**
     * Items at positions 0 to 2 get a fixed label colour and white values, while later items keep
     * the layout's colours. The minimum size makes each cell at least width by height.
     */
    protected View createFundItem(int position, int width, int height) {
        View item = View.inflate(getContext(), R.layout.xy_trade_fund_info_item_t0, null);
        if (position < 3) {
            int fundItemLabelColor = ResourceUtil.getColor(R.color.trade_home_fund_item_label);
            int fundItemValueColor = ResourceUtil.getColor(R.color.white);
            ((TextView) item.findViewById(R.id.label)).setTextColor(fundItemLabelColor);
            ((TextView) item.findViewById(R.id.value)).setTextColor(fundItemValueColor);
        }
        item.setMinimumHeight(height);
        item.setMinimumWidth(width);
        return item;
    }


    /**
     * Requests fund data for the current trade account. The listener is bound to this fragment,
     * which getClientHost returns as its host.
     */
    public void fetchFundInfo(final boolean showError) {
        if (!TradeNavigator.hasTradeAccount(getTradeAccount())) {
            return;
        }
        TradeGateway.instance.getFundInfo(getTradeAccount(), new HostBoundListener<AccountFundInfo>(this) {
            @Override
            public void onResponse(AccountFundInfo response) {
                handleFundInfo(response);
            }

            public void handleFundInfo(AccountFundInfo response) {
                // The pull-to-refresh spinner is stopped first, whatever the reply holds.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                // A reply after the view is gone is dropped, so it is neither drawn nor cached.
                if (getView() == null) {
                    return;
                }
                if (response != null) {
                    fundInfo = response;
                    updateFundInfo();
                    // The JSON is written on the io worker under the per-user key that
                    // loadCachedFundInfo reads.
                    ThreadPools.ioWorker.schedule(new Action0() {
                        @Override
                        public void call() {
                            XYTradeStorageHelp.getAccountStorage().putString(cacheKey("cache_key_fund_info"), GsonHolder.getGson().toJson(fundInfo));
                        }
                    });
                }
                // Hiding a visible error footer also clears refreshPending, so the markRefreshed
                // call that follows reloads the sections after an error state.
                showErrorView(null);
                markRefreshed(showError);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                if (error instanceof SNBFApiError) {
                    SNBFApiError apiError = (SNBFApiError) error;

                    // An expired token opens a retry dialog that refetches on success. One code
                    // opens an action dialog built from the error data, and another loads the fund
                    // status into the error footer. These three branches do not call
                    // markRefreshed.
                    if (TradeAuthHelper.isTokenExpiredCode(apiError.getErrorCode())) {
                        handleApiError(apiError);
                    } else if ("79033".equals(apiError.getErrorCode())){
                        String data = apiError.getData();
                        JsonObject json = GsonHolder.getGson().fromJson(data, JsonObject.class);
                        showActionDialog(json);
                    } else if ("72104".equals(apiError.getErrorCode())) {
                        fetchErrorInfo();
                    } else {
                        ErrorNotifier.reportError(error, showError);
                        markRefreshed(showError);
                    }
                } else {
                    ErrorNotifier.reportError(error, showError);
                    markRefreshed(showError);
                }
            }
        });

    }

    /**
     * Loads the fund status JSON into the error footer; a failed request is reported with true.
     */
    private void fetchErrorInfo() {
        if (!TradeNavigator.hasTradeAccount(getTradeAccount())) {
            return;
        }
        TradeService.getInstance().getFundStatus(new HostBoundListener<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                handleErrorInfo(response);
            }

            public void handleErrorInfo(JsonObject response) {
                showErrorView(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.reportError(error, true);
            }
        });
    }


    /**
     * Null JSON hides a visible footer and lets the next markRefreshed refresh the sections again.
     * Empty JSON does nothing. Otherwise the sections are cleared and the footer shows the
     * message and tips. Buttons are rebuilt only when the dialog has any.
     */
    private void showErrorView(@Nullable JsonObject json) {
        if (json == null || json.toString().length() == 0 ) {
            if (json == null && errorFooter.getVisibility() == View.VISIBLE) {
                errorFooter.setVisibility(View.GONE);
                refreshPending = false;
            }
            return;
        }

        // The sections are emptied so the footer shows on its own.
        if (tradeBundle != null) {
            tradeBundle.showEmpty();
        }
        errorFooter.setVisibility(View.VISIBLE);
        TradeDialog dialog = GsonHolder.getGson().fromJson(json, TradeDialog.class);
        ((TextView) errorFooter.findViewById(R.id.trade_home_error_view_msg)).setText(dialog.getMessage());
        ((TextView) errorFooter.findViewById(R.id.trade_home_error_view_tips)).setText(dialog.getTips());
        if (dialog.getButtons() == null || dialog.getButtons().size() == 0) {
            return;
        }
        LinearLayout container = errorFooter.findViewById(R.id.trade_home_error_view_button_layout);
        container.removeAllViews();
        // One wide button per entry, with null text shown as empty. One specific link calls
        // reopenAccount; other links open through the URL opener and the tap is reported.
        for (TradeDialog.DialogButton button : dialog.getButtons()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.xy_trade_widget_trade_home_wide_button, container, false);
            Button button1 = view.findViewById(R.id.trade_home_error_view_button);
            button1.setText(button.getText() == null ? "" : button.getText());
            String link = button.getLink();
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(link, "https://tc.broker.example/tc/brokerx/IB/account/reopen/apply.json")) {
                        reopenAccount();
                    } else {
                        DefaultUrlOpener.INSTANCE.open(getContext(), link);
                        EventFacade.reportPosition(22000, 16);
                    }
                }
            });
            container.addView(button1);
        }

    }

    /**
     * Sends the reopen request behind a requesting dialog. Success calls onRefreshData, which ends
     * in a pull-to-refresh. An expired token goes to OrderActionHelper, and if that succeeds the
     * request is sent again.
     */
    private void reopenAccount() {
        if (!TradeNavigator.hasTradeAccount(getTradeAccount())) {
            return;
        }
        showRequestingDialog();
        TradeService.getInstance().applyReopen(new HostBoundListener<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                handleReopenResponse(response);
            }

            public void handleReopenResponse(JsonObject response) {
                dismissLoadingDialog();
                onRefreshData();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                dismissLoadingDialog();
                if (error instanceof SNBFApiError) {
                    SNBFApiError snbfApiError = (SNBFApiError) error;
                    if (TradeAuthHelper.isTokenExpiredCode(snbfApiError.getErrorCode())) {
                        OrderActionHelper.Companion.getInstance().handleApiError(getActivity(), getTradeAccount(), snbfApiError, new OrderActionHelper.OrderResultListener() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    reopenAccount();
                                }
                            }
                        });
                    }
                }
                // Every error is reported here with false, including the expired-token case.
                ErrorNotifier.reportError(error, false);
            }
        });
    }


    /**
     * Builds a two-button dialog from the error data's title, message and actions, and shows
     * nothing when actions is empty. The first action's name goes on the left button, the second's
     * on the right.
     */
    private void showActionDialog(JsonObject errorData) {
        String title = errorData.get("title").getAsString();
        String message = errorData.get("message").getAsString();
        final JsonArray actions = errorData.get("actions").getAsJsonArray();
        if (actions == null || actions.size() == 0) {
            return;
        }
        CommonDialog commonDialog = CommonDialog.createWithListener((AppBaseActivity) getActivity(), new CommonDialog.OnItemClickListener() {
            @Override
            public void click(CommonDialog dialog, int index) {
                // Index 0 opens the first action's url and index 2 the second's; an empty url or
                // any other index does nothing.
                if (index == 0) {
                    JsonObject action = actions.get(0).getAsJsonObject();
                    String url = action.get("url").getAsString();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    DefaultUrlOpener.INSTANCE.open(getContext(), url);
                } else if (index == 2) {
                    JsonObject action = actions.get(1).getAsJsonObject();
                    String url = action.get("url").getAsString();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    DefaultUrlOpener.INSTANCE.open(getContext(), url);
                }
            }
        });

        if (actions.size() > 0) {
            JsonObject action = actions.get(0).getAsJsonObject();
            String name = action.get("name").getAsString();
            if (name != null) {
                commonDialog.setLeftButton(name);
            }
        }
        if (actions.size() > 1) {
            JsonObject action = actions.get(1).getAsJsonObject();
            String name = action.get("name").getAsString();
            if (name != null) {
                commonDialog.setRightButton(name);
            }
        }

        // Title and buttons use the theme's size-18 dimension, and the content text the size-15
        // one.
        commonDialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getThemeDimension(R.attr.attr_font_size_18, getContext().getTheme()));
        commonDialog.getLeftButton().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getThemeDimension(R.attr.attr_font_size_18, getContext().getTheme()));
        commonDialog.getRightButton().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getThemeDimension(R.attr.attr_font_size_18, getContext().getTheme()));
        if (commonDialog.getContentText() != null) {
            commonDialog.getContentText().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ResourceUtil.getThemeDimension(R.attr.attr_font_size_15, getContext().getTheme()));
        }
        commonDialog.setTitleText(title).setContent(message).show();
    }

    /**
     * Reloads the position sections once and then blocks more reloads until refreshPending is
     * cleared. With polling every 3 seconds, only the first successful poll after a show reloads
     * the sections.
     */
    private void markRefreshed(boolean showToast) {
        if (refreshPending) {
            return;
        }
        refreshPending = true;
        if (tradeBundle != null) {
            tradeBundle.refreshSections();
        }
    }


    /**
     * Only acts while resumed. A successful retry refetches with showError false; a failure leaves
     * the screen as it is.
     */
    private void handleApiError(SNBFApiError apiError) {
        if (isResumed()) {
            TradeAuthHelper.showRetryErrorDialog(getActivity(), apiError, new TradeAuthHelper.TradeAuthCallback() {
                @Override
                public void onSuccess() {
                    fetchFundInfo(false);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Reads the per-user cache that fetchFundInfo writes; an empty value leaves fundInfo
     * unchanged.
     */
    private void loadCachedFundInfo() {
        String json = XYTradeStorageHelp.getAccountStorage().getString(cacheKey("cache_key_fund_info"), "");
        if (!TextUtils.isEmpty(json)) {
            fundInfo = GsonHolder.getGson().fromJson(json, AccountFundInfo.class);
        }
    }

    /**
     * Prefix followed by the user id: "cache_key_fund_info" and 12345 give
     * "cache_key_fund_info12345", so users on one device keep separate caches.
     */
    private String cacheKey(String prefix) {
        return String.format("%s%s", prefix, AccountManager.getInstance().getXid());
    }

    /**
     * Runs on every show while the stored flag is true (its default) and a trade account exists.
     * The dialog cannot be cancelled; the agree button dismisses it and stores false, so it does
     * not show again.
     */
    private void showTipDialog() {
        boolean showDisTip = XYTradeStorageHelp.getTradeStorage().getBoolean("xy_display_trade_home_tip_key", true);
        if (TradeNavigator.hasTradeAccount(getTradeAccount()) && showDisTip && getContext() != null) {
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_trade_home_tip);
            Window window = dialog.getWindow();
            if (window == null || getActivity() == null) {
                return;
            }
            // Colour 0 is fully transparent, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            int resId = ResourceUtil.getThemeResourceId(R.attr.attr_trade_home_tip_gif, getContext().getTheme());
            // The animated image is the theme's resource, shown through Fresco with autoplay.
            ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(resId)
                    .build();
            com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(request.getSourceUri()).setAutoPlayAnimations(true).build();
            ((SimpleDraweeView) dialog.findViewById(R.id.gif)).setController(controller);

            dialog.setCancelable(false);
            dialog.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    XYTradeStorageHelp.getTradeStorage().putBoolean("xy_display_trade_home_tip_key", false);
                }
            });
            dialog.show();
        }
    }


    /**
     * Runs the base refresh, then onRetry, which starts a pull-to-refresh and so a fetch with
     * errors shown.
     */
    @Override
    public void onRefreshData() {
        super.onRefreshData();
        onRetry();
    }

    @Override
    public void onRetry() {
        // With no layout yet or no trade account there is nothing to refresh.
        if (refreshLayout == null || !TradeNavigator.hasTradeAccount(getTradeAccount())) {
            return;
        }
        refreshLayout.autoRefresh();
    }

    /**
     * Stops the pull-to-refresh; refreshLayout must already be set by initViews.
     */
    @Override
    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * Same conditions that make the 3-second poll skip a tick.
     */
    @Override
    public boolean isRefreshDisabled() {
        return !isAdded() || !isResumed() || tokenRefreshing || !AccountManager.getInstance().isLoggedIn() || rootView == null;
    }

    /**
     * Returns the themed wrapper rather than the host activity, so inflation, resources and
     * dialogs here use the current theme; it is null before onCreate even when attached.
     */
    @Nullable
    @Override
    public Context getContext() {
        return themedContext;
    }

    /**
     * Paper mode uses the paper account manager's current account, otherwise the funded account;
     * it is read on every call, so it follows account-type switches.
     */
    @NotNull
    public TradeAccount getTradeAccount() {
        return AccountManager.getInstance().isPaperTrade() ? PaperAccountManager.getInstance().getCurrentAccount() : AccountManager.getInstance().getFdAccount();
    }

    /**
     * The account the order actions of this screen act on: the current trade account.
     */
    @NotNull
    @Override
    public TradeAccount getAccount() {
        return getTradeAccount();
    }

    /**
     * The fragment itself is the liveness host for the HostBoundListener instances created here.
     */
    @Override
    public Liveness getClientHost() {
        return this;
    }

}
