/*
 * Shows a privacy dialog with a WebView page and reports agreement to the server, and decides
 * whether the dialog is needed at all. checkAndShowPrivacyDialog is the entry point. It skips
 * logged-in users and users whose stored flag is true. Otherwise it fetches the state from the
 * server, stores whether it equals agreeCode, and shows the dialog if it does not. Tapping agree
 * sends agreeCode through reportAgreement and dismisses the dialog. The context is cast to
 * Activity when sizing and showing the dialog, so it must be an Activity.
 */
package com.sollenex.android.publictimeline.core;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.AgreementDialog;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.gear.account.AccountSession;

public class PrivacyAgreementDialogManager {
    private Context context;
    /**
     * State code that marks an agreed user: it is sent on agree and compared against the fetched
     * state.
     */
    private static int agreeCode = 2;

    public PrivacyAgreementDialogManager(Context context) {
        this.context = context;
    }

    public void showPrivacyDialog() {
        final AgreementDialog privacyDialog = new AgreementDialog(context, R.layout.dialog_protect_privacy);
        final WebView webView = (WebView) privacyDialog.findViewById(R.id.link_webview);
        // JavaScript and DOM storage are on so the page's scripts can run, and LOAD_NO_CACHE makes
        // each show fetch the page afresh.
        webView.getSettings().setJavaScriptEnabled(true);
        //缓存设置
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //禁止播放文件允许
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true); //support load chapter overview
        webView.getSettings().setUseWideViewPort(true); //support load wide content
        webView.getSettings().setSupportZoom(true); //support zoom
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true); //dom storage api support
        webView.setVerticalScrollBarEnabled(true);

        // Link taps inside the page go through PrivacyWebViewClient to the app's router instead of
        // loading in this WebView.
        webView.setWebViewClient(new PrivacyWebViewClient());//不使用webview内置浏览器
        webView.setBackgroundColor(ResourceUtil.getAttrColor(R.attr.attr_bg_color, context.getTheme()));
        // The night URL is chosen when ThemeManager reports night mode, matching the theme
        // background colour set just above.
        String privacyPage = context.getString(ThemeManager.getInstance().isNightMode() ? R.string.privacy_protext_url_night : R.string.privacy_protext_url);
        webView.loadUrl(privacyPage);

        Window window = privacyDialog.getWindow();
        // Sizes the window to 80% of the display width and 60% of its height; on a 1080 by 1920
        // display that gives 864 by 1152, truncated by the int casts.
        Display display= ((Activity)context).getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (display.getWidth()*0.8);
        attributes.height = (int) (display.getHeight()*0.6);
        window.setAttributes(attributes);

        // Back press and outside touches cannot close it, so the agree button is the only way out
        // shown here.
        privacyDialog.setCancelable(false);

        privacyDialog.findViewById(R.id.tv_agree).setOnClickListener(v -> onAgreeClicked(privacyDialog, v));
        // Showing a dialog on a finishing Activity can fail, so the show is skipped then and the
        // built dialog is never displayed.
        if (!((Activity)context).isFinishing()) {
            privacyDialog.show();
        }
    }

    private void onAgreeClicked(AgreementDialog privacyDialog, View v) {
        reportAgreement(agreeCode);
        privacyDialog.dismiss();
    }

    /**
     * Uploads the given state code; both callbacks are empty, so nothing here checks the result or
     * updates the stored flag.
     */
    public void reportAgreement(int code) {
        ApiManager.getHttpClient().uploadPrivacyAgreementState(code, new HttpCallback<Boolean>() {
            @Override
            public void onError(SNBFClientException exc) {

            }

            @Override
            public void onResponse(Boolean aBoolean) {

            }
        });
    }


    /**
     * Logged-in users never see the dialog. If reading the stored flag throws, the flag is cleared and
     * the server is asked instead.
     */
    public void checkAndShowPrivacyDialog() {
        if (AccountSession.getInstance().isLoggedIn()) return;
        try {
            boolean isAgreed = PreferenceHelper.getUserPrivacyAgreement1131(false);
            if (isAgreed) return;
        } catch (Exception ex) {
            PreferenceHelper.clearUserPrivacyAgreement1131();
        }
        ApiManager.getHttpClient().fetchPrivacyAgreementState(new HttpCallback<Integer>() {
            @Override
            public void onResponse(Integer code) {
                // Caches the server's answer so later calls return early on a stored true; a code
                // of 2 stores true and shows nothing, and any other code stores false and shows
                // the dialog.
                PreferenceHelper.setUserPrivacyAgreement1131(code == agreeCode);
                if (code != agreeCode) {
                    showPrivacyDialog();
                }
            }

            @Override
            public void onError(SNBFClientException exc) {
                ErrorHandler2.handle(exc);
            }
        });
    }

    private class PrivacyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            UrlRouter.route(url, context);
            return true;
        }
    }
}
