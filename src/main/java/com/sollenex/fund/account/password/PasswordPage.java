/*
 * Shows the account password settings: trade password, login password and the app-lock switches.
 * The constructor takes the account from the "key_account" bundle entry, inflates the layout, sets
 * up the lock switches and binds the account labels, in that order, because the later steps use
 * the views the first one finds. Lock state is stored per user id through LockDaoHelper and is
 * read again on every switch change and every refresh instead of being cached. Each time the page
 * resumes or becomes visible, it fetches the account again from the server and passes the result
 * back through bindAccount.
 */
package com.sollenex.fund.account.password;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.db.lock.LockDaoHelper;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.lock.lock.FingerprintHelper;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.AccountAndCards;
import com.sollenex.fund.commonlib.model.LockData;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.SwitchButton;

/**
 * Registers the page under the route path /setting/password with id 5, the same id that getPageID
 * returns.
 */
@DJRouteNode(
        pageId = 5,
        path = "/setting/password",
        desc = "设置-设置密码页")
public class PasswordPage extends FunctionPage {
    //    region view
    private View rootView;
    /**
     * View references are filled in by initView and then used by setupListeners, refreshLockState
     * and bindAccount.
     */
    View tradePswContainer;
    TextView tradePswText;
    View loginPswContainer;
    TextView loginPswText;
    View changeLockPassword;
    SwitchButton lockPasswordSwitch;
    View fingerprintContainer;
    SwitchButton fingerprintSwitch;
    //    endregion


    AccountAndCards account;


    private FingerprintHelper fingerprintHelper;


    /**
     * If the bundle is null or has no "key_account" entry, account stays null, bindAccount returns
     * early, and the labels keep their layout defaults until loadAccount delivers data.
     */
    public PasswordPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        if (bundle != null) {
            account = bundle.getParcelable("key_account");
        }

        fingerprintHelper = new FingerprintHelper(getHostActivity());

        initView();
        setupListeners();
        bindAccount(account);
    }

    private void initView() {
        // The view is inflated with no parent and is not attached here; the window gets it later
        // through getView.
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.user_password, null, false);

        tradePswContainer = rootView.findViewById(R.id.trade_psw_container);
        tradePswText = rootView.findViewById(R.id.trade_psw_text);
        loginPswContainer = rootView.findViewById(R.id.login_psw_container);
        loginPswText = rootView.findViewById(R.id.login_psw_text);
        lockPasswordSwitch = rootView.findViewById(R.id.lock_password);
        changeLockPassword = rootView.findViewById(R.id.change_lock_password);
        fingerprintContainer = rootView.findViewById(R.id.vg_fingerprint);
        fingerprintSwitch = rootView.findViewById(R.id.lock_fingerprint);

        // The fingerprint row is hidden from the start, but setupListeners and refreshLockState
        // still keep its switch in step with LockManager.
        fingerprintContainer.setVisibility(View.GONE);
    }

    /**
     * Reads the current user's lock record, shows it on the switches, and then installs the
     * handlers. It runs from the constructor and again from visible, so each time the page is
     * shown the handlers are rebuilt against fresh storage.
     */
    private void setupListeners() {
        LockData lockData = LockDaoHelper.getInstance().getLockData(LoginManager.getInstance().getUid());
        // Handlers are cleared before the stored state is applied and attached again afterwards,
        // so the state is restored while no handler is attached.
        lockPasswordSwitch.switchChangeListener = null;
        fingerprintSwitch.switchChangeListener = null;
        if (lockData == null) {
            changeLockPassword.setVisibility(View.GONE);
            lockPasswordSwitch.setCheckedWithoutAni(false);
        } else {
            // Here the change row is shown whenever a record exists. The refreshLockState call at
            // the end narrows this so the row only shows while the record is open.
            changeLockPassword.setVisibility(View.VISIBLE);
            lockPasswordSwitch.setCheckedWithoutAni(lockData.getOpen());
        }

        fingerprintSwitch.setCheckedWithoutAni(LockManager.getInstance().isFingerprintLockOn());
        lockPasswordSwitch.switchChangeListener = new SwitchButton.OnSwitchChangeListener() {
            @Override
            public void onSwitch(boolean isChecked, View v) {
                // The record is read again at toggle time, not taken from the setup-time copy, so
                // it reflects anything saved in the meantime. With no record, page 32 opens with
                // key_type 1 whatever isChecked is.
                LockData lockData = LockDaoHelper.getInstance().getLockData(LoginManager.getInstance().getUid());
                if (lockData == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_type", 1);
                    RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(32), bundle);
                } else {
                    // Switching off removes the user's record entirely, so the next toggle goes
                    // down the no-record branch.
                    if (!isChecked) {
                        deleteLock();
                    } else {
                        lockData.setOpen(!lockData.getOpen());
                        LockDaoHelper.getInstance().saveLockData(lockData);
                    }
                }
                // Resets the switches from storage. For example, when no record exists and page 32
                // has just been opened, the switch goes back to off until a record is saved.
                refreshLockState();
            }
        };

        fingerprintSwitch.switchChangeListener = new SwitchButton.OnSwitchChangeListener() {
            @Override
            public void onSwitch(boolean isChecked, View v) {
                // The fingerprint switch writes its state straight to LockManager; nothing is
                // stored through LockDaoHelper.
                LockManager.getInstance().setLockEnabled(isChecked);
            }
        };

        changeLockPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // key_type 3 opens page 32 for changing the lock password, while the lock switch
                // uses key_type 1.
                bundle.putInt("key_type", 3);
                RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(32), bundle);
            }
        });

        refreshLockState();
    }

    private void deleteLock() {
        LockDaoHelper.getInstance().deleteLock(LoginManager.getInstance().getUid());
    }

    /**
     * Brings the views in line with storage. With no record, the change row is hidden and the
     * switch is off. With a record, the row shows only while the record is open, and the switch
     * mirrors that open flag.
     */
    void refreshLockState() {
        LockData lockData = LockDaoHelper.getInstance().getLockData(LoginManager.getInstance().getUid());
        if (lockData == null) {
            changeLockPassword.setVisibility(View.GONE);
            lockPasswordSwitch.setCheckedWithoutAni(false);
        } else {
            if (lockData.getOpen()) {
                changeLockPassword.setVisibility(View.VISIBLE);
            } else {
                changeLockPassword.setVisibility(View.GONE);
            }
            lockPasswordSwitch.setCheckedWithoutAni(lockData.getOpen());
        }

        fingerprintSwitch.setCheckedWithoutAni(LockManager.getInstance().isFingerprintLockOn());
    }

    /**
     * Sets new click listeners on every call, replacing the old ones, so repeated calls from
     * loadAccount do not stack handlers. account.user is dereferenced without a check.
     */
    void bindAccount(AccountAndCards account) {
        if (account == null)
            return;
        // When a trade password is already set, the row offers to change it and opens page 24;
        // otherwise a click explains what has to happen first.
        if (account.user.getSetTradePwd() == true) {
            tradePswText.setText(R.string.user_account_changePwd);
            tradePswContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultListener callback = new ResultListener() {
                        @Override
                        public void onResult(Bundle result) {
                            if (result != null) {
                                result.getInt("result_code", 1);
                            }
                        }
                    };
                    //交易密码更改
                    RouteManager.getInstance().openPageWithCallback(mWindowController, Integer.valueOf(24), null, callback);
                }
            });
        } else {
            //设置交易密码
            tradePswText.setText(R.string.user_account_set_pwd);
            tradePswContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSetTradePwdDialog();
                }
            });
        }

        //登录密码
        if (account.user.getSetPwd() == true) {
            loginPswText.setText(ResourceUtil.getString(R.string.reset_pwd));
        } else {
            loginPswText.setText(ResourceUtil.getString(R.string.set_pwd));
        }
        // The handler reads PasswordPage.this.account when clicked rather than the parameter, so
        // it passes the most recently loaded user.
        loginPswContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_account", PasswordPage.this.account.user);
                ResultListener resultListener = new ResultListener() {
                    @Override
                    public void onResult(Bundle result) {
                        // Only result_code 0 counts as success; a missing key defaults to 1. On
                        // success the label and the local flag are updated without fetching from
                        // the server again.
                        if (result != null && result.getInt("result_code", 1) == 0) {
                            //登录密码重置成功，更改edit文案
                            PasswordPage.this.account.user.setSetPwd(true);
                            loginPswText.setText(ResourceUtil.getString(R.string.reset_pwd));
                        }
                    }
                };
                RouteManager.getInstance().openPageWithCallback(mWindowController, Integer.valueOf(21),
                        bundle, resultListener);
            }
        });
    }


    /**
     * The message and the confirm action depend on bank cards. If the account has at least one
     * card, confirm only closes the dialog. If bankcards is null or empty, confirm calls
     * checkTradeAccountOpen.
     */
    private void showSetTradePwdDialog() {
        Context context = getHostActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (account.bankcards != null && account.bankcards.size() > 0) {
            builder.setMessage(ResourceUtil.getString(R.string.user_account_has_not_trade_pwd));
            builder.setPositiveButton(ResourceUtil.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            builder.setMessage(ResourceUtil.getString(R.string.user_account_has_not_bind_bank_card));
            builder.setPositiveButton(ResourceUtil.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PeStoreManager.getInstance().checkTradeAccountOpen(mWindowController, null);
                }
            });
        }
        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The subscriber is registered with the page through addSubscription before the request is
     * issued. A successful response replaces the account field and rebinds the rows.
     */
    public void loadAccount() {
        HttpSubscriber accountSubscriber = new HttpSubscriber<AccountAndCards>() {

            @Override
            public void onNext(AccountAndCards accountAndCards) {
                applyAccount(accountAndCards);
            }

            public void applyAccount(AccountAndCards account) {
                PasswordPage.this.account = account;
                bindAccount(account);
            }
        };
        addSubscription(accountSubscriber);
        FundHttpManager.getInstance().getSearchApi().getAccountAndCards(accountSubscriber);
    }

    /**
     * Both resume and visible call loadAccount, so each can send its own request.
     */
    @Override
    public void hostActivityOnResume(Activity activity) {
        super.hostActivityOnResume(activity);
        loadAccount();
    }

    @Override
    public void visible() {
        super.visible();
        loadAccount();
        setupListeners();
    }


    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.user_account_pwd));
    }

    @Override
    public int getPageID() {
        return 5;
    }
}
