/*
 * Offers login choices: close, WeChat login, and phone or other login. A tap on the phone option
 * runs a prefetch first. On success it requests a one-step login token, and it falls back to
 * LoginActivity, started with request code 100, when the prefetch or the token request fails. A
 * local LOGGED_IN broadcast opens the saved redirect URL, if one was passed, and finishes this
 * screen. The WeChat receiver is registered only when its option is tapped. It is unregistered
 * before LoginActivity starts and again in onDestroy.
 */
package com.sollenex.android.common.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.account.onelogin.OneLoginAuthHelper;
import com.sollenex.android.common.account.onelogin.OneLoginPreFetcher;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.AppBaseActivity;

import rx.android.content.ContentObservable;

public class LoginOptionActivity extends AppBaseActivity implements View.OnClickListener {
    private ImageView closeButton;
    private RelativeLayout loginByWxLayout;
    private TextView loginByPhoneView;
    /**
     * Read from the extra_redirect_url extra. It stays null when there are no extras, and it is
     * opened only if non-empty once a login succeeds.
     */
    private String redirectUrl;
    /**
     * Created in onCreate after the views are bound. The WeChat click and wechatLoginReceiver both
     * use it.
     */
    private ThirdAuthHelper loginHelper;

    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }

    /**
     * Forwards each wechat_intent_login broadcast to loginHelper. It receives nothing until the
     * WeChat option registers it.
     */
    private BroadcastReceiver wechatLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginOptionActivity.this.loginHelper.handleLoginIntent(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden before the layout is set, so the option screen shows without
        // it.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login_option);
        initViews();
        // Without extras, redirectUrl stays null, and a successful login only finishes this
        // screen.
        if (getIntent().getExtras() != null) {
            this.redirectUrl = getIntent().getExtras().getString("extra_redirect_url");
        }
        this.loginHelper = new ThirdAuthHelper(this);
        // Each local LOGGED_IN broadcast reaches onNext as an Intent. The subscription is handed
        // to addSubscription rather than kept in a field.
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN")).subscribe(new DefaultSubscriber() {

            @Override
            public void onNext(Object o) {
                onLoggedIn((Intent) o);
            }

            public void onLoggedIn(Intent intent) {
                // An empty or null redirect opens nothing. The screen finishes either way.
                if (!TextUtils.isEmpty(LoginOptionActivity.this.redirectUrl)) {
                    UrlRouter.open(LoginOptionActivity.this.redirectUrl, LoginOptionActivity.this);
                }
                LoginOptionActivity.this.finish();
            }
        }));
        EventFacade.report(new TrackEvent(2500, 7));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Binds the option views and builds the clickable agreement text.
    private void initViews() {
        this.closeButton = (ImageView) findViewById(R.id.iv_close);
        this.closeButton.setOnClickListener(this);
        this.loginByWxLayout = (RelativeLayout) findViewById(R.id.rl_login_by_wx);
        this.loginByWxLayout.setOnClickListener(this);
        this.loginByPhoneView = (TextView) findViewById(R.id.tv_login_by_phone_or_others);
        this.loginByPhoneView.setOnClickListener(this);
        TextView serviceAgreementView = (TextView) findViewById(R.id.service_agreement);
        // The prefix is set first and the parts are appended in order: agreement link, " & ",
        // privacy link. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after a span out of the link.
        serviceAgreementView.setText("注册或登录即代表同意 ");
        SpannableString span = new SpannableString(getString(R.string.service_agreement));
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // After the link opens, the TextView's highlight colour is set to transparent, so
                // the tapped span is not left tinted.
                UrlRouter.open(LoginOptionActivity.this.getString(R.string.service_agreement_url), LoginOptionActivity.this);
                ((TextView) widget).setHighlightColor(LoginOptionActivity.this.getResources().getColor(android.R.color.transparent));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // super keeps the link colour from the paint state, and only the underline is
                // turned off. The privacy span below does the same.
                ds.setUnderlineText(false);
            }
        }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceAgreementView.append(span);
        serviceAgreementView.append(" & ");
        SpannableString privacy = new SpannableString(getString(R.string.privacy_protect));
        privacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UrlRouter.open(LoginOptionActivity.this.getString(R.string.privacy_protext_url), LoginOptionActivity.this);
                ((TextView) widget).setHighlightColor(LoginOptionActivity.this.getResources().getColor(android.R.color.transparent));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceAgreementView.append(privacy);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        serviceAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.iv_close) {
            if (id != R.id.rl_login_by_wx) {
                if (id == R.id.tv_login_by_phone_or_others) {
                    // The prefetch result goes to handlePhoneLogin as a boolean. Example: a failed
                    // prefetch passes false and opens LoginActivity at once.
                    new OneLoginPreFetcher(isSuccess -> handlePhoneLogin(isSuccess)).start(this);
                    EventFacade.report(new TrackEvent(2500, 9));
                    return;
                }
                return;
            }
            // The receiver is registered just before WeChat login starts, so the
            // wechat_intent_login result broadcast can reach loginHelper.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.wechatLoginReceiver, new IntentFilter("wechat_intent_login"));
            this.loginHelper.loginWechat();
            EventFacade.report(new TrackEvent(2500, 8));
            return;
        }
        onBackPressed();
        // Called right after onBackPressed, so the exit uses the fade-in and push-bottom-out
        // animations.
        overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
        // CANCEL_LOGIN goes through the LocalBroadcastManager for AppEngine's context, so local
        // listeners learn that the login was dismissed.
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(new Intent("com.sollenex.android.intent.action.CANCEL_LOGIN"));
        EventFacade.report(new TrackEvent(2502, 0));
    }

    private void handlePhoneLogin(boolean isSuccess) {
        // true requests a token through OneLoginAuthHelper(1), and only its fallback opens
        // LoginActivity. false skips the token request.
        if (isSuccess) {
            new OneLoginAuthHelper(1).requestLoginToken(this, new OneLoginAuthHelper.LoginFailureHandler() {
                @Override
                public void onLoginFallback() {
                    LoginOptionActivity.this.startLoginActivity();
                }
            });
        } else {
            startLoginActivity();
        }
    }

    private void startLoginActivity() {
        // Mode 4 goes to LoginActivity in extra_mode. Request code 100 is the one onActivityResult
        // checks. The WeChat receiver is removed first, so WeChat results no longer reach this
        // screen while LoginActivity is in front.
        Bundle bundle = new Bundle();
        bundle.putInt("extra_mode", 4);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.wechatLoginReceiver);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK keeps this screen open so that another option can be
        // tried.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // LocalBroadcastManager ignores a receiver that was never registered, so this runs safely
        // whether or not the WeChat option was tapped.
        if (this.wechatLoginReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.wechatLoginReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode swaps in the night theme. Otherwise the base class picks the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
