/*
 * Shows a web page inside a fragment's WebView and lets that page open links and trigger native
 * sharing. onViewCreated must call ensureUi first, because it assigns mWebview, before setListener
 * configures it, the share bridge is attached, and the page is loaded with flags saying whether
 * WeChat and Weibo are installed. Page scripts reach ShareInjectedObject as "snbShareInjectedObj":
 * post fills the shared ShareSheet, shows its dialog and stores a callback script, which
 * didShareSuccess later runs in the same WebView. Link clicks are routed by
 * shouldOverrideUrlLoading.
 */
package com.sollenex.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollenex.android.R;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.view.widget.ShareSheet;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class LinkInSideFragment extends BaseFragment {

    private String mCurrentUrl;

    public static final String URL_PATH = "url_path";

    public static final String URL_NAME = "url_name";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.str_home_tips);
        return inflater.inflate(R.layout.fragment_link_inside, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureUi();
        setListener();
        // getArguments() must be non-null here; without a URL_NAME entry the title set in
        // onCreateView stays.
        String title = getArguments().getString(URL_NAME);
        if (title != null) {
            setTitle(title);
        }
        String path = getArguments().getString(URL_PATH);

        mShareSheet = new ShareSheet(getActivity());
        mWebview.addJavascriptInterface(new ShareInjectedObject(mShareSheet, getContext(), mWebview), "snbShareInjectedObj");
        StringBuilder builder = new StringBuilder();
        // The flags are joined with "&" if the path already has a query string, else they start
        // one: "a.html" becomes "a.html?wechat_installed=1&weibo_installed=0" when only WeChat is
        // installed.
        if (path.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        mCurrentUrl = path + builder.append("wechat_installed=").append(mShareSheet.isWXInstalled() ? 1 : 0)
                                   .append("&weibo_installed=").append(mShareSheet.isWeiboInstalled() ? 1: 0)
                                   .toString();
        mWebview.loadUrl(mCurrentUrl);
    }

    private void ensureUi() {
        mWebview = (WebView) findViewById(R.id.webview);
        mWebview.setBackgroundColor(Color.WHITE);
        // API level 11 introduced setLayerType, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    private void setListener() {
        mWebview.getSettings().setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE each load goes to the network, so the install flags and page content
        // are never served stale.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
        mWebview.getSettings().setSupportZoom(true); // 支持缩放
        mWebview.getSettings().setBuiltInZoomControls(false); // 不显示缩放工具

        mWebview.setWebChromeClient(new WebChromeClient());

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The lookup is repeated and null-checked because the progress bar may not be
                // found when a load finishes.
                if (null != findViewById(R.id.progressBar)) {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
                view.loadUrl("javascript:alert(1);");
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("stocks://")) {
                    SNBLinkJumpHandler.linksToJump(url.replace("stocks://", "http://stocks.example/"), getActivity());
                } else if (SnowBall.isInternalUrl(url)) {
                    view.loadUrl(url);
                } else {
                    SNBLinkJumpHandler.linksToJump(url, getActivity());
                }
                // Returning true stops the WebView from navigating on its own; internal URLs are
                // reloaded explicitly above, so every navigation goes through this routing.
                return true;
            }

        });
    }

    private WebView mWebview;

    private ShareSheet mShareSheet;

    /**
     * Bridges page script to native sharing; one instance is bound to one ShareSheet, context and
     * WebView.
     */
    public static class ShareInjectedObject implements ShareSheet.ShareResultListener {

        ShareSheet mShareSheet;

        private Context mContext;

        private WebView mWebView;

        public ShareInjectedObject(ShareSheet shareSheet, Context context, WebView webView) {
            mShareSheet = shareSheet;
            // Registering here makes this object the sheet's result listener, so didShareSuccess
            // is called for shares started by post.
            mShareSheet.setResultListener(this);
            mContext = context;
            mWebView = webView;

        }

        /**
         * 跳转动作
         *
         * @param urlString
         */
        public void jump(String urlString) {
            SNBLinkJumpHandler.linksToJump(urlString, mContext);
        }

        /**
         * 分享动作,取JS传来的各个参数
         *
         * @param jsonStr {
         *                  title:string,
         *                  img:string,
         *                  message:string,
         *                  link:string,
         *                  type:string,
         *                  callback:string
         *                  }
         */
        public void post(String jsonStr) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonStr);
                ShareSheet.ShareMessage shareMessage = new ShareSheet.ShareMessage();
                String title = jsonObject.getString("title");
                shareMessage.setTitle(title);
                String imageUrl = jsonObject.getString("img");
                shareMessage.setImgUrl(imageUrl);
                String content = jsonObject.getString("message");
                shareMessage.setText(content);
                String link = jsonObject.getString("link");
                shareMessage.setUrl(link);
                // A missing "type" key throws here, so the dialog is not shown.
                jsonObject.getString("type");

                mShareSheet.setShareMessage(shareMessage);

                // Bridge methods are called off the UI thread, so showing the dialog is posted to
                // the main looper.
                Handler mainHandler = new Handler(mContext.getMainLooper());
                final Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mShareSheet.showShareDialog();
                    }
                };
                mainHandler.post(myRunnable);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // jsonObject is non-null whenever the string parsed, even if a later key was missing,
            // so a callback can be stored for a share that was never shown; each call replaces the
            // previous callback.
            if (jsonObject != null) {
                try {
                    mCallback = jsonObject.getString("callback");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            DebugLog.d();
        }

        private String mCallback;

        /**
         * 分享结果回调
         *
         * @param success
         */
        @Override
        public void didShareSuccess(Boolean success) {
            // Only a successful share with a stored callback runs script; the callback string is
            // executed as JavaScript in the page, and it stays stored, so a later success runs it
            // again unless post replaces it.
            if (success && null != mCallback) {

                DebugLog.d();
                final String js = mCallback;
                mWebView.loadUrl("javascript:" + js);
            }
        }
    }

}
