/*
 * Drives an account-and-security settings screen for a trading account: it shows the bound phone,
 * email, account id, community profile and identity-check state, and it lets the user switch each
 * security feature on or off or open its flow. onCreate closes the host activity when there is no
 * session, and otherwise listens for bind-change broadcasts that re-render the profile.
 * onViewCreated looks up the views, attaches click handlers and sets the first row states.
 * onResume refreshes the fingerprint switch and starts four independent network loads, each
 * rendering its own rows. The fetched AccountSettings is kept in a field and read by the password
 * and device-lock handlers.
 */
package com.sollenex.xueying.trade.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.message.MessageBus;
import com.rensara.framework.router.DefaultUrlOpener;
import com.tencent.soter.core.fingerprint.FingerprintManagerCompat;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.commonui.widget.SwitchView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.business.community.CommunityUserApi;
import com.sollenex.android.community.model.User;
import com.sollenex.gear.common.AuthModels;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.classes.BaseFragment;
import com.sollenex.xueying.trade.AssetLockSettingActivity;
import com.sollenex.xueying.trade.DeviceLockActivity;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.OrderViewActionListener;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.TradeAuthHelper;
import com.sollenex.xueying.trade.TradeNavigator;
import com.sollenex.xueying.trade.account.AccountBindActivity;
import com.sollenex.xueying.trade.account.AccountBindModifyActivity;
import com.sollenex.xueying.trade.account.AccountLoginActivity;
import com.sollenex.xueying.trade.account.AccountManageActivity;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.AccountUnBindActivity;
import com.sollenex.xueying.trade.account.UpdatePasswordActivity;
import com.sollenex.xueying.trade.account.UpdateTradePasswordActivity;
import com.sollenex.xueying.trade.account.api.AccountApi;
import com.sollenex.xueying.trade.account.model.AccountSettings;
import com.sollenex.xueying.trade.account.model.AccountStatus;
import com.sollenex.xueying.trade.account.model.Email;
import com.sollenex.xueying.trade.account.model.IdentityCheckInfo;
import com.sollenex.xueying.trade.account.model.OpenStatus;
import com.sollenex.xueying.trade.account.model.Profile;
import com.sollenex.xueying.trade.account.model.XueqiuAuth;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.base.TradeStateProvider;
import com.sollenex.xueying.trade.dispatch.TradeService;
import com.sollenex.xueying.trade.patternlock.PatternLockHelper;
import com.sollenex.xueying.trade.soter.FingerprintAuthHelper;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;
import com.sollenex.xueying.trade.token.TokenActivity;

import rx.android.content.ContentObservable;
import rx.functions.Action1;

public class AccountSecuritySettingsFragment extends BaseFragment {

    /**
     * Dialog for the fingerprint-enable flow; onPause dismisses it and sets this to null, so every
     * callback null-checks it before dismissing.
     */
    private FingerprintDialog fingerprintDialog = null;
    /**
     * Set just before the system settings screen opens, so the next refreshFingerprintSwitch skips
     * the "fingerprint data changed" toast once; that method then resets it to false.
     */
    private Boolean navigatedToSettings = false;
    /**
     * Last settings response from loadAccountSettings; it stays null until the first response, and
     * the password and device-lock handlers take their "not enabled" branch or pass null until
     * then.
     */
    private AccountSettings accountSettings = null;
    /**
     * Community user fetched for the session's bound uid; null means nothing is bound, or nothing
     * has been loaded yet.
     */
    private User boundUser = null;
    /**
     * Wraps the activity in the current theme so onCreateView can inflate the layout with it.
     */
    private ContextThemeWrapper themeContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the session check so the inflater wrapper in onCreateView always has a
        // theme context, even while the activity is finishing.
        themeContext = new ContextThemeWrapper(getActivity(), ThemeManager.getInstance().getCurrentThemeRes());

        // With no session there is nothing to show, so the host activity is closed and no
        // broadcast subscription is made.
        if (AccountManager.getInstance().getSession() == null) {
            getActivity().finish();
        } else {
            getActivity().setTitle(R.string.common_account_and_safe);

            // listen for account bind result
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.sollenex.android.intent.action.ACTION_ACCOUNT_BIND_CHANGED");
            // The subscription goes through addSubscription, which ties it to the fragment; the
            // isAdded check below drops broadcasts that arrive after the fragment is detached, so
            // no views are touched then.
            addSubscription(ContentObservable.fromLocalBroadcast(getContext(), intentFilter)
                    .subscribe(new Action1<Intent>() {
                        @Override
                        public void call(Intent intent) {
                            if (AccountSecuritySettingsFragment.this.isAdded()) {
                                handleBindChanged(intent);
                            }
                        }

                        // The intent's contents are not read: any bind change re-renders the phone
                        // and email rows from the cached profile.
                        private void handleBindChanged(Intent intent) {
                            refreshProfileInfo();
                        }
                    }));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with themeContext makes the layout's theme attributes resolve
        // against the trade theme rather than the activity's own theme.
        LayoutInflater inflaterFrag = inflater.cloneInContext(themeContext);
        return inflaterFrag.inflate(R.layout.fragment_trade_account_setting, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: bindViews fills the view fields that bindEvents and initRowStates
        // both use, so swapping them would dereference null fields.
        bindViews();
        bindEvents();
        initRowStates();
    }
    /**
     * Attaches a handler to each row. Most handlers only open an activity or page and report a
     * position event; the fingerprint switch runs an authenticate-then-enable flow in which only
     * onLoading leaves the switch on.
     */
    private void bindEvents() {
        // add account
        addAccountRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag defaults to true, so the first tap ever shows the tip and clears
                // the flag; later taps go straight to account management.
                if (XYTradeStorageHelp.getInstance().getBoolean("xid_account_switch_tip", true)) {
                    showSwitchAccountTip();
                    XYTradeStorageHelp.getInstance().putBoolean("xid_account_switch_tip", false);
                } else {
                    openAccountManage();
                }
            }
        });

        // enable / disable fingerprint
        fingerprintSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {

            @Override
            public void onSwitchOn(SwitchView view) {
                // 检查是否有录入了的指纹
                FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(getActivity());
                // With no enrolled fingerprint, the user is offered a trip to system settings and
                // the switch is flipped back off, because enabling cannot go on.
                if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {
                    showEnableFingerprintDialog();
                    fingerprintSwitch.setOpened(false);
                } else {
                    // The user authenticates first; only a received token leads to the enable
                    // dialog, and a failure puts the switch back to off.
                    TradeAuthHelper.handleErrorCode(getActivity(), "70005", new TradeAuthHelper.TokenAuthCallback() {
                        @Override
                        public void onTokenReceived(String token) {
                            fingerprintDialog = FingerprintDialog.create(getActivity());
                            // Of the four listener callbacks, only onLoading shows the success
                            // toast, records the current fingerprint state through
                            // checkFingerprintChanged and leaves the switch on. onConfirm, onError
                            // and onLoaded all turn it back off. Each callback dismisses the
                            // dialog if it is still showing.
                            fingerprintDialog.enableFingerprint(new OrderViewActionListener() {
                                @Override
                                public void onConfirm() {
                                    fingerprintSwitch.setOpened(false);
                                    if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                                        fingerprintDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onError(SNBFApiError error, boolean retry) {
                                    fingerprintSwitch.setOpened(false);
                                    if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                                        fingerprintDialog.dismiss();
                                    }

                                }

                                @Override
                                public void onLoading() {
                                    ErrorNotifier.showToast("已开启指纹ID交易");
                                    FingerprintAuthHelper.checkFingerprintChanged(getActivity());
                                    fingerprintSwitch.setOpened(true);
                                    if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                                        fingerprintDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onLoaded() {
                                    fingerprintSwitch.setOpened(false);
                                    if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                                        fingerprintDialog.dismiss();
                                    }
                                }
                            }, token);
                        }

                        @Override
                        public void onFailure() {
                            fingerprintSwitch.setOpened(false);
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                }
            }

            @Override
            public void onSwitchOff(SwitchView view) {
                // Turning the switch off is not final until the user confirms and authenticates;
                // showDisableFingerprintDialog puts the switch back on if either step fails.
                showDisableFingerprintDialog();
            }
        });

        // device lock
        deviceLockRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkAccess gates the device-lock screen; the current settings go along as a
                // parcelable extra and are null if they have not loaded yet.
                if (TradeNavigator.checkAccess(getContext())) {
                    Intent intent = new Intent(getContext(), DeviceLockActivity.class);

                    Bundle extras = new Bundle();
                    extras.putParcelable("extra_device_state", accountSettings);
                    intent.putExtras(extras);

                    startActivity(intent);
                    EventFacade.reportPosition(23200, 2);
                }
            }
        });

        // 设置手势密码
        patternLockRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the device-lock and token rows, this row opens its screen without a
                // checkAccess check.
                Intent intent=new Intent(getContext(), AssetLockSettingActivity.class);
                startActivity(intent);
                EventFacade.reportPosition(23200, 3);
            }
        });

        // token lock unlock
        tokenButtonRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TradeNavigator.checkAccess(getContext())) {
                    Profile profile = AccountManager.getInstance().getProfile();
                    Intent intent = new Intent(getContext(), TokenActivity.class);
                    intent.putExtra("extra_profile", profile);
                    startActivity(intent);
                }
                // The position event is reported even when checkAccess blocks navigation.
                EventFacade.reportPosition(23200, 4);
            }
        });

        // set password
        setPasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether this sets or resets the password depends on accountSettings; see
                // openLoginPasswordFlow.
                openLoginPasswordFlow();
                EventFacade.reportPosition(23200, 5);
            }
        });

        // set trade password
        setTradePasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTradePasswordFlow();
                EventFacade.reportPosition(23200, 6);
            }
        });

        ibAccountRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a brokerage web page built from the host base URL plus a fixed path.
                DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildBrokerageUrl("/ib/accountQuery"));
            }
        });
        ibAccountFaqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIbAccountTip();
            }
        });

        // account bind
        findView(R.id.account_bind_phone_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false selects the phone branch of startAccountBinding, which is gated by
                // checkAccess.
                startAccountBinding(false);
            }
        });
        findView(R.id.account_bind_email_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAccountBinding(true);
                EventFacade.reportPosition(23200, 1);
            }
        });

        // 人脸识别
        findView(R.id.personal_id_check_ll).setOnClickListener(new DebouncedClickListener() {
            // DebouncedClickListener collapses rapid repeat taps, so the face-verification web
            // page opens once.
            @Override
            protected void onSingleClick(View v) {
                String url = "https://www.securities.example/ib-account-special/additional-face-verify";
                DefaultUrlOpener.INSTANCE.open(getContext(), url);
            }
        });
    }
    /**
     * Looks up every view field by id; it must run before anything else touches those fields. When
     * the theme controller exists, its three flags decide whether the add-account, pattern-lock
     * and community rows are shown.
     */
    private void bindViews() {
        addAccountRow = (RelativeLayout) findView(R.id.trade_add_account_row);
        accountIdText = (TextView) findView(R.id.trade_account_setting_id);
        phoneNumberText = (TextView) findView(R.id.account_bind_phone_number);
        emailText = (TextView) findView(R.id.account_bind_email);

        deviceLockStateText = (TextView) findView(R.id.device_lock_state);
        deviceLockRow = (RelativeLayout) findView(R.id.device_lock);

        patternLockRow = (RelativeLayout) findView(R.id.pattern_lock);
        patternLockStateText = (TextView) findView(R.id.pattern_lock_state);

        tokenLockStateText = (TextView) findView(R.id.token_lock_state);
        tokenButtonRow = (RelativeLayout) findView(R.id.token_button);

        setPasswordLabel = (TextView) findView(R.id.set_password_label);
        setPasswordRow = (RelativeLayout) findView(R.id.set_password);

        setTradePasswordLabel = (TextView) findView(R.id.set_trade_password_label);
        setTradePasswordRow = (RelativeLayout) findView(R.id.set_trade_password);

        ibAccountRow = (RelativeLayout) findView(R.id.ib_account_and_password);
        ibAccountFaqIcon = (ImageView) findView(R.id.ib_account_and_password_faq);

        fingerprintRow = (RelativeLayout) findView(R.id.setting_finger);
        fingerprintSwitch = (SwitchView) findView(R.id.fingerSwitchView);
        fingerprintDescText = (TextView) findView(R.id.tv_finger_des);
        personalIdCheckedText = (TextView) findView(R.id.personal_id_checked);
        personalIdCheckText = (TextView) findView(R.id.personal_id_check);
        TradeStateProvider controller = ThemeManager.getInstance().getController();
        if (controller != null) {
            addAccountRow.setVisibility(controller.isTradeEnabled() ? View.VISIBLE : View.GONE);
            patternLockRow.setVisibility(controller.isEditable() ? View.VISIBLE : View.GONE);
            // The community row is hidden only when the controller reports isCancelable() as
            // false.
            findView(R.id.community_account_row).setVisibility(!controller.isCancelable() ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * Sets the row states that depend on login, makes part of the fingerprint description
     * clickable, renders the cached profile, and asks AccountManager for a fresh profile.
     */
    private void initRowStates() {
        boolean isLoggedIn = AccountManager.getInstance().isLoggedIn();
        TradeStateProvider controller = ThemeManager.getInstance().getController();

        // This overrides the visibility bindViews gave the pattern-lock row: here it also needs a
        // logged-in user, so a missing controller or a logged-out user hides it.
        boolean shouldShowPatternLock = isLoggedIn && controller != null && controller.isEditable();
        patternLockRow.setVisibility(shouldShowPatternLock ? View.VISIBLE : View.GONE);
        tokenButtonRow.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);

        if (isLoggedIn) {
            // init fingerprint desc text
            String subStr = getString(R.string.finger_trade_des_sign);
            String text = fingerprintDescText.getText().toString();
            Spannable span = new SpannableString(text);
            // Only the first occurrence of the marker substring becomes clickable; if the layout
            // text lacks it, the text is set back unchanged with no span.
            if (text.contains(subStr)) {
                int startIndex = text.indexOf(subStr);
                span.setSpan(
                        new BiometricDisclosureSpan(getActivity()),
                        startIndex,
                        startIndex + subStr.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                );
            }

            fingerprintDescText.setText(span);
            // A transparent highlight stops a colored flash on tap, and LinkMovementMethod is
            // required for a ClickableSpan to receive clicks at all.
            fingerprintDescText.setHighlightColor(Color.TRANSPARENT);
            fingerprintDescText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        refreshProfileInfo();

        // The profile just rendered is the cached one; this call asks for a fresh copy.
        AccountManager.getInstance().refreshProfile();
    }

    /**
     * Confirm-then-authenticate dialog for turning fingerprint trading off. Only a successful
     * authentication clears the stored fingerprint data and leaves the switch off; the other exits
     * put it back on.
     */
    private void showDisableFingerprintDialog() {
        new AlertDialog.Builder(getContext()).setMessage("确定关闭指纹ID交易？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The same "70005" code as the enable flow is passed, but with a plain
                // TradeAuthCallback, so no token comes into this flow.
                TradeAuthHelper.handleErrorCode(getActivity(), "70005", new TradeAuthHelper.TradeAuthCallback() {
                    @Override
                    public void onSuccess() {
                        fingerprintSwitch.setOpened(false);
                        ErrorNotifier.showToast("已关闭指纹ID交易");
                        FingerprintAuthHelper.clearFingerData(getContext());
                    }

                    @Override
                    public void onFailure() {
                        fingerprintSwitch.setOpened(true);
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dialog.cancel() also fires the OnCancelListener below, so the switch is set back
                // on twice; both calls set the same value.
                dialogInterface.cancel();
                fingerprintSwitch.setOpened(true);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Covers dismissal by back press or an outside touch, which would otherwise leave
                // the switch off without turning the feature off.
                fingerprintSwitch.setOpened(true);
            }
        }).show();

    }

    /**
     * Offers to open system settings so the user can enroll a fingerprint.
     */
    private void showEnableFingerprintDialog() {
        new AlertDialog.Builder(getContext()).setMessage("是否需要去设置指纹？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Set before leaving, so the fingerprint-changed check that runs when onResume
                // returns does not toast about data the user just changed on purpose.
                navigatedToSettings = true;
                Intent intent = new Intent();
                // Starts the system Settings activity by explicit component name rather than by a
                // settings action.
                ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.Settings");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setComponent(cm);
                getActivity().startActivity(intent);
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        }).show();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Fingerprint state is read again on every resume, because enrollment can change while the
        // app is in the background or in system settings.
        if (AccountManager.getInstance().isLoggedIn()) {
            refreshFingerprintSwitch();
        }

        // The session check guards loadCommunityProfile, which calls getSession() without a null
        // check. The four loads are independent, and each renders its own rows when it finishes.
        if (AccountManager.getInstance().getSession() != null) {
            loadAccountSettings();
            loadAccountId();
            loadCommunityProfile();
            loadPersonalIdStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here and dropping the reference means a later enable callback finds null and
        // skips the dismiss.
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            fingerprintDialog.dismiss();
            fingerprintDialog = null;
        }
    }

    /**
     * Renders the device-lock, token and pattern-lock states and the two password labels. It does
     * nothing until accountSettings has loaded, so the views keep their layout defaults until
     * then.
     */
    private void refreshSettingStates() {
        if (accountSettings == null) return;

        // level2 is the color for "enabled" states and level3 for "not enabled"; the same pair is
        // used in refreshProfileInfo.
        int colorLevel3 = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, (Context) getActivity());
        int colorLevel2 = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, (Context) getActivity());

        // 设备锁
        if (accountSettings.getEnableDeviceLock()) {
            deviceLockStateText.setText("已开启");
            deviceLockStateText.setTextColor(colorLevel2);
        } else {
            deviceLockStateText.setText("未开启");
            deviceLockStateText.setTextColor(colorLevel3);
        }

        // token
        if (accountSettings.getEnalbeTimebasedPassword()) {
            tokenLockStateText.setText("已开启");
            tokenLockStateText.setTextColor(colorLevel2);
        } else {
            tokenLockStateText.setText("未开启");
            tokenLockStateText.setTextColor(colorLevel3);
        }

        // 手势密码
        if (PatternLockHelper.hasLockSet(this.getActivity())) {
            patternLockStateText.setText("已开启");
            patternLockStateText.setTextColor(colorLevel2);
        } else {
            patternLockStateText.setText("未开启");
            patternLockStateText.setTextColor(colorLevel3);
        }

        // The label shows "reset" when the flag is on and "set" when it is off;
        // openLoginPasswordFlow and openTradePasswordFlow branch on the same two flags.
        setPasswordLabel.setText(getString(accountSettings.getEnablePasswordLogin() ? R.string.account_reset_login_password : R.string.account_set_login_password));
        setTradePasswordLabel.setText(getString(accountSettings.getEnableTradeAuth() ? R.string.account_modify_transaction_password : R.string.account_set_trading_password));
    }

    /**
     * Renders the phone and email rows from the cached profile. It returns early when there is no
     * profile or the fragment is detached, since the theme color lookup needs the activity.
     */
    private void refreshProfileInfo() {
        final Profile profile = AccountManager.getInstance().getProfile();
        if (profile == null || getActivity() == null) return;

        int colorLevel3 = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, (Context) getActivity());
        int colorLevel2 = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, (Context) getActivity());

        ///////////////////////////////////////////////////////////////////////////
        // render mobile area
        ///////////////////////////////////////////////////////////////////////////
        if (profile.getMobile() != null) {
            // Digits between positions 3 and 7 of the number are passed to maskSegment, for
            // example indices 3 to 7 of an 11-digit number.
            String phoneNumber = NumberFormatUtils.maskSegment(profile.getMobile().getNumber(), 3, 7);
            phoneNumberText.setText(phoneNumber);
            phoneNumberText.setTextColor(colorLevel2);

            // An unverified number shows the tip view, and tapping it opens AccountBindActivity in
            // mode 1005, prefilled with the number and area code.
            if (profile.getMobile().getValid()) {
                findView(R.id.account_bind_phone_tip).setVisibility(View.GONE);
            } else {
                findView(R.id.account_bind_phone_tip).setVisibility(View.VISIBLE);
                findView(R.id.account_bind_phone_tip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), AccountBindActivity.class);
                        intent.putExtra("extra_mode", 1005);
                        intent.putExtra("extra_default_account", profile.getMobile().getNumber());
                        intent.putExtra("extra_default_area_code", profile.getMobile().getAreaCode());
                        startActivity(intent);
                    }
                });
            }
        } else {
            // With no mobile, only the color changes; the text keeps whatever the layout or an
            // earlier render put there.
            phoneNumberText.setTextColor(colorLevel3);
        }

        ///////////////////////////////////////////////////////////////////////////
        // render email
        ///////////////////////////////////////////////////////////////////////////
        if (profile.getEmail() != null) {
            int emailPosition = profile.getEmail().getAddress().indexOf('@');
            String maskedEmailAddress = NumberFormatUtils.maskRange(profile.getEmail().getAddress(), emailPosition - 4, emailPosition);
            emailText.setText(maskedEmailAddress);
            emailText.setTextColor(colorLevel2);

            if (profile.getEmail().getValid()) {
                findView(R.id.account_bind_email_tip).setVisibility(View.GONE);
            } else {
                // An unverified email gets the same tip treatment as the phone, opening
                // AccountBindActivity in mode 1002 with the address prefilled.
                findView(R.id.account_bind_email_tip).setVisibility(View.VISIBLE);
                findView(R.id.account_bind_email_tip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), AccountBindActivity.class);
                        intent.putExtra("extra_mode", 1002);
                        intent.putExtra("extra_default_account", profile.getEmail().getAddress());
                        startActivity(intent);
                    }
                });
            }
        } else {
            emailText.setTextColor(colorLevel3);
        }
    }


    /**
     * Shows the fingerprint row only when fingerprint use is available and hardware is detected;
     * otherwise it leaves the row's visibility and the switch as they were. The switch is on only
     * with stored fingerprint data, enrolled fingerprints, and no change since the data was
     * stored.
     */
    private void refreshFingerprintSwitch() {
        if (FingerprintAuthHelper.isFingerprintAvailable()
                && FingerprintAuthHelper.isFingerprintHardwareDetected(getContext())) {
            fingerprintRow.setVisibility(View.VISIBLE);

            // 是否打开开关
            if (FingerprintAuthHelper.getFingerData(getContext()) != null
                    && FingerprintManagerCompat.from(AppContext.application.getApplicationContext()).hasEnrolledFingerprints()) {
                // Check if fingerprint info has changed
                if (FingerprintAuthHelper.checkFingerprintChanged(getActivity())) {
                    if (!navigatedToSettings) {
                        ErrorNotifier.showToast(R.string.finger_data_change_info);
                    }
                    fingerprintSwitch.setOpened(false);
                } else {
                    fingerprintSwitch.setOpened(true);
                }
            } else {
                fingerprintSwitch.setOpened(false);
            }
            // The flag is reset only inside this branch, so on devices without fingerprint support
            // it stays set until a later call reaches here.
            navigatedToSettings = false;
        }
    }

    /**
     * Fetches global settings for the current xid and renders them through refreshSettingStates;
     * errors are ignored, so the rows keep their previous state.
     */
    private void loadAccountSettings() {
        long xid = AccountManager.getInstance().getXid();
        AccountApi.getInstance().getGlobalSettings(xid, new HostBoundListener<AccountSettings>(this) {
            @Override
            public void onErrorResponse(SNBFClientException ex) {

            }

            @Override
            public void onResponse(AccountSettings settings) {
                handleSettings(settings);
            }

            private void handleSettings(AccountSettings remoteSettings) {
                // This is a reference comparison: any response object other than the current one
                // replaces the field and triggers a re-render.
                if (remoteSettings != accountSettings) {
                    accountSettings = remoteSettings;
                    refreshSettingStates();
                }
            }
        });
    }

    /**
     * Asks for the identity-check state and shows either the "checked" text or the "check needed"
     * prompt; a null result or an error leaves both as they were.
     */
    private void loadPersonalIdStatus() {
        long xid = AccountManager.getInstance().getXid();
        AccountApi.getInstance().queryFaceInfo(xid, "1", new HostBoundListener<IdentityCheckInfo>(this) {
            @Override
            public void onErrorResponse(SNBFClientException ex) {

            }

            @Override
            public void onResponse(IdentityCheckInfo result) {
                handlePersonalId(result);
            }

            private void handlePersonalId(IdentityCheckInfo personalId) {
                if (personalId != null) {
                    // Either a pending face check or a pending national-card requirement is enough
                    // to show the prompt.
                    if (personalId.isNeedFaceCheck() || personalId.isNeedNationalCard()) {
                        personalIdCheckedText.setVisibility(View.GONE);
                        personalIdCheckText.setVisibility(View.VISIBLE);
                    } else {
                        personalIdCheckedText.setVisibility(View.VISIBLE);
                        personalIdCheckText.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Shows the trade account row and fills its id, but only for a known account status that has
     * trade access or an open-customer status of PASSED.
     */
    private void loadAccountId() {
        // if not opened, do nothing
        AccountStatus status = AccountManager.getInstance().getAccountStatus();
        if (status == null
                || (!status.hasTradeAccess() && !OpenStatus.PASSED.getValue().equals(status.getOpenCustomerStatus()))) {
            return;
        }

        // show account id
        findView(R.id.trade_account_id_row).setVisibility(View.VISIBLE);
        TradeService.getInstance().getAccount(new HostBoundListener<JsonObject>(this) {
            @Override
            public void onErrorResponse(SNBFClientException ex) {

            }

            @Override
            public void onResponse(JsonObject result) {
                handleAccountId(result);
            }

            private void handleAccountId(JsonObject result) {
                // render account id
                String accountId = JsonFieldReader.getString(result, "account", "");
                accountIdText.setText(accountId);
            }
        });
    }

    /**
     * Resolves the community user bound to the session: with no auth record it renders the unbound
     * state at once, otherwise it fetches the user by uid.
     */
    private void loadCommunityProfile() {
        XueqiuAuth auth = AccountManager.getInstance().getSession().getXueqiuAuth();
        if (auth == null) {
            boundUser = null;
            refreshCommunityRow();
        } else {
            CommunityUserApi.getInstance().fetchUserById(auth.getUid(), new HostBoundListener<User>(this) {
                @Override
                public void onErrorResponse(SNBFClientException ex) {
                    // On error boundUser is left unchanged, so the row re-renders whatever user
                    // was loaded before.
                    refreshCommunityRow();
                }

                @Override
                public void onResponse(User user) {
                    handleUser(user);
                }

                private void handleUser(User user) {
                    boundUser = user;
                    refreshCommunityRow();
                }


            });
        }
    }

    /**
     * Switches between the avatar and the "unbound" view, and re-attaches the row's click handler
     * on every call.
     */
    private void refreshCommunityRow() {
        if (boundUser == null) {
            findView(R.id.community_profile).setVisibility(View.GONE);
            findView(R.id.community_unbind).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.community_profile).setVisibility(View.VISIBLE);
            findView(R.id.community_unbind).setVisibility(View.GONE);
            ((NetImageView) findView(R.id.community_profile)).setImageUrl(boundUser.getProfileImageUrl());
        }

        findView(R.id.community_account_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // boundUser is read at click time, so the tap follows the latest load: unbound
                // posts a bind login action on the message bus, bound opens the unbind screen with
                // that user.
                if (boundUser == null) {
                    MessageBus.INSTANCE.post(new AuthModels.LoginAction(AuthModels.LoginAction.BIND_ACTION));
                } else {
                    Intent intent = new Intent(getActivity(), AccountUnBindActivity.class);
                    intent.putExtra("extra_bind_user", boundUser);
                    startActivity(intent);
                }
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    // Actions
    //////////////////////////////////////////////////////////////////////////
    private void startAccountBinding(boolean isEmail) {
        if (isEmail) {
            Intent intent;
            Profile profile = AccountManager.getInstance().getProfile();
            if (profile == null) return;
            Email email = profile.getEmail();
            if (email == null || !profile.getEmail().getValid()) {
                intent = new Intent(getContext(), AccountBindActivity.class);
                // Mode 1002 is used when an address exists but is unverified, and 1000 when there
                // is none; the prefilled account is then the empty string.
                intent.putExtra("extra_mode", profile.getEmail() != null ? 1002 : 1000);
                intent.putExtra("extra_default_account", profile.getEmail() == null ? "" : profile.getEmail().getAddress());
            } else {
                intent = new Intent(getContext(), AccountBindModifyActivity.class);
                intent.putExtra("extra_modify_mode", 1000);
            }
            startActivity(intent);
        } else {
            if (TradeNavigator.checkAccess(getContext())) {
                Intent intent = new Intent(getContext(), AccountBindModifyActivity.class);
                intent.putExtra("extra_modify_mode", 1001);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the reset screen when password login is already enabled. Otherwise, with a profile and
     * access granted, it opens the login flow in mode 1004 for the profile's mobile. When settings
     * have not loaded yet, the second path is taken.
     */
    private void openLoginPasswordFlow() {
        // reset password
        if (accountSettings != null && accountSettings.getEnablePasswordLogin()) {
            Intent intent = new Intent(getContext(), UpdatePasswordActivity.class);
            intent.putExtra("extra_verification_type", "PASSWORD");
            startActivity(intent);
        }

        // set password
        else {
            Profile profile = AccountManager.getInstance().getProfile();
            if (profile == null) return;

            if (TradeNavigator.checkAccess(getContext())) {
                Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                intent.putExtra("extra_mode", 1004);
                intent.putExtra("extra_account", profile.getMobile().getNumber());
                intent.putExtra("extra_account_area_code", profile.getMobile().getAreaCode());
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the modify screen when trade auth is enabled. Otherwise it opens the login flow in
     * mode 1005 with destination 1003, which runs only with a profile and an attached activity.
     */
    private void openTradePasswordFlow() {
        if (accountSettings != null && accountSettings.getEnableTradeAuth()) {
            startActivity(new Intent(getContext(), UpdateTradePasswordActivity.class));
        } else {
            Profile profile = AccountManager.getInstance().getProfile();

            if (profile == null || getActivity() == null) return;

            Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
            intent.putExtra("extra_mode", 1005);
            intent.putExtra("extra_destination", 1003);
            // Unlike openLoginPasswordFlow, the mobile extras are added only when a mobile exists,
            // so the intent is still sent without them.
            if (profile.getMobile() != null) {
                intent.putExtra("extra_account", profile.getMobile().getNumber());
                intent.putExtra("extra_account_area_code", profile.getMobile().getAreaCode());
            }
            startActivity(intent);
        }


    }

    /**
     * Explains account switching the first time the add-account row is tapped; only a click
     * reported as type 1 goes on to account management.
     */
    private void showSwitchAccountTip() {
        CommonDialog
                .create(getContext())
                .setTitleText("如何切换账号？")
                .setContent("进入“切换账号”添加常用账号后，可在本设备快速切换登录，帐号登录记录仅保存在本设备")
                .setMidButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
                .setMidButton("我知道了")
                .setListener(new CommonDialog.OnItemClickListener() {
                    @Override
                    public void click(CommonDialog dialog, int type) {
                        if (type == 1) {
                            openAccountManage();
                        }
                    }
                })
                .show();
    }

    /**
     * Tip dialog for the brokerage account row; the second and third arguments name the substrings
     * inside the content that setClickableContent makes clickable.
     */
    private void showIbAccountTip() {
        CommonDialog
                .create(getContext())
                .setTitleText("温馨提示")
                .setClickableContent("该账号可登录示例后台系统在PC端进行交易 https://www.ibkr.hk/cn/home.php,当您登录后需修改您的初始密码。（若您开户所填写的邮箱有误，请联系客服400-555-0100以免影响您的登录。",
                        "https://www.ibkr.hk/cn/home.php", "400-555-0100")
                .setMidButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
                .setMidButton("我知道了")
                .show();
    }

    private void openAccountManage() {
        startActivity(new Intent(getContext(), AccountManageActivity.class));
    }

    /**
     * Link style for the marked part of the fingerprint description: blue with no underline,
     * opening the biometrics disclosure page when tapped.
     */
    private class BiometricDisclosureSpan extends ClickableSpan {
        private Context context;

        public BiometricDisclosureSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            // Opens the page through the outer fragment's getActivity(), not the stored context,
            // which is used only for the color.
            DefaultUrlOpener.INSTANCE.open(getActivity(), "https://www.securities.example/disclosure/biometrics");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.blue));
            ds.setUnderlineText(false);
        }
    }

    /**
     * View references filled by bindViews; each is null until onViewCreated runs.
     */
    RelativeLayout addAccountRow;
    TextView accountIdText;
    TextView phoneNumberText;
    TextView emailText;
    TextView deviceLockStateText;
    RelativeLayout deviceLockRow;
    RelativeLayout patternLockRow;
    TextView patternLockStateText;
    TextView tokenLockStateText;
    RelativeLayout tokenButtonRow;
    TextView setPasswordLabel;
    RelativeLayout setPasswordRow;
    TextView setTradePasswordLabel;
    RelativeLayout setTradePasswordRow;
    RelativeLayout ibAccountRow;
    ImageView ibAccountFaqIcon;
    RelativeLayout fingerprintRow;
    SwitchView fingerprintSwitch;
    TextView fingerprintDescText;
    TextView personalIdCheckedText;
    TextView personalIdCheckText;
}
