/*
 * Runs the payment-settings page: it shows whether the account has a trade password, sends the
 * user to set or change it, and drives a fingerprint switch that always mirrors the UserSettings
 * isTencentSort flag. The constructor takes an AccountAndCards from the bundle key "key_data",
 * inflates and binds the views, then syncs the switch and the account rows. Each time the page
 * becomes visible it reloads the account from the server and redraws the rows from the result.
 * Turning the switch on starts Soter authentication through SoterAuthHelper, shown in a
 * FingerDialog held in the fingerDialog field. Error codes go to handleFingerprintResult, and
 * every path that ends the attempt calls refreshSwitchState so the switch matches the stored flag
 * again.
 */
package com.sollenex.fund.account.password;

import com.sollenex.fund.account.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.logging.core.Logger;
import com.tencent.soter.wrapper.SoterWrapperApi;
import com.tencent.soter.wrapper.wrap_fingerprint.SoterFingerprintCanceller;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.soter.SoterAuthHelper;
import com.sollenex.fund.commonlib.model.AccountAndCards;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.dialog.FingerDialog;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.SwitchButton;

/**
 * Registers the page under route "/setting/pwd" with page id 128, the same id getPageID returns.
 */
@DJRouteNode(pageId = 128, path = "/setting/pwd", desc = "设置交易密码页")
public class TradePasswordPage extends FunctionPage {
    /**
     * Comes from the constructor bundle and is replaced by each loadAccountInfo response; the
     * switch listener and showSetPasswordDialog read whichever value is current.
     */
    AccountAndCards accountAndCards;

    protected ImageView icon;
    protected TextView statusText;
    protected RelativeLayout statusContainer;

    protected TextView explainText;

    protected SwitchButton fingerSwitch;
    protected LinearLayout soterContainer;

    View rootView;
    /**
     * Holds the fingerprint dialog while an authentication runs; dismissFingerDialog resets it to
     * null so the next attempt builds a new one.
     */
    FingerDialog fingerDialog;

    @Override
    public int getPageID() {
        return 128;
    }

    /**
     * The order matters: initSwitch inflates rootView and binds every view field, which
     * refreshSwitchState and updateAccountView then use.
     */
    public TradePasswordPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        this.accountAndCards = data.getParcelable("key_data");
        initSwitch();
        refreshSwitchState();
        updateAccountView(accountAndCards);
    }
    void initSwitch() {
        rootView = ViewInflater.inflate(R.layout.trade_password_setting, null);
        bindViews(rootView);
        this.fingerSwitch.switchChangeListener = new SwitchButton.OnSwitchChangeListener() {
            @Override
            public void onSwitch(boolean isChecked, View v) {
                // Without a trade password the switch cannot be turned on; the flag is unchanged,
                // so refreshing 100 ms later turns the switch back off.
                if(isChecked && !accountAndCards.user.getSetTradePwd()) {
                    Toast.makeText(mWindowController.getHostActivity(), "请先设置交易密码后再开启指纹支付", Toast.LENGTH_LONG).show();
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshSwitchState();
                        }
                    }, 100);
                    return;
                }
                // Runs only when switching on while the flag is false; the canceller and SoterData
                // are shared by the dialog listeners and the error callback of this one attempt.
                if (isChecked && !UserSettings.getInstance().isTencentSort()) {
                    EventManager.getInstance().report(new DJEvent(10521, 2));
                    final SoterFingerprintCanceller canceller = new SoterFingerprintCanceller();
                    final SoterData data = new SoterData();
                    SoterAuthHelper.authenticate(data, mWindowController, new SoterAuthHelper.FingerprintStateListener() {
                        @Override
                        public void onStart() {
                            showFingerprintDialog(canceller);
                        }

                        @Override
                        public void onSucceed() {
                            dismissFingerDialog();
                        }
                    }, canceller, new SoterAuthHelper.AuthCallback() {
                        @Override
                        public void onError(int errCode) {
                            handleFingerprintResult(errCode, data);
                        }

                        @Override
                        public void onSuccess(String resultJson, String encryptedResultCode) {
                        }
                    });

                } else if (!isChecked && UserSettings.getInstance().isTencentSort()) {
                    confirmCloseFingerprint();
                }
            }
        };
    }

    /**
     * Cancel only restores the switch to the stored flag, while confirm clears the flag first, so
     * the switch ends up off.
     */
    void confirmCloseFingerprint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mWindowController.getHostActivity());
        builder.setMessage("确定要关闭指纹支付吗?");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                refreshSwitchState();
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserSettings.getInstance().setTencentSort(false);
                refreshSwitchState();
            }
        });
        builder.show();
    }

    /**
     * Code 1 only dismisses the dialog, whose dismiss listener cancels authentication and
     * refreshes the switch. Codes 0, 3, 4, 5, 6 and 7 also clear the flag, set the try count to 3
     * and refresh; all but 7 show a message. Any other code counts as one failed try.
     */
    void handleFingerprintResult(int errCode, SoterData data) {
        if (errCode == 1) {
            dismissFingerDialog();
        } else if (errCode == 0) {
            dismissFingerDialog();
            UserSettings.getInstance().setTencentSort(false);
            data.setTryFingerTimes(3);
            showMessageDialog("指纹验证失败，请使用系统指纹进行验证。");
            refreshSwitchState();
        } else if (errCode == 3) {
            dismissFingerDialog();
            UserSettings.getInstance().setTencentSort(false);
            data.setTryFingerTimes(3);
            showMessageDialog("系统指纹识别异常，暂无法开启指纹支付。");
            refreshSwitchState();
        } else if (errCode == 7) {
            dismissFingerDialog();
            UserSettings.getInstance().setTencentSort(false);
            data.setTryFingerTimes(3);
            refreshSwitchState();
        } else if (errCode == 4) {
            dismissFingerDialog();
            UserSettings.getInstance().setTencentSort(false);
            data.setTryFingerTimes(3);
            showMessageDialog("您尚未设置指纹信息，请在手机系统中添加后再开启。");
            refreshSwitchState();
        } else if (errCode == 5) {
            dismissFingerDialog();
            UserSettings.getInstance().setTencentSort(false);
            data.setTryFingerTimes(3);
            showMessageDialog("系统指纹已变更，指纹支付暂时锁定，支付成功将重新启用。");
            refreshSwitchState();
        } else if (errCode == 6) {
            dismissFingerDialog();
            UserSettings.getInstance().setTencentSort(false);
            data.setTryFingerTimes(3);
            showMessageDialog("系统指纹识别异常，暂无法开启指纹支付。");
            refreshSwitchState();
        } else {
            // After the failure is counted, reaching the maximum ends the attempt with a message.
            // Otherwise, if tries remain, the dialog stays open with an orange retry hint. This
            // branch leaves the flag as it is.
            data.increaseFingerFailedTimes();
            if (data.hasTryMaxTimes()) {
                dismissFingerDialog();
                showMessageDialog("指纹验证失败，请使用系统指纹进行验证。");
                refreshSwitchState();
            } else if (data.hasTryTimes()) {
                fingerDialog.setExplain("指纹验证失败，请重试", ResourceUtil.getColor(R.color.orange));
            }
        }
    }


    /**
     * A single button closes the message, and nothing else happens on tap.
     */
    void showMessageDialog(String content) {
        AlertDialog.Builder b = new AlertDialog.Builder(mWindowController.getHostActivity());
        b.setMessage(content);
        b.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.show();
    }

    /**
     * Dismissing a showing dialog fires its dismiss listener, which cancels authentication and
     * refreshes the switch. Calling this again with no dialog is harmless because the field is
     * checked for null.
     */
    void dismissFingerDialog() {
        if (fingerDialog != null && fingerDialog.isShowing()) {
            fingerDialog.dismiss();
        }
        fingerDialog = null;
    }

    /**
     * Reuses the current dialog if one exists and replaces its listeners, so they always point to
     * this attempt's canceller.
     */
    void showFingerprintDialog(final SoterFingerprintCanceller fingerprintCanceller) {
        if (fingerDialog == null) {
            fingerDialog = new FingerDialog(getHostActivity());
        }
        // Cancel and dismiss do the same thing, so the switch matches the flag however the dialog
        // closes.
        fingerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.log("dismiss");
                if (fingerprintCanceller != null) {
                    fingerprintCanceller.asyncCancelFingerprintAuthentication();
                }
                refreshSwitchState();
            }
        });
        fingerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.log("dismiss");
                if (fingerprintCanceller != null) {
                    fingerprintCanceller.asyncCancelFingerprintAuthentication();
                }
                refreshSwitchState();
            }
        });
        fingerDialog.setExplain("请验证指纹开通指纹支付", ResourceUtil.getColor(R.color.dj_text_level2_color));
        // A new dialog is shown and resized to finger_dialog_width, while one already showing
        // keeps its size and only gets the new explain text.
        if (!fingerDialog.isShowing()) {
            fingerDialog.show();
            //移动端的适配
            Window window = fingerDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ResourceUtil.getDimensionPixelSize(R.dimen.finger_dialog_width);
            window.setAttributes(attributes);
        }
    }
    /**
     * Runs from the constructor and after every account reload; each call replaces the status-row
     * click listener, so the latest account decides what a tap does.
     */
    void updateAccountView(AccountAndCards ac) {
        if (ac.user.getSetTradePwd()) {
            statusText.setText("已设置");
            // With a password set, a tap opens page 24, and its result listener ignores both
            // results.
            statusContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExFunctionPage.OnPageResultListener resultListener = new ExFunctionPage.OnPageResultListener() {
                        @Override
                        public void onResult(int resultCode, Bundle data) {

                        }

                        @Override
                        public void onResult(Bundle data) {

                        }
                    };
                    RouteManager.getInstance().openPageWithCallback(mWindowController, 24, null, resultListener);
                }
            });
        } else {
            statusText.setText("未设置");
            // Without a password, a tap goes to the bank-card check in showSetPasswordDialog.
            statusContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSetPasswordDialog();
                }
            });
        }
        /*** Tencent Soter***/
        if (!SoterWrapperApi.isSupportSoter() || AppConfig.getInstance().isFingerprintBlocked()) {
            soterContainer.setVisibility(View.GONE);
            UserSettings.getInstance().setTencentSort(false);
        }
        String explainStr = ResourceUtil.getString(R.string.soter_explain);
        String agreement = ResourceUtil.getString(R.string.soter_agreement);
        SpannableString sp = new SpannableString(explainStr);
        // Draws the agreement words in the support color without an underline, and a tap opens the
        // agreement article.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://fundapp.example/article/415.html");
            }
        };
        // The span covers the first place the agreement text appears in the explain text. For
        // example, a 4-character agreement at index 10 gives the span 10 to 14. If the agreement
        // text is missing, indexOf returns -1 and setSpan throws.
        sp.setSpan(clickableSpan, explainStr.indexOf(agreement), explainStr.indexOf(agreement) + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        explainText.setMovementMethod(LinkMovementMethod.getInstance());
        explainText.setText(sp);
        /*** End Tencent Soter***/
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("支付设置");
    }

    /**
     * Sets the switch from the stored flag and shows the explain text only while the flag is
     * false.
     */
    void refreshSwitchState() {
        fingerSwitch.setChecked(UserSettings.getInstance().isTencentSort());
        if (UserSettings.getInstance().isTencentSort()) {
            explainText.setVisibility(View.GONE);
        } else {
            explainText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The bank card list decides the action: with one or more cards, confirm opens page 26; when
     * it is null or empty, confirm asks PeStoreManager to check whether the trade account is open.
     */
    private void showSetPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        if (accountAndCards.bankcards != null && accountAndCards.bankcards.size() > 0) {
            builder.setMessage(ResourceUtil.getString(R.string.user_account_has_not_trade_pwd));
            builder.setPositiveButton(ResourceUtil.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Builds the Order that page 26 reads from "key_order": code "open_account",
                    // both risk values 1 and account type 2.
                    Order order = new Order();
                    order.fd_code = "open_account";
                    order.orderRisk = 1;
                    order.userRisk = 1;
                    order.accountType = 2;
                    Bundle b = new Bundle();
                    b.putParcelable("key_order", order);
                    RouteManager.getInstance().openPage(mWindowController, 26, b);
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
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void loadAccountInfo() {
        // The subscriber is added to the page's subscriptions before the request is sent with it.
        HttpSubscriber subscription = new HttpSubscriber() {
            @Override
            public void onNext(Object result) {
                // The result is cast to AccountAndCards; any other type would throw
                // ClassCastException here.
                applyAccountAndCards((AccountAndCards) result);
            }

            // Replaces the page's account before redrawing, so later switch toggles and the
            // set-password dialog see the fresh data.
            public void applyAccountAndCards(AccountAndCards accountAndCards) {
                TradePasswordPage.this.accountAndCards = accountAndCards;
                TradePasswordPage.this.updateAccountView(accountAndCards);
            }
        };
        addSubscription(subscription);
        FundHttpManager.getInstance().getSearchApi().getAccountAndCards(subscription);
    }


    @Override
    public void visible() {
        super.visible();
        refreshSwitchState();
        loadAccountInfo();
    }

    @Override
    public View getView() {
        // Returns the view inflated once in initSwitch; it is not rebuilt on later calls.
        return rootView;
    }

    private void bindViews(View root) {
        icon = (ImageView) root.findViewById(R.id.trade_psw_icon);
        statusText = (TextView) root.findViewById(R.id.trade_psw_text);
        statusContainer = (RelativeLayout) root.findViewById(R.id.trade_psw_container);
        explainText = (TextView) root.findViewById(R.id.explain);
        fingerSwitch = (SwitchButton) root.findViewById(R.id.open);
        soterContainer = (LinearLayout) root.findViewById(R.id.soter_container);
    }

    @Override
    public void onRemoved() {

    }
}
