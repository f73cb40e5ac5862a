/*
 * Shows the user's phone, email and third-party account bindings, and lets the user bind or unbind
 * Weibo, QQ, WeChat and Alipay. If app initialization has not finished, setup waits for
 * InitCompleteEvent; it then shows the cached AccountSecurityInfo and refetches it from the
 * server. A bind click stores the provider in bindType and starts that provider's authorization,
 * whose completion calls bindCurrentAccount. That method reads the credentials from the helper
 * that bindType selects and posts them. A first bind that fails with certain error codes can open
 * a rebind dialog, which may retry with reallyBind "1". A successful unbind, or a bind whose token
 * has a positive expiry, ends in refreshAccountInfo, which stores the new info and redraws the
 * labels.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.message.MessageBus;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.base.InitCompleteEvent;
import com.sollenex.android.base.http.AlipayAuthorize;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.http.QQAuthorize;
import com.sollenex.android.base.http.ThirdPartyAuthorize;
import com.sollenex.android.base.http.WechatAuthorize;
import com.sollenex.android.base.http.WeiboAuthManager;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.base.util.HashUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.community.model.User;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.AccountSecurityInfo;
import com.sollenex.gear.account.model.OAuthToken;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;

public class AccountBindingActivity extends AppBaseActivity {

    /**
     * Request code for VerifyPhoneNumActivity. onActivityResult refreshes bind info for it,
     * whatever the current bindType.
     */
    private static final int REQUEST_VERIFY_PHONE_NUM = 4;

    /**
     * Values kept in bindType so that doBind, showRebindDialog and onActivityResult know which
     * provider's helper holds the authorization in progress.
     */
    private static final int BIND_TYPE_WEIBO = 1;
    private static final int BIND_TYPE_QQ = 2;
    private static final int BIND_TYPE_WECHAT = 3;

    private static final int BIND_TYPE_ALIPAY = 5;

    @BindView(R.id.phone_number)
    TextView phoneNumberTv;
    @BindView(R.id.weibo_name)
    TextView weiboNameTv;
    @BindView(R.id.qq_name)
    TextView qqNameTv;
    @BindView(R.id.email)
    TextView emailTv;
    @BindView(R.id.weixin)
    TextView weChatTv;
    @BindView(R.id.alipay)
    TextView alipayTv;

    /**
     * Latest bind status, null until the session cache or the server supplies it; every click
     * listener returns early while it is null, so clicks do nothing before the first load.
     */
    private AccountSecurityInfo accountInfo;

    private WeiboAuthManager weiboHelper;
    /**
     * Starts as Weibo, so onActivityResult forwards non-verification results to the Weibo helper
     * unless a QQ flow has set bindType since.
     */
    private int bindType = BIND_TYPE_WEIBO;
    /**
     * Replaced by a new instance each time the QQ flow starts; its token, open id and nickname are
     * read later by doBind.
     */
    private QQAuthorize qqAuthorizer;
    /**
     * Any previous WeChat helper is cancelled and dropped before startWechatAuth creates a new
     * one, so only the latest flow can call back into doBind.
     */
    private WechatAuthorize wechatHelper;

    // 支付宝
    private AlipayAuthorize alipayHelper;

    /**
     * Kept so a later successful bind can dismiss it in onCompleted; the dialog is built
     * non-cancelable and without auto-dismiss, so nothing else closes it except its cancel item.
     */
    private MaterialDialog rebindDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmy_account_binding);
        ButterKnife.bind(this);

        setTitle("账号绑定");

        // The subscription is registered through addDisposable, and initAccountBinding runs each
        // time InitCompleteEvent is observed.
        if (!AppInitializer.initialized) {
            addDisposable(
                    MessageBus
                            .INSTANCE
                            .observe(InitCompleteEvent.class)
                            .subscribe(o -> onLoginEvent(o)));
        } else {
            initAccountBinding();
        }
    }

    /**
     * The event's contents are not used; it only marks that initialization has finished.
     */
    private void onLoginEvent(InitCompleteEvent event) {
        initAccountBinding();
    }

    /**
     * Shows the bind status and attaches the click listeners, then creates the Weibo helper, whose
     * start callback leads to fetching the Weibo profile and binding.
     */
    private void initAccountBinding() {
        setupClickListeners();

        weiboHelper = new WeiboAuthManager(this, this::onWeiboAuthStart);
    }

    /**
     * Runs when the Weibo helper signals its authorization start: it shows the requesting dialog,
     * fetches the Weibo profile, and binds once the profile arrives.
     */
    private void onWeiboAuthStart() {
        showRequestingDialog();
        weiboHelper.fetchUserInfo(this::onWeiboAuthComplete);
    }

    /**
     * The loading dialog is dismissed right after the bind request is sent, not when the server
     * replies; the reply is handled by doBind's subscriber.
     */
    private void onWeiboAuthComplete() {
        bindCurrentAccount();
        dismissLoadingDialog();
    }

    /**
     * Re-entering with a new intent refetches the bind status from the server; the intent itself
     * is only logged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogManager.INSTANCE.debug("onNewIntent intent = " + intent);

        refreshAccountInfo();
    }

    /**
     * Shows the cached status at once when there is one, then always refetches so the labels are
     * corrected from the server. Listeners are attached after the fetch starts.
     */
    private void setupClickListeners() {
        accountInfo = AccountSession.getInstance().getCachedUserInfo();
        if (accountInfo != null) {
            refreshBindingViews();
        }

        refreshAccountInfo();

        findViewById(R.id.phone_binding).setOnClickListener(phoneBindClickListener);
        findViewById(R.id.weibo_binding).setOnClickListener(weiboBindClickListener);
        findViewById(R.id.qq_binding).setOnClickListener(qqBindClickListener);
        findViewById(R.id.email_binding).setOnClickListener(emailBindClickListener);
        findViewById(R.id.weixin_binding).setOnClickListener(weixinBindClickListener);
        findViewById(R.id.alipay_binding).setOnClickListener(alipayBindClickListener);
    }

    /**
     * Sets bindType before login so that onActivityResult routes the QQ result to qqAuthorizer.
     * After authorization the QQ user info is requested, and the bind runs only once it arrives.
     */
    private void startQqAuth() {
        bindType = BIND_TYPE_QQ;
        qqAuthorizer = new QQAuthorize(this, new ThirdPartyAuthorize.AuthCompleteListener() {
            @Override
            public void onAuthComplete() {
                // this::onAuthDone refers to the anonymous listener's own private method, not to a
                // method of the activity.
                qqAuthorizer.requestUserInfo(this::onAuthDone);
            }

            private void onAuthDone() {
                bindCurrentAccount();
            }
        });
        qqAuthorizer.login();
    }

    /**
     * Errors from the Alipay flow are shown as a toast; completion binds with the helper's auth
     * code and user id.
     */
    private void startAlipayAuth() {
        bindType = BIND_TYPE_ALIPAY;
        alipayHelper = new AlipayAuthorize(this);
        alipayHelper.setAuthCompleteListener(this::onAlipayAuthComplete);
        alipayHelper.setAuthErrorListener(AccountBindingActivity::showError);
        alipayHelper.startAuth();
    }

    private void onAlipayAuthComplete() {
        bindCurrentAccount();
    }

    private static void showError(Exception error) {
        ToastUtils.showErrorToast(error);
    }

    /**
     * When WeChat is not installed, only a message dialog is shown and no authorization starts.
     * Otherwise authorize leads to startWechatLogin, whose login completion binds.
     */
    private void startWechatAuth() {
        bindType = BIND_TYPE_WECHAT;
        if (wechatHelper != null) {
            wechatHelper.cancel();
            wechatHelper = null;
        }

        wechatHelper = new WechatAuthorize(this, this::startWechatLogin);
        if (!wechatHelper.isInstalled()) {
            DialogHelper.showMessageDialog(getString(R.string.weixin_uninstall), this);
        } else {
            wechatHelper.authorize();
        }
    }

    private void startWechatLogin() {
        wechatHelper.login(this::onWechatAuthComplete);
    }

    private void onWechatAuthComplete() {
        bindCurrentAccount();
    }

    /**
     * Shows the requesting dialog until the reply arrives. On success the info is stored in the
     * field and the session cache and the labels are redrawn. On error a dialog is shown and
     * accountInfo keeps its previous value.
     */
    private void refreshAccountInfo() {
        showRequestingDialog();

        AccountApi.getInstance().getBindInfo(new HostBoundListener<AccountSecurityInfo>(this) {
            @Override
            public void onResponse(AccountSecurityInfo response) {
                handleAccountInfo(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                dismissLoadingDialog();
                DialogHelper.showErrorDialog(error, AccountBindingActivity.this);
            }


            private void handleAccountInfo(AccountSecurityInfo accountSecurityInfo) {
                dismissLoadingDialog();
                accountInfo = accountSecurityInfo;

                // 缓存用户的绑定关系
                AccountSession.getInstance().saveUserInfo(accountSecurityInfo);

                refreshBindingViews();
            }

        });
    }

    /**
     * An unbound phone opens verification in mode 3 under REQUEST_VERIFY_PHONE_NUM, so the result
     * triggers a refetch. A bound phone passes the number currently shown in the label to
     * BindingPhoneNumActivity.
     */
    private View.OnClickListener phoneBindClickListener = v -> {
        if (accountInfo == null) return;
        if (!accountInfo.isPhoneBound()) {
            Intent verifyIntent = new Intent();
            verifyIntent.setClass(AccountBindingActivity.this, VerifyPhoneNumActivity.class);
            verifyIntent.putExtra("extra_verify_phone_intent", 3);
            startActivityForResult(verifyIntent, REQUEST_VERIFY_PHONE_NUM);
        } else {
            TextView phoneNumberView = (TextView) findViewById(R.id.phone_number);
            String phoneNum = phoneNumberView.getText().toString();
            Intent intent = new Intent(AccountBindingActivity.this, BindingPhoneNumActivity.class);
            intent.putExtra("extra_phone_num", phoneNum);
            startActivity(intent);
        }
    };

    /**
     * A bound Weibo account goes to the unbind confirmation with key "sina". Otherwise Weibo
     * authorization starts, and its callbacks end in bindCurrentAccount.
     */
    private View.OnClickListener weiboBindClickListener = v -> {
        if (accountInfo == null) return;
        if (accountInfo.isWBBound()) {
            confirmUnbind("sina");
        } else {
            bindType = BIND_TYPE_WEIBO;
            weiboHelper.authorize();
        }
    };

    private View.OnClickListener qqBindClickListener = v -> {
        if (accountInfo == null) return;
        if (accountInfo.isQQBound()) {
            confirmUnbind("qq");
        } else {
            startQqAuth();
        }
    };

    /**
     * Email has no bind or unbind action here; only a message chosen by the email bound state is
     * built.
     */
    private View.OnClickListener emailBindClickListener = v -> {
        if (accountInfo == null) return;
        AlertDialogBuilder.DialogBuilder.from(AccountBindingActivity.this)
                .setMessage(getString(accountInfo.isEmailBound() ? R.string.tip_account_xueqiu_unbind : R.string.tip_account_xueqiu_bind))
                .setPositiveButton(getString(R.string.confirm));
    };

    private View.OnClickListener weixinBindClickListener = v -> {
        if (accountInfo == null) return;
        if (accountInfo.isWCBound()) {
            confirmUnbind("wc");
        } else {
            startWechatAuth();
        }
    };

    private View.OnClickListener alipayBindClickListener = v -> {
        if (accountInfo == null) return;
        if (accountInfo.isAPBound()) {
            confirmUnbind("alipay");
        } else {
            startAlipayAuth();
        }
    };

    /**
     * type is the provider key sent to the unbind API ("sina", "qq", "wc" or "alipay"). Unbinding
     * requires a bound phone; without one, the user is offered phone verification instead and no
     * unbind request is made.
     */
    private void confirmUnbind(final String type) {
        //需要先绑定手机号才能解绑
        if (!accountInfo.isPhoneBound()) {
            AlertDialogBuilder.DialogBuilder.from(this)
                    .setMessage("解绑前需先绑定手机号，确定去绑定手机号？")
                    .setNegativeButton(getString(R.string.cancel))
                    .setPositiveButton(getString(R.string.confirm), new OnViewClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent verifyIntent = new Intent();
                            verifyIntent.setClass(AccountBindingActivity.this, VerifyPhoneNumActivity.class);
                            verifyIntent.putExtra("extra_verify_phone_intent", 3);
                            startActivityForResult(verifyIntent, REQUEST_VERIFY_PHONE_NUM);
                        }
                    });
            return;
        }

        // The Weibo message is the default, so any key not matched below also gets it.
        String msg = getString(R.string.tip_account_weibo_unbind);
        if ("wc".equals(type)) {
            msg = getString(R.string.tip_account_wechat_unbind);
        } else if ("qq".equals(type)) {
            msg = getString(R.string.tip_account_qq_unbind);
        } else if ("alipay".equals(type)) {
            msg = getString(R.string.tip_account_alipay_unbind);
        }

        AlertDialogBuilder.DialogBuilder.from(this)
                .setMessage(msg)
                .setNegativeButton(getString(R.string.cancel))
                .setPositiveButton(getString(R.string.confirm), new OnViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindAccount(type);
                    }
                });
    }

    /**
     * Key "phone" uses the telephone endpoint and, on success, also refreshes the session's user
     * info; every other key goes to the OAuth unbind endpoint.
     */
    private void unbindAccount(final String type) {

        showRequestingDialog();

        ObservableCallback<RequestResult2> callback = new ObservableCallback<>(this);
        if (type.equals("phone")) {
            AccountApi.getInstance().unbindTelephone(callback);
        } else {
            AccountApi.getInstance().unbindOauth(type, callback);
        }

        callback.observeActivity(AccountBindingActivity.this)
                .subscribe(new Subscriber<RequestResult2>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogManager.INSTANCE.debug("unbind onError e = " + e);
                        dismissLoadingDialog();
                        DialogHelper.showErrorDialog(e, AccountBindingActivity.this);
                    }

                    @Override
                    public void onNext(RequestResult2 requestResult2) {
                        LogManager.INSTANCE.debug("unbind onNext requestResult = " + requestResult2);
                        dismissLoadingDialog();
                        // On success the status is refetched and a toast is shown. On failure the
                        // server message is shown only when present; otherwise only the loading
                        // dialog is dismissed.
                        if (requestResult2.getSuccess()) {
                            refreshAccountInfo();
                            if (type.equals("phone")) {
                                AccountSession.getInstance().refreshUserInfo();
                            }
                            ToastUtils.showToast("成功取消绑定!");
                        } else if(requestResult2.getMessage() != null){
                            DialogHelper.showMessageDialog(requestResult2.getMessage(), AccountBindingActivity.this);
                        }
                    }
                });

    }

    /**
     * A first attempt always sends reallyBind "0"; only the rebind confirmation retries with "1".
     */
    private void bindCurrentAccount() {
        doBind("0");
    }

    /**
     * Gathers credentials from the helper selected by bindType and returns without a request if
     * uid or type is empty. For example, QQ takes the token, open id, expiry and nickname, with
     * type "qq". Alipay sends only its auth code and user id through a separate endpoint.
     */
    private void doBind(final String reallyBind) {
        long expriredIn = 0L;
        String uid = null;
        String accessToken = null;
        String type = null;
        String screenName = null;
        String unionId = null;

        if (bindType == BIND_TYPE_WEIBO) {
            accessToken = weiboHelper.getAccessToken();
            uid = weiboHelper.getUid();
            expriredIn = weiboHelper.getExpiresTime();
            screenName = weiboHelper.getScreenName();
            type = "sina";
        } else if (bindType == BIND_TYPE_QQ) {
            accessToken = qqAuthorizer.getAccessToken();
            uid = qqAuthorizer.getOpenId();
            expriredIn = qqAuthorizer.getExpiresIn();
            screenName = qqAuthorizer.getNickname();
            type = "qq";
        } else if (bindType == BIND_TYPE_WECHAT) {
            accessToken = wechatHelper.getAccessToken();
            uid = wechatHelper.getOpenId();
            unionId = wechatHelper.getUnionId();
            expriredIn = wechatHelper.getExpiresTime();
            screenName = wechatHelper.getNickname();
            type = "wc";
        } else if (bindType == BIND_TYPE_ALIPAY) {
            accessToken = null;
            expriredIn = 0;
            screenName = null;
            uid = alipayHelper.getUserId();
            type = "alipay";
        }

        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(type)) {
            return;
        }
        ObservableCallback<OAuthToken> callback = new ObservableCallback<>(this);
        String securityCode = HashUtil.md5("");

        // 绑定支付宝
        if (bindType == BIND_TYPE_ALIPAY) {
            AccountApi.getInstance().bindAlipay(alipayHelper.getAuthCode(), alipayHelper.getUserId(), reallyBind, callback);
        } else {
            AccountApi.getInstance().bindOauth(securityCode, type, uid, unionId, expriredIn, accessToken, screenName, null, reallyBind, callback);
        }

        callback.observeActivity(AccountBindingActivity.this)
                .subscribe(new Subscriber<OAuthToken>() {
                    // In this subscriber, onCompleted follows a successful reply, so the rebind
                    // dialog closes only after a bind succeeds, including a "1" retry started from
                    // it.
                    @Override
                    public void onCompleted() {
                        if (rebindDialog != null) {
                            rebindDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The rebind choice appears only for a first attempt failing with one of
                        // the four listed codes. It also needs error data that parses to a JSON
                        // object; otherwise the plain error dialog is shown.
                        if (e instanceof SNBFApiError) {
                            SNBFApiError error = (SNBFApiError) e;

                            // Any of the four codes allows the rebind dialog, but only 20603 later
                            // leads to the confirm-and-retry step. The other three show the
                            // server's error description.
                            boolean shouldPromptRebind =
                                    "20603".equals(error.getErrorCode()) ||
                                            "20617".equals(error.getErrorCode()) ||
                                            "20618".equals(error.getErrorCode()) ||
                                            "20619".equals(error.getErrorCode());

                            JsonObject data = null;
                            try {
                                data = GsonHolder.getGson().fromJson(error.getData(), JsonObject.class);
                            } catch (RuntimeException ignored) {
                            }
                            if (data != null) {
                                // A missing screen_name becomes "用户" plus the id, e.g. user_id
                                // 12345 gives "用户12345". If the id comes back as 0,
                                // showRebindDialog returns without showing anything.
                                long userId = JsonFieldReader.getLong(data, "user_id");
                                String boundScreenName = JsonFieldReader.getString(data, "screen_name");
                                if (TextUtils.isEmpty(boundScreenName)) {
                                    boundScreenName = String.format(Locale.CHINA, "用户%s", String.valueOf(userId));
                                }
                                if ("0".equals(reallyBind) && shouldPromptRebind) {
                                    showRebindDialog(userId, boundScreenName, error);
                                } else {
                                    DialogHelper.showErrorDialog(e, AccountBindingActivity.this);
                                }
                            } else {
                                DialogHelper.showErrorDialog(e, AccountBindingActivity.this);
                            }
                        } else {
                            DialogHelper.showErrorDialog(e, AccountBindingActivity.this);
                        }
                    }

                    @Override
                    public void onNext(OAuthToken oAuthToken) {
                        // 系统响应提示
                        if (oAuthToken.getExpiresIn() > 0) {
                            refreshAccountInfo();
                            ToastUtils.showToast(R.string.tip_bound_succeed);
                        }
                    }
                });

    }


    /**
     * Returns silently for user id 0 or an empty name. The three items are: view the account that
     * already holds the binding, switch the binding to this account, and cancel. The first two
     * items leave the dialog open.
     */
    private void showRebindDialog(final long userId, final String screenName, final SNBFApiError error) {
        if (userId == 0 || TextUtils.isEmpty(screenName)) {
            return;
        }

        // The provider label is placed in the item text and messages, and confirmRebind later
        // compares it to pick the Alipay wording. An unknown bindType falls back to a generic
        // label.
        String provider = "";
        if (bindType == BIND_TYPE_WEIBO) {
            provider = "微博";
        } else if (bindType == BIND_TYPE_QQ) {
            provider = "QQ号";
        } else if (bindType == BIND_TYPE_WECHAT) {
            provider = "微信";
        } else if (bindType == BIND_TYPE_ALIPAY) {
            provider = "支付宝";
        } else {
            provider = "三方账号";
        }
        final String oAuthName = provider;
        List<String> itemList = new ArrayList<>();
        itemList.add("查看原绑定账号");
        itemList.add(String.format("更换绑定该%s", provider));
        itemList.add(getString(R.string.cancel));

        // Alipay uses its own message resource with the same three arguments: provider, bound
        // name, provider.
        String message = getString(R.string.tip_account_phone_number_rebind_error, oAuthName, screenName, oAuthName);
        if (bindType == BIND_TYPE_ALIPAY) {
            message = getString(R.string.tip_account_alipay_rebind_error, oAuthName, screenName, oAuthName);
        }

        rebindDialog = new MaterialDialog.Builder(this)
                .content(message)
                .items(itemList)
                .itemsColorRes(R.color.blu_level2)
                .cancelable(false)
                .autoDismiss(false)
                .itemsCallback((materialDialog, itemView, position, text) -> {
                    // Item 0 opens the profile of the account that already holds this binding;
                    // item 1 confirms a rebind only for code 20603; the cancel item is the only
                    // one that dismisses.
                    if (position == 0) {
                        User user = new User();
                        user.setUserId(userId);
                        user.setScreenName(screenName);
                        Intent intent = new Intent(AccountBindingActivity.this, UserProfileActivity.class);
                        intent.putExtra("extra_user", user);
                        startActivity(intent);
                    } else if (position == 1) {
                        if (error.getErrorCode().equals("20603")) {
                            confirmRebind(oAuthName);
                        } else {
                            showRebindFailure(error.getErrorDescription());
                        }
                    } else {
                        materialDialog.dismiss();
                    }
                }).show();
        // The window background follows night mode; the check guards against the dialog having no
        // window.
        if (rebindDialog.getWindow() != null) {
            if (!AppEngine.getInstance().isNightMode()) {
                rebindDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_standard_dialog);
            } else {
                rebindDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_standard_dialog_night);
            }
        }
    }

    /**
     * Alipay is detected by comparing the label, not bindType. Confirming retries doBind with "1"
     * using the same bindType and helper state as the failed attempt.
     */
    private void confirmRebind(String oAuthName) {
        String message = getString(R.string.tip_account_bind_reconfirm, oAuthName);
        if ("支付宝".equals(oAuthName)) {
            message = getString(R.string.tip_account_alipay_bind_reconfirm, oAuthName);
        }

        AlertDialogBuilder.DialogBuilder.from(this)
                .setTitle(getString(R.string.bind_confirm))
                .setMessage(message)
                .setNegativeButton(getString(R.string.cancel))
                .setPositiveButton(getString(R.string.confirm), new OnViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        doBind("1");
                    }
                });
    }

    /**
     * The confirm button has no extra action, so the user stays on the rebind dialog, which is
     * still open.
     */
    private void showRebindFailure(String message) {
        AlertDialogBuilder.DialogBuilder.from(this)
                .setTitle(getString(R.string.rebind_fail))
                .setMessage(message)
                .setPositiveButton(getString(R.string.confirm), new OnViewClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * Requires accountInfo to be non-null. Each label shows the bound value or the unbound text.
     * The phone row is enabled when phone and email are both bound and is never disabled here.
     */
    private void refreshBindingViews() {
        if (accountInfo.isPhoneBound()) {
            phoneNumberTv.setText(accountInfo.getTelephone());
        } else {
            phoneNumberTv.setText(R.string.un_bound);
        }
        if (accountInfo.isEmailBound()) {
            emailTv.setText(accountInfo.getEmail());
        } else {
            emailTv.setText(R.string.un_bound);
        }

        if (accountInfo.isPhoneBound() && accountInfo.isEmailBound()) {
            View phoneBind = findViewById(R.id.phone_binding);
            phoneBind.setEnabled(true);
        }

        if (accountInfo.isWBBound()) {
            weiboNameTv.setText(accountInfo.getWbName());
        } else {
            weiboNameTv.setText(R.string.un_bound);
        }

        if (accountInfo.isQQBound()) {
            qqNameTv.setText(accountInfo.getQqName());
        } else {
            qqNameTv.setText(R.string.un_bound);
        }

        if (accountInfo.isWCBound()) {
            weChatTv.setText(accountInfo.getWcName());
        } else {
            weChatTv.setText(R.string.un_bound);
        }

        if (accountInfo.isAPBound()) {
            alipayTv.setText(accountInfo.getApName());
        } else {
            alipayTv.setText(R.string.un_bound);
        }

    }

    /**
     * Results not from phone verification go to the QQ helper while bindType is QQ, and otherwise
     * to the Weibo helper, including during WeChat or Alipay flows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Order matters: a phone-verification result always refreshes, even while bindType is QQ.
        if (requestCode == REQUEST_VERIFY_PHONE_NUM) {
            refreshAccountInfo();
        } else if (bindType == BIND_TYPE_QQ) {
            qqAuthorizer.onActivityResult(requestCode, resultCode, data);
        } else {
            weiboHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Night mode replaces the base theme with the night theme; otherwise the base class applies
     * its own.
     */
    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

}
