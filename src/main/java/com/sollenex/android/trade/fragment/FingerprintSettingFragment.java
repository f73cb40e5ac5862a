/*
 * Lists each trade account that TradeUtils returns, with a switch that turns fingerprint login on
 * or off for that account. onResume clears stored fingerprint data when the device's fingerprints
 * changed and then rebuilds the rows. A row's switch is driven only through its touch listener,
 * which opens a consent dialog to enable or a confirmation to disable. Enabling checks for
 * fingerprint support, verifies the trade password, then runs a key preparation and signing flow.
 * Its success encrypts the password and saves it with the signature's ids under the account's aid.
 * onStop dismisses the dialogs this screen keeps, and tooManyFailed carries state from the failure
 * callback to the sign error callback.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.router.DefaultUrlOpener;
import com.tencent.soter.core.model.SoterSignatureResult;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.trade.TradeActions;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.security.RsaKeyManager;
import com.sollenex.android.trade.security.SecurityCredentials;
import com.sollenex.android.trade.security.FingerprintHelper2;
import com.sollenex.gear.soter.FingerprintFailureCallback;
import com.sollenex.gear.soter.KeyPreparationCallback;
import com.sollenex.gear.soter.SignatureCallback;
import com.sollenex.gear.soter.SoterAuthFlow;
import com.sollenex.gear.soter.SoterAuthManager;
import com.sollenex.gear.soter.view.SoterDialog;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FingerprintSettingFragment extends AppBaseFragment {

    /**
     * Set in onCreate; the parameter of onCreateView shadows it there.
     */
    private LayoutInflater inflater = null;
    /**
     * Replaced on every loadAccounts call.
     */
    private List<TradeAccount> accounts = null;
    /**
     * Created anew for each enable attempt; onStop dismisses only the most recent one.
     */
    private SoterDialog soterDialog = null;
    /**
     * Set by onTooManyFailures and read, then reset, by onSignError when the type is 24.
     */
    private boolean tooManyFailed = false;
    /**
     * Holds only the disable confirmation; the enable consent dialog is not stored here, so onStop
     * does not dismiss it.
     */
    private AlertDialogBuilder alertDialog;

    // trade_broker_fingerprint_setting_item items
    @BindView(R.id.logon_list)
    LinearLayout logonListContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setTitleRes(R.string.trade_fingerprint_setting);

        this.inflater = LayoutInflater.from(getContext());
        // Marks the fingerprint guide tip preference as true each time this fragment is created.
        SnowballPrefs.getInstance().putBoolean(SnowballPrefs.tipFingerOpenGuideKey, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 指纹数据更新，清空之前的指纹数据
        if (FingerprintHelper2.hasFingerprintChanged(getContext())) {
            FingerprintHelper2.clearStaleFingerprints(getContext());
            ErrorNotifier.showToast(R.string.finger_data_change_info);
        }
        // Rebuilding in onResume makes each switch reread its stored info whenever the screen
        // returns, for example from system settings.
        loadAccounts();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (TradeActions.isDialogShowing()) {
            TradeActions.dismissDialog(getActivity());
        }
        if (soterDialog != null) {
            soterDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_trade_fingerprint_setting, container, false);
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    private void loadAccounts() {
        // Old rows are removed first so a rebuild does not duplicate them. With three accounts the
        // container ends with row, divider, row, divider, row, five children in all; an empty list
        // adds none.
        logonListContainer.removeAllViews();
        accounts = TradeUtils.getAccounts();
        for (int i=0; i<accounts.size(); i++) {
            View itemView = createAccountItem(accounts.get(i), logonListContainer);
            logonListContainer.addView(itemView);
            if (i != accounts.size() - 1)
                logonListContainer.addView(createDivider());
        }
    }

    private View createAccountItem(TradeAccount account, ViewGroup container) {
        View itemView = inflater.inflate(R.layout.trade_broker_fingerprint_setting_item, container, false);

        NetImageView brokerImageView = (NetImageView) itemView.findViewById(R.id.broker_logo);
        TextView brokerTextView      = (TextView) itemView.findViewById(R.id.broker_name);
        TextView accountTextView     = (TextView) itemView.findViewById(R.id.broker_account);
        SwitchButton fingerSwitchButton = (SwitchButton) itemView.findViewById(R.id.finger_switch_view);

        brokerImageView.loadImage(account.getTradeBroker().getTraderLogo());
        brokerTextView.setText(account.getTradeBroker().getTraderName());
        // The account id line is hidden when the account has no real account id.
        if (!TextUtils.isEmpty(account.getRealAccountId())) {
            accountTextView.setVisibility(View.VISIBLE);
            accountTextView.setText(account.getRealAccountId());
        } else {
            accountTextView.setVisibility(View.GONE);
        }

        final TradeAccount currentAccount = account;
        // The switch starts on exactly when stored fingerprint info exists for this aid.
        fingerSwitchButton.setChecked(FingerprintHelper2.loadFingerprintInfo(getContext(), account.getAid()) != null ? true : false);
        // Both branches return true, so every touch is consumed and the switch never toggles
        // itself. Its state changes only through setChecked after a successful enable or a
        // confirmed disable, and the dialogs open only on ACTION_UP.
        fingerSwitchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!fingerSwitchButton.isChecked()) {
                        String key = getString(R.string.finger_trade_des_sign);
                        String des = getString(R.string.finger_trade_des);
                        SpannableString spannableString = new SpannableString(des);
                        // The link span is added only if the key text occurs in the description.
                        // If the key is 4 characters long and starts at index 10, the span covers
                        // 10 up to, but not including, 14.
                        if (des.contains(key)) {
                            int start = des.indexOf(key);
                            int end = start + key.length();
                            spannableString.setSpan(new LawLinkSpan(getActivity()), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        // Only the positive button leads to startFingerprintVerify; cancelling
                        // leaves the switch off.
                        AlertDialogBuilder.DialogBuilder
                                .create(getActivity())
                                .setTitle("是否开通指纹ID登录服务")
                                .setMessage(spannableString)
                                .setNegativeText(ResourceUtil.getString(R.string.cancel))
                                .setPositiveButton("去开通", new OnViewClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // show finger verify dialog
                                        startFingerprintVerify(fingerSwitchButton, currentAccount);
                                    }
                                }).show();
                    } else {
                        // show finger disable confirm dialog
                        showDisableConfirm(fingerSwitchButton, currentAccount);
                    }
                    return true;
                }
                return true;
            }
        });
        return itemView;
    }

    private View createDivider() {
        View line = new View(getContext());
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        // Each divider is 1 px high, fills the width, and is inset 16 dp from the start.
        lineParams.setMargins((int) DensityUtils.dp2px(getContext(), 16f), 0, 0, 0);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(ResourceUtil.getAttrColor(R.attr.attr_toolbar_line_color, getActivity()));
        return line;
    }

    /**
     * Styles the linked text blue without underline. A click opens a fixed address through
     * DefaultUrlOpener, using the fragment's activity rather than the stored context.
     */
    private class LawLinkSpan extends ClickableSpan {
        private Context context;

        public LawLinkSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            DefaultUrlOpener.INSTANCE.open(
                    getActivity(),
                    "https://app.example/law/face-fingerprint-id"
            );
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.blue));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Shown instead of the password prompt when no usable fingerprint is available.
     */
    private void showEnableSettingsDialog() {
        new MaterialDialog.Builder(getActivity())
                .content("是否需要去设置指纹")
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive((materialDialog, dialogAction) -> openSystemSettings(materialDialog, dialogAction))
                .show();
    }

    private void openSystemSettings(MaterialDialog materialDialog, DialogAction dialogAction) {
        // The dialog is closed first, and any failure to launch settings is swallowed.
        materialDialog.cancel();
        try {
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
        } catch (Throwable e) { /** ignore */ }
    }

    private void showDisableConfirm (SwitchButton button, TradeAccount account) {
        final SwitchButton currentSwitch = button;
        final TradeAccount currentAccount = account;

        alertDialog = AlertDialogBuilder.DialogBuilder
                .create(getActivity())
                .setTitle(getString(R.string.finger_close_alert_title))
                .setMessage((CharSequence) getString(R.string.finger_close_alert_content))
                .setNegativeText(ResourceUtil.getString(R.string.cancel))
                .setPositiveButton(getString(R.string.finger_close_alert_confirm), new OnViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        ErrorNotifier.showToast(R.string.finger_close_success);
                        // Stored info for this aid is cleared before the switch is shown off; this
                        // handler makes no network call.
                        FingerprintHelper2.clearFingerprintInfo(getContext(), currentAccount.getAid());
                        currentSwitch.setChecked(false);
                    }
                });
        alertDialog.show();
    }

    private void startFingerprintVerify(SwitchButton fingerSwitchButton, TradeAccount account) {
        // Without an available fingerprint the trade password is never asked for.
        if (!SoterAuthManager.isFingerprintAvailable(getActivity())) {
            showEnableSettingsDialog();
            return;
        }

        // Only a verified password continues to enableFingerprint; cancel and error do nothing, so
        // the switch stays off.
        TradeActions
                .verifyTradePassword("70005", account, (AppBaseActivity) getActivity(), new TradeActions.FingerprintCallback() {
                    @Override
                    public void onPassword(final String pwd) {
                        // 开通生物ID
                        enableFingerprint(fingerSwitchButton, account, pwd);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void enableFingerprint(SwitchButton fingerSwitchButton, TradeAccount account, String pwd) {
        // Created before the flow starts so onSignError and onStop can dismiss it.
        soterDialog = createSoterDialog(account);
        // The loading dialog stays up until the key is ready or key preparation fails.
        showLoadingDialog("加载中");
        SoterAuthFlow.prepareAndAuthenticate(
                getContext(),
                10001,
                "xueqiu_trade_soter_challenge",
                soterDialog,
                new KeyPreparationCallback() {
                    @Override
                    public void onKeyReady() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onKeyError(int errorType,
                                           @NotNull String errorMessage) {
                        dismissLoadingDialog();
                        // Only this error type gets a toast; any other key error just closes the
                        // loading dialog.
                        if (errorType == 12) {
                            ErrorNotifier.showToast("系统错误，您可重新尝试。如未解决，请咨询手机厂商。");
                        }
                    }
                },
                new FingerprintFailureCallback() {
                    @Override
                    public void onRetry() {
                        ErrorNotifier.showToast(R.string.finger_trade_once_fail_info);
                    }

                    @Override
                    public void onTooManyFailures() {
                        // Only a flag is set here, so the sign error that follows can choose the
                        // too-many-failures message.
                        tooManyFailed = true;
                    }
                },
                new SignatureCallback() {
                    @Override
                    public void onSignSuccess(@NotNull SoterSignatureResult result) {
                        // A null result saves nothing and leaves the switch off.
                        if (result != null) {
                            SecurityCredentials credentials = new SecurityCredentials();
                            try {
                                // The encoded password is encrypted with the RSA key under this
                                // alias. If that throws, nothing is saved, the switch stays off
                                // and an enrolment failure message is shown.
                                credentials.setPwdDigest(RsaKeyManager.getInstance().encryptText(TradeUtils.encodePassword(pwd), "key_rsa_alias_xueqiu", getActivity()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ErrorNotifier.showToast(R.string.finger_trade_open_failed);
                                return;
                            }
                            // The fid and CPU id from the signature are stored with the encrypted
                            // password. The record is keyed by aid, which is what
                            // loadFingerprintInfo checks when setting the switch state.
                            credentials.setFid(result.getFid());
                            credentials.setCpuId(result.getCpuId());
                            // 保存生物ID信息
                            FingerprintHelper2.saveFingerprintInfo(getContext(), credentials, account.getAid());
                            fingerSwitchButton.setChecked(true);
                            ErrorNotifier.showToast(R.string.finger_trade_open_success);
                        }
                    }

                    @Override
                    public void onSignError(int type,
                                            @NotNull String message) {
                        // Every sign error closes the dialog first. Type 24 picks its message from
                        // tooManyFailed and resets the flag so a later error starts clean. Type 25
                        // has its own message, and other types show the flow's own message.
                        soterDialog.dismiss();
                        if (type == 24) {
                            if (tooManyFailed) {
                                ErrorNotifier.showToast(R.string.finger_open_too_many_failed);
                                tooManyFailed = false;
                            } else {
                                ErrorNotifier.showToast(R.string.finger_trade_open_failed);
                            }
                        } else if (type == 25) {
                            ErrorNotifier.showToast(R.string.finger_trade_fail_more_info);
                        } else {
                            ErrorNotifier.showToast(message);
                        }
                    }
                }
        );
    }

    /**
     * Fills the fingerprint dialog's own layout: title set, description shown, password entry
     * hidden. The logo loads only when non-null, and the name line is formatted from the broker
     * name and real account id only when the broker name is non-null.
     */
    private SoterDialog createSoterDialog(TradeAccount account) {
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.fingerprint_layout, null);

        View dismissView     = customView.findViewById(R.id.close_dialog);
        View secondView      = customView.findViewById(R.id.tv_input_pass);
        TextView descView    = (TextView) customView.findViewById(R.id.tv_finger_des);
        TextView titleView   = (TextView) customView.findViewById(R.id.title);
        NetImageView imageView  = (NetImageView) customView.findViewById(R.id.fingerprint_broker_logo);
        TextView nameView    = (TextView) customView.findViewById(R.id.fingerprint_broker_name);

        titleView.setText(R.string.finger_open_id_trade);
        descView.setVisibility(View.VISIBLE);
        secondView.setVisibility(View.GONE);

        if (account.getTradeBroker().getTraderLogo() != null)
            imageView.loadImage(account.getTradeBroker().getTraderLogo());

        String brokerName = account.getTradeBroker().getTraderName();
        if (brokerName != null)
            nameView.setText(String.format(getString(R.string.broker_name_and_account_nickname), brokerName, account.getRealAccountId()));

        SoterDialog dialog = new SoterDialog.Builder(getActivity())
                .setContentView(customView)
                .setCancelable(true)
                .build();

        // The close view only dismisses the dialog.
        dismissView.setOnClickListener(view -> dismissSoterDialog(dialog, view));

        return dialog;
    }

    private static void dismissSoterDialog(SoterDialog dialog, View view) {
        dialog.dismiss();
    }
}
