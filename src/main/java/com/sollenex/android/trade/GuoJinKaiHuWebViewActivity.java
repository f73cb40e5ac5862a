/*
 * Hosts an account-opening web page in a WebView and bridges it to the native app. onCreate reads
 * the page address from the intent, configures the WebView through webViewInit, attaches the error
 * view and the JsBridge under the name jsInterface, and then loads the page. After every finished
 * load the page's getStepCode script function is invoked. The page can call recordPreengagedId
 * with a JSON string whose fields are forwarded to the HTTP client. When the page asks for a file,
 * the chrome client opens a system chooser with capture options and stores the page's callback,
 * and onActivityResult later hands the picked or captured file back through that callback.
 */
package com.sollenex.android.trade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.h5.WebErrorView;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 开户webview
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class GuoJinKaiHuWebViewActivity extends AppBaseActivity {
    private String url = null;
    private WebView webView;
    private WebErrorView errorView = null;
    private ProgressBar pb_x5websdk_progress;

    /**
     * When true, the back key skips the WebView history and goes straight to the base activity's
     * handling.
     */
    private boolean backBlocked = false;


    /**
     * 存储WebView拍照生成的文件路径
     */
    private String imagePath;

    /**
     * 文件上传回调 -- Android5.0以下
     */
    private ValueCallback<Uri> fileUploadCallback;

    /**
     * 文件上传回调 -- Android5.0以上
     */
    private ValueCallback<Uri[]> fileUploadCallbackLollipop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_webview);

        // The launching intent must carry extras holding extra_url_path; getExtras() returns null
        // otherwise and this line throws.
        url = getIntent().getExtras().getString("extra_url_path");

        webViewInit();
        // Built after webViewInit so the webView field is already set; the client callbacks read
        // errorView, which is assigned before loadUrl can trigger them.
        errorView = new WebErrorView(webView, findViewById(R.id.webview_error_view));

        // 添加js交互接口类，并起别名 jsInterface
        webView.addJavascriptInterface(new JsBridge(), "jsInterface");
        // Loading comes after the bridge is added, so scripts on the first page can already reach
        // jsInterface.
        webView.loadUrl(url);

        removeSearchBoxBridge(webView);
    }

    private void webViewInit() {
        webView = (WebView) findViewById(R.id.link_webview);
        pb_x5websdk_progress = (ProgressBar) findViewById(R.id.pb);
        pb_x5websdk_progress.setMax(100);
        String useragent = webView.getSettings().getUserAgentString();
        // Appends a fixed app name and version 12.16 after a space to the default user agent,
        // giving "<default agent> <app name> 12.16".
        webView.getSettings().setUserAgentString(useragent + " " + String.format("Xueqiu Android %s", "12.16"));

        webView.getSettings().setJavaScriptEnabled(true);
        // Every load goes to the network and never uses the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Together with overview mode, a page with a wide viewport is laid out at that width and
        // zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        // Pinch zoom stays possible, but no on-screen zoom controls are shown.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                // Any load error shows the error view; onPageFinished hides it again only when
                // errorView reports the network as available.
                errorView.showError();
                super.onReceivedError(webView, i, s, s1);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                if (errorView.isNetworkOk()) {
                    errorView.hideError();
                }
                // Runs the page's getStepCode after each finished load; setTimeout with 0 defers
                // it until the current script task ends. The outer field is named explicitly
                // because the parameter shadows it.
                GuoJinKaiHuWebViewActivity.this.webView.loadUrl("javascript:setTimeout(function(){getStepCode()}, 0)");
                dismissLoadingDialog();
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                if (sslErrorHandler != null) {
                    try {
                        // Cancelling aborts a load whose certificate failed validation instead of
                        // proceeding with it; anything the handler throws is only logged.
                        sslErrorHandler.cancel();
                    } catch (Exception e) {
                        LogManager.INSTANCE.error(e);
                    }
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                setTitle(s);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // The bar is hidden at 100 and shown otherwise, so progress 40 shows the bar
                // filled to 40 of 100.
                if (i == 100) {
                    pb_x5websdk_progress.setVisibility(View.GONE);
                } else {
                    pb_x5websdk_progress.setVisibility(View.VISIBLE);
                }
                pb_x5websdk_progress.setProgress(i);
                super.onProgressChanged(webView, i);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {

                // Only one request is pending at a time; WebView expects every chooser callback to
                // be answered, so an unanswered earlier one receives null first.
                if (fileUploadCallbackLollipop != null) {
                    fileUploadCallbackLollipop.onReceiveValue(null);
                }
                fileUploadCallbackLollipop = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is offered only if some app handles image capture and the
                // target file could be created.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", imagePath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        LogManager.INSTANCE.error("Image file creation failed", ex);
                    }
                    if (photoFile != null) {
                        // The "file:" prefix makes a URI string that onActivityResult parses when
                        // the camera returns no data intent.
                        imagePath = "file:" + photoFile.getAbsolutePath();
                        // The camera writes the full image into the temp file instead of returning
                        // a thumbnail.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        // A null intent drops the camera option from the lists below.
                        takePictureIntent = null;
                    }
                }
                Intent captureVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                List<Intent> intentList = new ArrayList<>();
                // With no accept types, photo (when available) and video capture are offered.
                // Otherwise an image/ type adds the photo intent, a video/ type adds the video
                // intent, and other types add nothing. For example, ["image/png","image/jpeg"]
                // adds the photo intent twice.
                if (acceptTypes == null || acceptTypes.length <= 0) {
                    if (takePictureIntent != null) {
                        intentList.add(takePictureIntent);
                    }
                    intentList.add(captureVideoIntent);
                } else {
                    for (String acceptType : acceptTypes) {
                        if (acceptType.startsWith("image/")) {
                            if (takePictureIntent != null) {
                                intentList.add(takePictureIntent);
                            }
                        } else if (acceptType.startsWith("video/")) {
                            intentList.add(captureVideoIntent);
                        }
                    }
                }

                // The chooser wraps the generic content picker for any type, and the capture
                // intents appear as extra initial options.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                if (intentList.size() > 0) {
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Intent[0]));
                }

                // Request code 1 is the value onActivityResult checks before answering the
                // callback.
                startActivityForResult(chooserIntent, 1);
                // Returning true tells WebView that the app will answer filePathCallback itself.
                return true;
            }
        });
    }

    /**
     * 创建图片文件
     */
    private File createImageFile() throws IOException {
        // createTempFile inserts random digits between the prefix and ".jpg", giving names like
        // img_<millis>_<digits>.jpg in the shared Pictures directory.
        String imageFileName = "img_" + String.valueOf(System.currentTimeMillis()) + "_";
        File image = File.createTempFile(imageFileName, ".jpg",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        return image;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the first key-down of BACK, not auto-repeats, steps back through web history. Every
        // other key, or BACK with no history, goes to the base activity.
        if (!backBlocked
                && webView != null
                // 如果webview不能返回上一页，则finish()
                && webView.canGoBack()
                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                && keyEvent.getRepeatCount() == 0) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its parent before destroy; nulling the field makes onKeyDown
        // skip the WebView afterwards.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * jsInterface handler
     */
    class JsBridge {
        /**
         * Called from page script through jsInterface. JSON that fails to parse or parses to null
         * is ignored silently, and each field that JsonFieldReader reports absent becomes "". For
         * example, {"stepCode":"2","reqId":"r1"} sends empty preengagedId and mobileNo.
         */
        @JavascriptInterface
        public void recordPreengagedId(String data) {
            JsonObject jsonObjectData;
            try {
                jsonObjectData = GsonHolder.GsonProvider.getGson().fromJson(data, JsonObject.class);
            } catch (JsonSyntaxException ex) {
                jsonObjectData = null;
            }

            if (jsonObjectData == null) {
                return;
            }

            String mStepCode = !JsonFieldReader.isAbsent(jsonObjectData, "stepCode")
                    ? jsonObjectData.get("stepCode").getAsString() : "";
            String mReqId = !JsonFieldReader.isAbsent(jsonObjectData, "reqId")
                    ? jsonObjectData.get("reqId").getAsString() : "";
            String mPreengagedId = !JsonFieldReader.isAbsent(jsonObjectData, "preengagedId")
                    ? jsonObjectData.get("preengagedId").getAsString() : "";
            String mMobileNo = !JsonFieldReader.isAbsent(jsonObjectData, "mobileNo")
                    ? jsonObjectData.get("mobileNo").getAsString() : "";

            // Sends the session token time, the fixed code "GJZQ" and the four fields. The success
            // handler is empty and errors are ignored, so nothing is reported back to the page.
            ApiManager.getHttpClient().recordPreengagedId(
                    AccountSession.getInstance().getTokenTime(), "GJZQ",
                    mStepCode, mReqId, mPreengagedId, mMobileNo,
                    new HostBoundListener(GuoJinKaiHuWebViewActivity.this) {

                        @Override
                        public void onResponse(Object response) {
                            // The cast requires the client to deliver a JsonObject.
                            handleSuccess((JsonObject) response);
                        }

                        public void handleSuccess(JsonObject data) {
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException err) {
                        }
                    });
        }
    }

    /**
     * Removes the interface named searchBoxJavaBridge_ only on API levels from HONEYCOMB up to,
     * but not including, JELLY_BEAN_MR1, and returns whether it did.
     */
    private boolean removeSearchBoxBridge(WebView webView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        return true;
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode switches to the night theme; otherwise the base activity chooses the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // API 21 and later answer the Uri[] callback stored by onShowFileChooser; older versions
        // use the single-Uri callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (fileUploadCallbackLollipop == null) {
                return;
            }

            // A cancelled chooser or a different request still gets null, which releases the
            // page's pending file input.
            if (resultCode != RESULT_OK || requestCode != 1) {
                fileUploadCallbackLollipop.onReceiveValue(null);
                fileUploadCallbackLollipop = null;
                return;
            }

            Uri[] results = null;
            // A camera capture written to EXTRA_OUTPUT comes back without a data intent, so the
            // saved imagePath is used. A picked file comes back as a data string such as a content
            // URI, giving a one-element array. If neither exists, null is passed.
            if (data == null) {
                if (imagePath != null) {
                    results = new Uri[]{Uri.parse(imagePath)};
                }
            } else {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            fileUploadCallbackLollipop.onReceiveValue(results);
            // Cleared so a later chooser never answers a callback that was already used.
            fileUploadCallbackLollipop = null;
        } else {
            if (requestCode != 1) {
                return;
            }

            if (fileUploadCallback == null) {
                return;
            }

            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            fileUploadCallback.onReceiveValue(result);
            fileUploadCallback = null;
        }
    }
}
