/*
 * Builds and runs the trade account settings screen: one inflated layout shows masked identity
 * fields, bank card count, login and trade password entries, and app lock controls (lock password
 * switch, fingerprint switch, online timeout). The constructor's order matters: initViews inflates
 * rootView, which every later lookup uses, and initPasswordViews finds the switches and
 * change-lock entry that initLockSettings and hideLockRelatedViews then configure. Lock state is
 * not cached; each toggle and refresh re-reads the lock record for the current uid from
 * LockDaoHelper. On every visible(), account data is refetched over HTTP and redrawn through
 * updateAccountInfo, lock switches are resynced, and LockManager decides whether to bounce back to
 * the main page.
 */
package com.sollenex.fund.account.setting;

import com.sollenex.fund.account.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.account.password.PasswordPageForLock;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.db.lock.LockDaoHelper;
import com.sollenex.fund.commonlib.fundutils.ApkChannelUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.manager.lock.lock.FingerprintHelper;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.AccountAndCards;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.LockData;
import com.sollenex.fund.commonlib.model.UserConfigRsp;
import com.sollenex.fund.commonlib.moduleService.trade.ITradeService;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.SwitchButton;

/**
 * The pageId here is the same value getPageID returns.
 */
@DJRouteNode(path = "/account/detail", pageId = 4, desc = "\u4ea4\u6613\u8d26\u6237\u8bbe\u7f6e\u9875")
public class TradeAccountSettingPage extends FunctionPage {
    /**
     * Holds the inflated layout that getView returns; every view field below is found through it,
     * so it must be set before any other setup runs.
     */
    private View rootView;
    View phoneNoContainer;
    /**
     * Starts as the parcel from the constructor params and is replaced by each successful
     * updateAccountInfo; the login password click reads it at click time, so it sees the latest
     * fetched user.
     */
    AccountAndCards accountAndCards;
    View phoneNextIcon;
    private TextView nameText;
    private TextView phoneText;
    private TextView idcardText;
    private View idcardContainer;
    private LinearLayout personInfoLayout;
    RelativeLayout onlineTimeLayout;
    FrameLayout gestureLockLayout;
    TextView onlineTimeText;
    SwitchButton lockPasswordSwitch;
    SwitchButton lockFingerprintSwitch;
    View changeLockPassword;
    View tradePswContainer;
    TextView loginPswText;
    View loginPswContainer;
    View fingerprintContainer;
    /**
     * Created lazily in initPasswordViews and used there only to decide whether the fingerprint
     * row is shown.
     */
    private FingerprintHelper fingerprintHelper;

    public TradeAccountSettingPage(WindowController controller, Bundle params) {
        super(controller, params);

        // May be null if the caller passed no parcel; updateAccountInfo then returns early, and
        // bindBankCards shows the unbound-card state.
        accountAndCards = params.getParcelable("key_account_and_bankcards");
        initViews();
        initPasswordViews(accountAndCards);
        updateAccountInfo(accountAndCards);
        bindBankCards(accountAndCards);
        
        // Must follow initPasswordViews, which assigns the switches and change-lock entry this
        // method dereferences.
        initLockSettings();
        // Runs last so its GONE settings win over the visibility initLockSettings just gave the
        // change-lock entry.
        hideLockRelatedViews();
    }

    private void initViews() {
        // Inflated with no parent and not attached; the window controller places it through
        // getView.
        rootView = ViewInflater.inflate(R.layout.trade_user_message, null, false);
        this.idcardContainer = rootView.findViewById(R.id.idcard_container);
        this.personInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_person_info);
        this.nameText = (TextView) rootView.findViewById(R.id.name);
        this.phoneText = (TextView) rootView.findViewById(R.id.phone_no);
        this.idcardText = (TextView) rootView.findViewById(R.id.idcard);
        this.phoneNextIcon = rootView.findViewById(R.id.phone_next_icon);
        this.phoneNoContainer = rootView.findViewById(R.id.phone_no_container);

        this.onlineTimeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_online_time);
        this.gestureLockLayout = (FrameLayout) rootView.findViewById(R.id.fl_gesture_lock);
        this.onlineTimeText = (TextView) rootView.findViewById(R.id.tv_online_time);

        phoneNoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only while the container is enabled; updateAccountInfo disables it
                // when the account has no bank cards.
                RouteManager.getInstance().openPageSimple(mWindowController, 97);
            }
        });

        personInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web address through the router instead of a native page.
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/ccount/info");
            }
        });

        rootView.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the default channel equals "monkey" (any letter case), the tap is ignored,
                // so builds of that channel cannot log out from this button.
                if (!ApkChannelUtils.getDefaultChannel().equalsIgnoreCase("monkey"))
                    showLogoutDialog();
            }
        });

        idcardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void hideLockRelatedViews() {
        // One config flag hides the timeout row, the gesture lock frame and the change-lock entry
        // together.
        if (AppConfig.getInstance().shouldHideLockSettings()) {
            onlineTimeLayout.setVisibility(View.GONE);
            gestureLockLayout.setVisibility(View.GONE);
            changeLockPassword.setVisibility(View.GONE);
        }
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getHostActivity());

        builder.setMessage(ResourceUtil.getString(R.string.confirm_logout_title));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Logs out before leaving, then showPrevious pops this page, so the user does not stay on
        // a settings page for an account that is gone.
        builder.setPositiveButton(R.string.quite, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginManager.getInstance().logout();
                mWindowController.showPrevious();
            }
        });

        builder.create().show();
    }


    /**------------------------密码设置分割线-----------------------**/

    private void initPasswordViews(AccountAndCards data) {
        // The constructor calls this once, so the guard only avoids replacing an existing helper
        // if the method is ever called again.
        if (fingerprintHelper == null)
            fingerprintHelper = new FingerprintHelper(getHostActivity());

        this.tradePswContainer = rootView.findViewById(R.id.trade_psw_container);
        this.loginPswContainer = rootView.findViewById(R.id.login_psw_container);
        this.loginPswText = (TextView) rootView.findViewById(R.id.login_psw_text);
        this.lockPasswordSwitch = (SwitchButton) this.rootView.findViewById(R.id.lock_password);
        this.changeLockPassword = this.rootView.findViewById(R.id.change_lock_password);
        this.fingerprintContainer = this.rootView.findViewById(R.id.vg_fingerprint);
        this.lockFingerprintSwitch = (SwitchButton) this.rootView.findViewById(R.id.lock_fingerprint);

        // Only the row is hidden; the switch inside still gets its state set in initLockSettings
        // and refreshLockStates.
        if (!fingerprintHelper.isAvailable()) {
            fingerprintContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void hostActivityOnResume(Activity activity) {
        super.hostActivityOnResume(activity);

        // On resume only status 0 is handled, clearing LockManager's need-check flag; unlike
        // visible(), status 1 does not send the user back to the main page here.
        LockManager.getInstance().checkLock(new LockManager.LockCallback() {
            @Override
            public void onResult(int status) {
                if (status == 0) {
                    Logger.log("lock_lg", "activity resume");
                    LockManager.getInstance().setNeedCheckLock(false);
                }
            }
        });
    }

    //同步密码相关的显示
    private void initLockSettings() {
        // The record is keyed by the logged-in uid; null means this user has never saved a lock
        // password.
        LockData data = LockDaoHelper.getInstance().getLockData(LoginManager.getInstance().getUid());

        //初始化不触发changelistenner
        lockPasswordSwitch.switchChangeListener = null;
        // Both listeners stay null until they are reassigned further down, after the initial
        // checked states are set.
        lockFingerprintSwitch.switchChangeListener = null;
        // With a record the change entry is shown whatever its open flag; refreshLockStates at the
        // end corrects this by the open flag.
        if (data == null) {
            changeLockPassword.setVisibility(View.GONE);
            lockPasswordSwitch.setCheckedWithoutAni(false);
        } else {
            changeLockPassword.setVisibility(View.VISIBLE);
        }

        // The stored timeout in milliseconds is turned into a label; see formatOnlineTime for the
        // accepted values.
        onlineTimeText.setText(formatOnlineTime(LockManager.getInstance().getLockTimeout()));
        onlineTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("key_online_time", LockManager.getInstance().getLockTimeout());
                // The picker gets the current timeout; its result is saved to LockManager and
                // shown at once, without waiting for the next refresh.
                RouteManager.getInstance().openPageWithCallback(mWindowController, 173, bundle, new ResultListener() {
                    @Override
                    public void onResult(Bundle result) {
                        // Bundle.getLong gives 0 when the key is absent; the value is boxed to
                        // Long because formatOnlineTime compares with equals.
                        Long onlineTime = result.getLong("key_online_time");
                        LockManager.getInstance().setLockTimeout(onlineTime);
                        onlineTimeText.setText(formatOnlineTime(onlineTime));
                    }
                });
            }
        });

        lockFingerprintSwitch.setCheckedWithoutAni(LockManager.getInstance().isFingerprintLockOn());
        lockPasswordSwitch.switchChangeListener = new SwitchButton.OnSwitchChangeListener() {
            @Override
            public void onSwitch(boolean checked, View view) {
                // Re-read at toggle time because the record may have been created, opened or
                // deleted since setup, for example by the close dialog.
                final LockData data = LockDaoHelper.getInstance().getLockData(LoginManager.getInstance().getUid());

               // A missing current account counts as having no trade password; the short-circuit
               // keeps getCurrentAccount from being dereferenced when it is null.
               boolean isNull = LoginManager.getInstance().getCurrentAccount() == null;
               boolean setTradePass = !isNull && LoginManager.getInstance().getCurrentAccount().getSetTradePwd();
                // Four cases: turning on with no record and no trade password asks for one; with a
                // trade password it offers to set a gesture; with an existing record it just
                // reopens it; turning off acts only when a record exists.
                if (checked) {
                    if (data == null) {
                        if (isNull || !setTradePass) {
                            //没有设置交易密码提示：请设置交易密码
                            showSetTradePwdDialog(mWindowController, true);
                        } else {
                            //打开手势设置
                            showOpenLockDialog();
                        }
                    } else {
                        //如果设置过；需要打开lock_state
                        data.setOpen(true);
                        // The saved open flag is what refreshChangeLockVisibility reads next, so
                        // saving must come first for the change entry to appear.
                        LockDaoHelper.getInstance().saveLockData(data);
                        refreshChangeLockVisibility();
                    }
                } else {
                    //关闭手势密码
                    if (data == null) {
                        //状态都不符合
                    } else {
                        //如果开着
                        showCloseLockDialog(lockPasswordSwitch);
                    }
                }
            }
        };

        lockFingerprintSwitch.switchChangeListener = new SwitchButton.OnSwitchChangeListener() {
            @Override
            public void onSwitch(boolean checked, View view) {
                // The fingerprint toggle takes effect immediately with no confirmation dialog; the
                // toast text is picked by the new checked state.
                LockManager.getInstance().setLockEnabled(checked);
                String text = checked ? "\u5df2\u5f00\u542f\u6307\u7eb9\u89e3\u9501" : "\u5df2\u53d6\u6d88\u6307\u7eb9\u89e3\u9501";
                Toast.makeText(getHostActivity(), text, Toast.LENGTH_SHORT).show();
            }
        };
        changeLockPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_type", 3);
                RouteManager.getInstance().openPage(mWindowController, 32, bundle);
            }
        });

        // Runs after both listeners are attached and sets the final switch positions and
        // change-entry visibility from the stored record and LockManager.
        refreshLockStates();
    }

    /**
     * The dialog uses the base activity from ActivityHandler rather than the host activity;
     * uncheckOnCancel lets the cancel button roll back the lock switch the user just turned on.
     */
    void showSetTradePwdDialog(final WindowController controller, final boolean uncheckOnCancel) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity());

        builder.setMessage("\u60a8\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801\uff0c\u8bf7\u5148\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (uncheckOnCancel) {
                    // Rolls the switch back because no lock is created without a trade password;
                    // with no record the listener's unchecked branch does nothing.
                    lockPasswordSwitch.setChecked(false);
                }
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openSetTradePwdPage(controller);
            }
        });

        builder.create().show();
    }

    /**
     * Silently does nothing when the controller or the registered trade service is null; the
     * bundle it passes is always empty.
     */
    private void openSetTradePwdPage(WindowController controller) {
        Bundle bundle = new Bundle();
        if (controller != null) {
            ITradeService service = ServiceRegistry.getInstance().getTradeService();
            if (service != null) {
                service.showSetTradePwdPage(controller, bundle, false);
            }
        }
    }

    /**
     * Matches only exact values in milliseconds: 900000 gives the 15-minute label, 3600000 the
     * 60-minute one, 10800000 the 180-minute one, 5000 a fixed 5-second label; anything else
     * yields an empty string. time must not be null.
     */
    private String formatOnlineTime(Long time) {
        if (time.equals(15 * 60 * 1000L)) {
            return ResourceUtil.getString(R.string.user_account_online_15_min);
        } else if (time.equals(60 * 60 * 1000L)) {
            return ResourceUtil.getString(R.string.user_account_online_60_min);
        } else if (time.equals(180 * 60 * 1000L)) {
            return ResourceUtil.getString(R.string.user_account_online_180_min);
        } else if (time.equals(5 * 1000L)) {
            return "5\u79d2(\u6d4b\u8bd5)";
        } else {
            return "";
        }
    }

    /**
     * The dialog has a single button and cannot be cancelled, so the user always goes on to the
     * gesture page after turning the switch on.
     */
    private void showOpenLockDialog() {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(getHostActivity());

        builder.setMessage(ResourceUtil.getString(R.string.msg_open_lock));
        builder.setPositiveButton(ResourceUtil.getString(R.string.i_do_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PasswordPageForLock passwordPageForLock = new PasswordPageForLock(mWindowController, null);
                passwordPageForLock.setGestureMode(false);
                passwordPageForLock.setGestureMode(true);
                passwordPageForLock.setPageResultListener(new ResultListener() {
                    @Override
                    public void onResult(Bundle result) {
                        if (result != null) {
                            // Any non-zero result turns the switch back off; a null result, or a
                            // bundle without the key (getInt gives 0), leaves it on.
                            if (result.getInt("result") != 0) {
                                lockPasswordSwitch.setChecked(false);
                            }
                        }
                    }
                });
                mWindowController.showNext(passwordPageForLock);
            }
        });

        builder.setCancelable(false);
        builder.show();
    }


    /**
     * The parameter shadows the field of the same name; the only caller passes that field.
     */
    private void showCloseLockDialog(final SwitchButton lockPasswordSwitch) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(getHostActivity());

        builder.setMessage(ResourceUtil.getString(R.string.msg_close_lock));
        builder.setPositiveButton(ResourceUtil.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deleting first means the refresh below finds no record and hides the change
                // entry.
                deleteLockData();
                dialog.dismiss();
                refreshChangeLockVisibility();
            }
        });

        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The user had just unchecked the switch, so cancelling puts it back on while the
                // lock record stays unchanged.
                lockPasswordSwitch.setChecked(true);
                dialog.dismiss();
            }
        });

        // Not cancelable, so back or outside taps cannot leave the switch off while the record
        // still exists.
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Returns on null data; the trade password entry is hidden unless the user has opened trading,
     * and the login password label reflects getSetPwd.
     */
    void updateAccountViews(final AccountAndCards data) {
        if (data == null) {
            return;
        }
        if (!data.user.getOpenTrade()) {
            this.tradePswContainer.setVisibility(View.GONE);
        } else {
            this.tradePswContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_data", data);
                    RouteManager.getInstance().openPage(mWindowController, 128, bundle);
                }
            });
        }

        if (data.user.getSetPwd()) {
            this.loginPswText.setText("\u5df2\u8bbe\u7f6e");
        } else {
            this.loginPswText.setText("\u672a\u8bbe\u7f6e");
        }
        this.loginPswContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Reads the field at click time instead of the data parameter, so a later fetch's
                // user is the one edited.
                bundle.putParcelable("key_account", accountAndCards.user);
                RouteManager.getInstance().openPageWithCallback(mWindowController, 21, bundle, new ResultListener() {
                    @Override
                    public void onResult(Bundle result) {
                        // The default of 1 means a missing code counts as failure; only an
                        // explicit 0 marks the password as set and relabels the entry.
                        if (result != null && result.getInt("result_code", 1) == 0) {
                            accountAndCards.user.setSetPwd(true);
                            loginPswText.setText(ResourceUtil.getString(R.string.reset_pwd));
                        }
                    }
                });

            }
        });
    }

    /**
     * Removes the current uid's lock record; the toast uses the application context.
     */
    private void deleteLockData() {
        LockDaoHelper.getInstance().deleteLock(LoginManager.getInstance().getUid());
        Toast.makeText(getHostActivity().getApplicationContext(), ResourceUtil.getString(R.string.close_succ), Toast.LENGTH_SHORT).show();
    }


    /**
     * The change entry is shown only when a record exists and is open, for example a record saved
     * with open false keeps it hidden.
     */
    void refreshChangeLockVisibility() {
        LockData data = LockDaoHelper.getInstance().getLockData(LoginManager.getInstance().getUid());
        if (data == null) {
            changeLockPassword.setVisibility(View.GONE);
        } else {
            if (data.getOpen()) {
                changeLockPassword.setVisibility(View.VISIBLE);
            } else {
                changeLockPassword.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same visibility rule as refreshChangeLockVisibility, plus both switches are set without
     * animation from the record's open flag (off when there is none) and from LockManager's
     * fingerprint state.
     */
    void refreshLockStates() {
        LockData data = LockDaoHelper.getInstance().getLockData(LoginManager.getInstance().getUid());
        if (data == null) {
            changeLockPassword.setVisibility(View.GONE);
            lockPasswordSwitch.setCheckedWithoutAni(false);
        } else {
            if (data.getOpen()) {
                changeLockPassword.setVisibility(View.VISIBLE);
            } else {
                changeLockPassword.setVisibility(View.GONE);
            }

            lockPasswordSwitch.setCheckedWithoutAni(data.getOpen());
        }
        lockFingerprintSwitch.setCheckedWithoutAni(LockManager.getInstance().isFingerprintLockOn());
    }


    /*** ------------------------密码设置分割线----------------------***/

    private void bindBankCards(final AccountAndCards data) {
        View bankContainer = rootView.findViewById(R.id.bind_bank);
        TextView bankNoView = (TextView) rootView.findViewById(R.id.bank_no);

        // Cards are only counted for a user who has opened trading; otherwise the row reads as
        // unbound and starts the account-opening check.
        if (data != null && data.user != null && data.user.getOpenTrade()) {
            // A missing bank card list counts as zero cards.
            bankNoView.setText((data.bankcards == null ? 0 : data.bankcards.size()) + "\u5f20");

            bankContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a config cached after binding, including by an
                    // earlier click, skips the network call.
                    final UserConfigRsp config = UserSettings.getInstance().getUserConfig();
                    if (config == null) {
                        HttpSubscriber subscriber = new HttpSubscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onNext(Object s) {
                                handleUserConfig((UserConfigRsp) s);
                            }

                            public void handleUserConfig(UserConfigRsp userConfig) {
                                // Caching here lets the next click take the direct branch; the
                                // event and navigation match that branch exactly.
                                UserSettings.getInstance().setUserConfig(userConfig);
                                EventManager.getInstance().report(new DJEvent(10520, 1));
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("key_data", userConfig.if_allow_multi_card);
                                RouteManager.getInstance().openPage(mWindowController, 30, bundle);
                            }

                            @Override
                            public void onRspError(int errorCode, String message) {
                                // Errors only go to the base handler; no page is opened, so the
                                // tap has no further effect.
                                super.onRspError(errorCode, message);
                            }

                            @Override
                            public void onHttpError(VolleyError error) {
                                super.onHttpError(error);
                            }
                        };

                        // Registered on the controller's last page rather than on this page as
                        // loadAccountAndCards does.
                        mWindowController.getLastPage().addSubscription(subscriber);

                        FundHttpManager.getInstance().getPortfolioApi().fetchUserConfig(subscriber);
                    } else {
                        EventManager.getInstance().report(new DJEvent(10520, 1));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("key_data", config.if_allow_multi_card);
                        RouteManager.getInstance().openPage(mWindowController, 30, bundle);
                    }
                }
            });
        } else {
            bankNoView.setText("\u672a\u7ed1\u5361");
            bankContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PeStoreManager.getInstance().checkTradeAccountOpen(mWindowController, null);
                }
            });
        }
    }

    /**
     * Replaces the stored data, then redraws every section that depends on it, including bank
     * cards and password entries.
     */
    private void updateAccountInfo(AccountAndCards data) {
        if (data == null) {
            return;
        }
        this.accountAndCards = data;
        // A null or empty card list hides the identity row and the phone arrow and disables phone
        // editing; with cards, masked name and ID are shown and editing is enabled.
        if (data.bankcards == null || data.bankcards.size() == 0) {
            idcardContainer.setVisibility(View.GONE);
            phoneNextIcon.setVisibility(View.GONE);
            phoneNoContainer.setEnabled(false);
        } else {
            idcardContainer.setVisibility(View.VISIBLE);
            nameText.setText(data.user.getMask_realname());
            idcardText.setText(data.user.getMask_idcard());
            phoneNextIcon.setVisibility(View.VISIBLE);
            phoneNoContainer.setEnabled(true);

        }

        if (data != null && data.user != null) {
            // The masked phone is shown whenever a user is present, whatever the card count.
            phoneText.setText(data.user.getMask_telephone());
        }

        bindBankCards(data);
        updateAccountViews(data);
    }

    /**
     * Each successful response goes straight into updateAccountInfo, which redraws the page; the
     * subscription is tied to this page.
     */
    private void loadAccountAndCards() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object accountAndCards) {
                handleAccountAndCards((AccountAndCards) accountAndCards);
            }

            public void handleAccountAndCards(AccountAndCards response) {
                updateAccountInfo(response);
            }
        };
        addSubscription(subscriber);

        FundHttpManager.getInstance().getSearchApi().getAccountAndCards(subscriber);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("\u57fa\u91d1\u4ea4\u6613\u8d26\u6237");
    }

    @Override
    public void visible() {
        super.visible();
        loadAccountAndCards();
        refreshLockStates();

        LockManager.getInstance().checkLock(new LockManager.LockCallback() {
            @Override
            public void onResult(int status) {
                if (status == 0) {
                    Logger.log("lock_lg", "set need check : false");
                    LockManager.getInstance().setNeedCheckLock(false);
                } else if (status == 1) {
                    mWindowController.returnToMainPageWithoutVerify(TradeAccountSettingPage.this);
                }
            }
        });
    }

    @Override
    public int getPageID() {
        return 4;
    }
}
