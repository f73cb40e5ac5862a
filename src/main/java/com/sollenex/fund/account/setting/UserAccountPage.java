/*
 * Builds and drives an account settings page that shows a signed-in user's trade-account entries,
 * or a sign-in prompt when no user is logged in. The constructor inflates the layout and wires
 * every click listener in initView. It then seeds account from the local database and renders it
 * before any network call. Each visible() call runs a lock check and re-fetches account, cards and
 * app config; handleAccountAndCards and handleAppConf update the shared fields account,
 * accountAndCards and reconciliationModuleOpen. updateAccountViews then starts the risk-info and
 * user-level requests. A second login, managed by LoginManager2, separately drives the Xueqiu user
 * header, and every HTTP subscriber is registered with addSubscription before its request is sent.
 */
package com.sollenex.fund.account.setting;

import com.sollenex.fund.account.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.business.community.CommunityUserApi;
import com.sollenex.android.community.model.User;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.db.account.AccountDaoHelper;
import com.sollenex.fund.commonlib.db.bankcard.BankCardDaoHelper;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundutils.download.UpdateManager;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.H5ModuleUpdater;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.AccountAndCards;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.RiskInfoRsp;
import com.sollenex.fund.commonlib.model.UserLevel;
import com.sollenex.fund.commonlib.model.appconf.APPConf;
import com.sollenex.fund.commonlib.model.appconf.NewVersionRsp;
import com.sollenex.fund.commonlib.model.bankcard.BankCard;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.dialog.VersionUpdateDialog;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.SwitchButton;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;
import com.sollenex.methodProvider.AppService;
import com.logging.core.Logger;

import java.util.ArrayList;

/**
 * getPageID below returns the same 3 as this annotation's pageId.
 */
@DJRouteNode(desc = "账户设置页", path = "/setting/account", pageId = 3)
public class UserAccountPage extends FunctionPage {

    /**
     * First filled from the database in the constructor, then replaced by each successful account
     * fetch; it may be null, and the statement and asset click handlers do nothing while it is.
     */
    Account account;

    /**
     * Comes from the "key_user_level" argument when the opener supplies it; otherwise
     * refreshUserLevel fetches it and stores the result here, so later refreshes skip the request.
     */
    private UserLevel userLevel;

    /**
     * Looked up in initView; updateAccountViews and showLoggedOutViews toggle their visibility by
     * login and trade-account state.
     */
    View riskItem, redPkgEntry;

    private View userLevelContainer;

    View rootView;

    View updateContainer;

    View shareList;

    ImageView updateNewIcon;

    ProgressBar updateProgress;

    View updateH5Entry;
    private View taxAnnounceEntry;
    private View peAuthEntry;
    private View statementAccountEntry;
    private View assetAuthEntry;
    /**
     * Copied from the app config response; the coupon entry's visibility is set from it at the
     * same time.
     */
    private boolean couponModuleOpen;
    // 账户对账
    private boolean reconciliationModuleOpen;

    /**
     * Resolved by name from the router and may be null, which is why the service dialog checks it
     * before calling initialize.
     */
    AppService fundService;

    /**
     * Assigned only in handleAccountAndCards, so it stays null until the first account fetch
     * succeeds; the trade account click passes it on as is.
     */
    AccountAndCards accountAndCards;

    /**
     * Views must exist before anything is rendered, so initView runs first and updateLoginState
     * runs last, after account has been loaded from the database.
     */
    public UserAccountPage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
        if (arguments != null) {
            userLevel = arguments.getParcelable("key_user_level");
        }
        fundService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        initView();
        // This local object only carries the cached user and card; it is not stored in the
        // accountAndCards field.
        AccountAndCards accountAndCards = new AccountAndCards();
        accountAndCards.bankcards = new ArrayList<>();

        // Reads the cached account for the current uid; if nothing is cached this is null and
        // updateAccountViews later returns without changing any view.
        accountAndCards.user = AccountDaoHelper.getInstance()
                .getAccount(LoginManager.getInstance().getUid());
        BankCard card = BankCardDaoHelper.getInstance()
                .getBankCard(LoginManager.getInstance().getUid());
        // At most one bank card is cached per uid, so the list has zero or one entry.
        if (card != null) {
            accountAndCards.bankcards.add(card);
        }
        this.account = accountAndCards.user;
        updateLoginState(LoginManager.getInstance().isLoggedIn());
    }

    /**
     * With isLogin true and account null nothing changes, so the layout keeps its inflated state
     * until a fetch returns.
     */
    private void updateLoginState(boolean isLogin) {
        if (isLogin) {
            updateAccountViews(account);
        } else {
            showLoggedOutViews();
        }
    }

    /**
     * Hides every trade-related entry and shows the sign-in row; the statement entry is hidden
     * here whatever the reconciliation flag says.
     */
    private void showLoggedOutViews() {
        rootView.findViewById(R.id.iv_login_logo).setVisibility(View.GONE);
        rootView.findViewById(R.id.line2).setVisibility(View.GONE);

        rootView.findViewById(R.id.iv_arrow_right).setVisibility(View.GONE);
        redPkgEntry.setVisibility(View.GONE);
        userLevelContainer.setVisibility(View.GONE);
        riskItem.setVisibility(View.GONE);
        shareList.setVisibility(View.GONE);
        rootView.findViewById(R.id.has_login).setVisibility(View.VISIBLE);
        taxAnnounceEntry.setVisibility(View.GONE);
        peAuthEntry.setVisibility(View.GONE);
        statementAccountEntry.setVisibility(View.GONE);
        assetAuthEntry.setVisibility(View.GONE);

    }

    /**
     * Registers the subscriber before sending the request; a successful response goes through
     * handleAccountAndCards, and failures are left to HttpSubscriber's own handling.
     */
    private void requestAccountInfo() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object obj) {
                AccountAndCards accountAndCards = (AccountAndCards) obj;
                handleAccountAndCards(accountAndCards);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().getAccountAndCards(subscriber);
    }

    /**
     * Fetches the app config that switches the coupon and reconciliation entries; visible() only
     * calls this while logged in.
     */
    private void requestAppConf() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object obj) {
                APPConf appConf = (APPConf) obj;
                handleAppConf(appConf);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().fetchAppConf(subscriber);
    }

    /**
     * visible() sends the account and config requests together, and both this method and
     * updateAccountViews set statementAccountEntry, so whichever response arrives last decides it.
     */
    private void handleAppConf(APPConf appConf) {
        couponModuleOpen = appConf.openCouponModule;
        redPkgEntry.setVisibility(couponModuleOpen ? View.VISIBLE : View.GONE);

        reconciliationModuleOpen = appConf.openReconciliationModule;
        statementAccountEntry.setVisibility(reconciliationModuleOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * A null response is ignored. Otherwise the fields and views are updated first, then the user
     * and first card are written to the database so the next constructor can render them before
     * the network answers.
     */
    private void handleAccountAndCards(AccountAndCards accountAndCards) {
        if (accountAndCards == null) {
            return;
        }
        this.accountAndCards = accountAndCards;
        this.account = accountAndCards.user;
        updateAccountViews(account);
        AccountDaoHelper.getInstance().saveAccount(accountAndCards.user);
        // Only the first card is cached; a null or empty list leaves the stored card untouched.
        if (accountAndCards.bankcards != null && accountAndCards.bankcards.size() > 0) {
            BankCardDaoHelper.getInstance().saveBankCard(accountAndCards.bankcards.get(0));
        }

    }

    private void initView() {
        // Inflated with no parent; the host gets this view through getView.
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.user_account, null, false);

        userLevelContainer = rootView.findViewById(R.id.ll_user_level_container);

        updateContainer = rootView.findViewById(R.id.vg_update);

        shareList = rootView.findViewById(R.id.share_list);

        updateNewIcon = (ImageView) rootView.findViewById(R.id.iv_update_new);

        updateProgress = (ProgressBar) rootView.findViewById(R.id.pb_update);

        redPkgEntry = rootView.findViewById(R.id.my_redpkg);

        updateH5Entry = rootView.findViewById(R.id.update_h5);
        taxAnnounceEntry = rootView.findViewById(R.id.ll_tax_announce);
        peAuthEntry = rootView.findViewById(R.id.ll_pe_auth);
        statementAccountEntry = rootView.findViewById(R.id.ll_statement_account);
        assetAuthEntry = rootView.findViewById(R.id.ll_asset_auth);

        // Both views are bound from the layout here; the rest of this page's code never touches
        // them.
        devOptionsContainer = (LinearLayout) rootView.findViewById(R.id.ll_dev_options);
        logToastSwitch = (SwitchButton) rootView.findViewById(R.id.switch_log_toast);

        // Reports a tracking event, then opens a page through the route manager.
        peAuthEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(10500, 15));
                RouteManager.getInstance().openPageSimple(mWindowController, 168);
            }
        });
        statementAccountEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the account is known the tap does nothing. With a trade password set it
                // opens the bill page; without one it offers to start the password setup flow.
                if (account != null) {
                    if (account.getSetTradePwd()) {
                        RouteManager.getInstance().openUrlSimple(mWindowController,
                                "https://app.example/ccount/get-bill");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getHostActivity());
                        builder.setMessage("您还未设置交易密码，请先设置交易密码。");
                        builder.setCancelable(false);
                        builder.setPositiveButton(ResourceUtil.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The setup flow is started with a fixed Order passed
                                        // under "key_order"; these field values are the same as in
                                        // the asset-proof handler below.
                                        Order order = new Order();
                                        order.fd_code = "open_account";
                                        order.orderRisk = 1;
                                        order.userRisk = 1;
                                        order.accountType = 2;
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("key_order", order);
                                        RouteManager.getInstance().openPage(mWindowController,
                                                26, bundle);
                                    }
                                });
                        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        // Cancelable is false on both the builder and the dialog, so back presses
                        // and outside taps don't close it and only the two buttons do.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            }
        });

        // Same trade-password gate as the statement entry; only the message, the tracking call and
        // the target page differ.
        assetAuthEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null) {
                    if (account.getSetTradePwd()) {
                        EventUtils.trackEvent(10500, 14);
                        RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/ccount/get-prove-assets");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                        builder.setMessage("您还没有设置交易密码，请设置后再申请资产证明");
                        builder.setCancelable(false);
                        builder.setPositiveButton(ResourceUtil.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Order order = new Order();
                                        order.fd_code = "open_account";
                                        order.orderRisk = 1;
                                        order.userRisk = 1;
                                        order.accountType = 2;
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("key_order", order);
                                        RouteManager.getInstance().openPage(mWindowController,
                                                26, bundle);
                                    }
                                });
                        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            }
        });

        updateH5Entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is passed as true on this user-triggered check.
                H5ModuleUpdater.getInstance().checkUpdate(getHostActivity(), true);
            }
        });
        // Test builds hide the H5 update entry even though its listener is already set.
        if (AppConfig.isTest) {
            updateH5Entry.setVisibility(View.GONE);
        }

        // When not logged in, this opens the login window and returns, and both callbacks return
        // false, so after signing in the user must tap again. When logged in, it passes
        // accountAndCards, which may still be null if no fetch has succeeded.
        rootView.findViewById(R.id.fund_trade_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginManager.getInstance().isLoggedIn()) {
                    LoginManager.getInstance().openLoginWindow(mWindowController, new LoginManager.LoginWindowCallback() {
                        @Override
                        public boolean onLoginSuccess() {
                            return false;
                        }

                        @Override
                        public boolean onLoginCancel() {
                            return false;
                        }
                    });
                    return;
                }
                Bundle args = new Bundle();
                args.putParcelable("key_account_and_bankcards", accountAndCards);
                RouteManager.getInstance().openPage(mWindowController, 4, args);
            }
        });
        redPkgEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/redpacket/packet-list");
            }
        });
        taxAnnounceEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(10500, 12));
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/choice/identity");
            }
        });

        // Looked up here rather than with the other views; it must be assigned before the listener
        // on the next line.
        riskItem = rootView.findViewById(R.id.risk_item);
        riskItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(10500, 10));
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/risk-assessment");
            }
        });
        rootView.findViewById(R.id.commom_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/app/qa/index.html");
            }
        });
        rootView.findViewById(R.id.contact_helper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServiceDialog();
            }
        });
        rootView.findViewById(R.id.vg_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openPageSimple(mWindowController, 54);
            }
        });

        shareList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(10500, 11));
                RouteManager.getInstance().openPageSimple(mWindowController, 119);
            }
        });

        // When the Xueqiu entry is hidden, the about row, the Xueqiu user row and the update row
        // are all hidden, and their setup never runs.
        if (isXueqiuEntryHidden()) {
            rootView.findViewById(R.id.vg_about).setVisibility(View.GONE);
            rootView.findViewById(R.id.xueqiu_user_container).setVisibility(View.GONE);
            updateContainer.setVisibility(View.GONE);
        } else {
            setupUpdateEntry();
            setupXueqiuUserEntry();
        }
    }

    /**
     * Checks the hidden flag again because visible() also calls this method directly when the
     * second login is signed out.
     */
    private void setupXueqiuUserEntry() {
        View container = rootView.findViewById(R.id.xueqiu_user_container);
        if (isXueqiuEntryHidden()) {
            container.setVisibility(View.GONE);
            return;
        }
        // The header is drawn before the listener is attached, so the row shows the current login
        // state straight away.
        refreshXueqiuHeader();
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: signed in with a screen name opens a page; signed in without one
                // asks the user to complete sign-in; signed out shows the login page and syncs the
                // watchlist on success.
                if (LoginManager2.getInstance().isLoggedIn()) {
                    if (FundStringUtil.isEmpty(LoginManager2.getInstance().getScreenName())) {
                        LoginManager2.getInstance().requireLogin(mWindowController, new LoginManager2.BooleanCallback() {
                            @Override
                            public void onResult(boolean isComplete) {
                                Logger.log(" checkUserInfoIsComplete   isComplete   : " + isComplete);
                            }
                        });
                    } else {
                        RouteManager.getInstance().openPageSimple(mWindowController, 86);
                    }
                } else {
                    LoginManager2.getInstance().showLoginPage(mWindowController, new LoginManager2.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            LoginManager2.getInstance().syncWatchlist(UserAccountPage.this, null, false);
                            Logger.log(" has  loginSucc ");
                        }

                        @Override
                        public void onLoginFailed() {
                        }
                    });
                }
            }
        });
    }


    private boolean isXueqiuEntryHidden() {
        return AppConfig.getInstance().isXueqiuHidden();
    }

    /**
     * The name colour is reset to the level-3 colour first, so a level-2 colour from an earlier
     * signed-in render doesn't linger. The header has three states: signed out, signed in without
     * a screen name, and signed in with a name and avatar.
     */
    private void refreshXueqiuHeader() {
        SimpleDraweeView icon = (SimpleDraweeView) rootView.findViewById(R.id.xueqiu_header_icon);
        TextView name = (TextView) rootView.findViewById(R.id.xueqiu_name);
        name.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        if (!LoginManager2.getInstance().isLoggedIn()) {
            name.setText("未登录");
            icon.setVisibility(View.GONE);
        } else {
            if (FundStringUtil.isEmpty(LoginManager2.getInstance().getScreenName())) {
                icon.setVisibility(View.GONE);
                name.setText("完善资料");
            } else {
                name.setText(LoginManager2.getInstance().getScreenName());
                name.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                icon.setVisibility(View.VISIBLE);
                icon.setImageURI(LoginManager2.getInstance().getProfileOriginImageUrl());
            }
        }
    }

    /**
     * On success the fetched user is synced into LoginManager2 and the header is redrawn. Errors
     * are only logged, so the header keeps what it showed before.
     */
    private void requestXueqiuUserInfo() {
        Logger.log("  uid  : " + LoginManager2.getInstance().getUserId());
        CommunityUserApi.getInstance().fetchUserById(LoginManager2.getInstance().getUserId(), new ResponseListener() {
            @Override
            public void onResponse(Object object) {
                User user = (User) object;
                handleUser(user);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                Logger.logError(e);
            }

            protected void handleUser(User user) {
                LoginManager2.getInstance().syncUser(user);
                refreshXueqiuHeader();
            }
        });
    }

    /**
     * In test builds the update row is hidden; otherwise its red dot is refreshed once here and
     * each tap runs a version check.
     */
    private void setupUpdateEntry() {
        if (AppConfig.isTest) {
            updateContainer.setVisibility(View.GONE);
        } else {
            refreshUpdateRedDot();
            updateContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkNewVersion();
                }
            });
        }
    }

    /**
     * The dot shows only when UpdateManager reports a newer version and the stored code is lower
     * than the current code. For example, stored 10 and current 12 shows it, while stored 12 and
     * current 12 hides it. INVISIBLE keeps the row's layout space.
     */
    private void refreshUpdateRedDot() {
        UpdateManager updateManager = UpdateManager.getInstance(getHostActivity());
        if (updateManager.hasNewerVersion() && updateManager.getStoredVersionCode() < updateManager.getVersionCode()) {
            updateNewIcon.setVisibility(View.VISIBLE);
        } else {
            updateNewIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null account leaves the views unchanged. Otherwise the sign-in row is swapped for the
     * logged-in header, and the trade entries follow getOpenTrade.
     */
    private void updateAccountViews(Account account) {
        if (account == null) {
            return;
        }
        rootView.findViewById(R.id.iv_login_logo).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.has_login).setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_arrow_right).setVisibility(View.VISIBLE);
        if (!account.getOpenTrade()) {	//未开通交易账户
            riskItem.setVisibility(View.GONE);
            shareList.setVisibility(View.GONE);
            userLevelContainer.setVisibility(View.GONE);
            taxAnnounceEntry.setVisibility(View.GONE);
            peAuthEntry.setVisibility(View.GONE);
            assetAuthEntry.setVisibility(View.GONE);
            statementAccountEntry.setVisibility(View.GONE);
        } else {
            taxAnnounceEntry.setVisibility(View.VISIBLE);
            shareList.setVisibility(View.VISIBLE);
            riskItem.setVisibility(View.VISIBLE);
            peAuthEntry.setVisibility(View.VISIBLE);
            assetAuthEntry.setVisibility(View.VISIBLE);
            // Even with a trade account, the statement entry also needs the reconciliation flag
            // from the app config.
            statementAccountEntry.setVisibility(reconciliationModuleOpen ? View.VISIBLE : View.GONE);

            userLevelContainer.setVisibility(View.VISIBLE);
            // Shows the confirmed tax text in the level-2 colour, or the unconfirmed text in the
            // dj_fund_up colour.
            if (account.isIf_tax()) {
                ((TextView) rootView.findViewById(R.id.tv_tax_status)).setText(ResourceUtil.getString(R.string.tax_confirmed));
                ((TextView) rootView.findViewById(R.id.tv_tax_status)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            } else {
                ((TextView) rootView.findViewById(R.id.tv_tax_status)).setText(ResourceUtil.getString(R.string.tax_unconfirmed));
                ((TextView) rootView.findViewById(R.id.tv_tax_status)).setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
            }
            rootView.findViewById(R.id.tv_tax_status).setVisibility(View.VISIBLE);
            // Both requests run on every call, so each visible() that fetches the account also
            // re-fetches risk info; the user level is only fetched while userLevel is still null.
            requestRiskInfo();
            refreshUserLevel();
        }
    }

    /**
     * A null response or a missing riskItem leaves the row unchanged. The normal colour is used
     * only when the user has been assessed and the assessment has not expired; otherwise the
     * text_wrong colour is used, and risk_msg is shown in both cases.
     */
    private void updateRiskInfo(RiskInfoRsp riskInfoRsp) {
        if (riskInfoRsp == null) {
            return;
        }
        if (riskItem != null) {
            TextView riskExplain = (TextView) riskItem.findViewById(R.id.risk_explain);
            if (riskInfoRsp.if_risk && !riskInfoRsp.if_expired) {
                riskExplain.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            } else {
                riskExplain.setTextColor(ResourceUtil.getColor(R.color.text_wrong));
            }
            riskExplain.setText(riskInfoRsp.risk_msg);
        }

    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 3;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.user_account_account_title));
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
    }

    /**
     * When the lock check reports 0, the need-check flag is cleared; other results are ignored on
     * resume.
     */
    @Override
    public void hostActivityOnResume(Activity activity) {
        super.hostActivityOnResume(activity);
        LockManager.getInstance().checkLock(new LockManager.LockCallback() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    Logger.logWithTag("lock_lg", "activity resume");
                    LockManager.getInstance().setNeedCheckLock(false);
                }
            }
        });
    }

    /**
     * Unlike the resume path, a lock result of 1 sends the window back to the main page. The data
     * refreshes below run regardless of the lock result.
     */
    @Override
    public void visible() {
        super.visible();
        LockManager.getInstance().checkLock(new LockManager.LockCallback() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    Logger.logWithTag("lock_lg", "set need check : false");
                    LockManager.getInstance().setNeedCheckLock(false);
                } else if (result == 1) {
                    mWindowController.returnToMainPageWithoutVerify(UserAccountPage.this);
                }
            }
        });
        // The account and config are only fetched while logged in; otherwise the logged-out views
        // are applied.
        if (LoginManager.getInstance().isLoggedIn()) {
            requestAccountInfo();
            requestAppConf();
        } else {
            updateLoginState(false);
        }
        // When signed in, the header is redrawn after the user fetch returns; when signed out, the
        // entry is rebuilt directly.
        if (LoginManager2.getInstance().isLoggedIn()) {
            requestXueqiuUserInfo();
        } else {
            setupXueqiuUserEntry();
        }
    }

    /**
     * The dialog is shown before its window is customised, so setContentView replaces the content
     * the dialog built on show. Its width is then set to the display width, so the sheet spans the
     * screen at the bottom. Each option dismisses the dialog before acting.
     */
    private AlertDialog showServiceDialog() {
        View dialogContent = ViewInflater.inflate(R.layout.dialog_account_service, null);
        final AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), R.style.BottomDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(dialogContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        window.setWindowAnimations(R.style.slideBottomDialogWindowAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = FundViewUtils.getDefaultDisplayWidth(getHostActivity());
        window.setAttributes(layoutParams);
        dialogContent.findViewById(R.id.vg_service_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // With no Fund plugin resolved, the tap only closes the dialog.
                if (fundService != null)
                    fundService.initialize();
            }
        });
        dialogContent.findViewById(R.id.vg_service_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showCallServiceDialog();
            }
        });
        dialogContent.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Asks for confirmation before dialling; the number is only dialled on the positive button.
     */
    private void showCallServiceDialog() {
        new AlertDialog.Builder(getHostActivity()).setTitle("联系客服").setMessage("确认联系400-000-0000?")
                .setPositiveButton(ResourceUtil.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceUtils2.dialPhone(getHostActivity(), "4000000000");
                        dialog.dismiss();
                    }
                }).setNegativeButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The progress bar appears in onStart and is hidden on completion, on response errors and on
     * HTTP errors. A null result is ignored; otherwise the upgrade dialog is shown when a newer
     * version exists, or a toast when the app is up to date.
     */
    private void checkNewVersion() {
        HttpSubscriber subscriber = new HttpSubscriber() {

            @Override
            public void onNext(Object obj) {
                NewVersionRsp version = (NewVersionRsp) obj;
                handleNewVersion(version);
            }

            @Override
            public void onStart() {
                super.onStart();
                updateProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                updateProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                updateProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                updateProgress.setVisibility(View.INVISIBLE);
            }

            protected void handleNewVersion(NewVersionRsp newVersionRsp) {
                Logger.log("version check succ");
                if (newVersionRsp == null) {
                    return;
                }
                if (newVersionRsp.hasNewVersion) {
                    showUpgradeDialog(newVersionRsp);
                } else {
                    Toast.makeText(getHostActivity(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().checkNewVersion(subscriber);
    }

    /**
     * The response is handed to updateRiskInfo, which ignores null.
     */
    private void requestRiskInfo() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object obj) {
                RiskInfoRsp riskInfoRsp = (RiskInfoRsp) obj;
                handleRiskInfo(riskInfoRsp);
            }

            protected void handleRiskInfo(RiskInfoRsp response) {
                updateRiskInfo(response);
            }

        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchRiskInfo(subscriber);

    }

    /**
     * The dialog can be dismissed by back press unless showLevel equals 4, in which case only its
     * own controls close it.
     */
    private void showUpgradeDialog(NewVersionRsp version) {
        VersionUpdateDialog dialog = new VersionUpdateDialog(getHostActivity(), version.version,
                version.feature, version.upgradeUrl, null);
        dialog.setCancelable(version.showLevel != 4);
        dialog.show();
    }

    /**
     * If userLevel is already known, the label and click are applied directly, and an empty
     * levelTitle keeps the label's current text. If not, it is fetched: a non-null result is
     * stored and this method runs again, taking the known-level branch so the request is not
     * repeated, while a null result hides the container.
     */
    private void refreshUserLevel() {
        if (!account.getOpenTrade()) {
            userLevelContainer.setVisibility(View.GONE);
            return;
        }
        if (userLevel != null) {
            TextView levelText = (TextView) rootView.findViewById(R.id.iv_user_level);
            if (!TextUtils.isEmpty(userLevel.levelTitle)) {
                levelText.setText(String.format("%s客户", userLevel.levelTitle));
            }
            userLevelContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FundRouter.openUserLevel(mWindowController);
                }
            });
        } else {
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object obj) {
                    UserLevel userLevel = (UserLevel) obj;
                    handleUserLevel(userLevel);
                }

                protected void handleUserLevel(UserLevel response) {
                    if (response != null) {
                        UserAccountPage.this.userLevel = response;
                        refreshUserLevel();
                    } else {
                        userLevelContainer.setVisibility(View.GONE);
                    }
                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getPortfolioApi().fetchUserLevel(subscriber);
        }
    }

    /**
     * Bound from the layout in initView.
     */
    private SwitchButton logToastSwitch;

    /**
     * Bound from the layout in initView.
     */
    private LinearLayout devOptionsContainer;
}
