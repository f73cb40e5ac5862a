package com.sollenex.android.community.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.rensara.framework.image.BitmapObserver;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.message.MessageBus;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.UrlRouter;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.community.WebViewPool;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.status.ids.StatusId;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.util.JsStringEscaper;
import com.sollenex.gear.util.JsonFieldReader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * 用WebView加载Html页面渲染正文
 */
public class SNBStatusWebView extends LinearLayout {

    /**
     * Taken from WebViewPool; if the pool returns none it stays null and nothing is added to this
     * layout.
     */
    private WebView webView;
    private boolean  initialized = true;
    /**
     * The last rendered status, reused by the re-render in onLayoutChanged and for the StatusId
     * message.
     */
    private Status status;
    private Context context;
    /**
     * Counts preloads started; completedCount counts failed preloads, and when the two are equal
     * the image loader is reset.
     */
    private int expectedImageCount = 0;
    private int completedCount = 0;
    /**
     * False until the first zero-height layout; after that, zero-height layouts trigger a
     * re-render.
     */
    private boolean layoutReady = false;

    public SNBStatusWebView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBStatusWebView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initWebView();
    }

    public SNBStatusWebView(Context context) {
        this(context, null);
    }

    private void initWebView() {
        webView = WebViewPool.getInstance().obtainWebView(context);

        if (webView == null) {
            return;
        }

        // When pool preloading is enabled, the template is not loaded here.
        if (!WebViewPool.getInstance().isPreloadEnabled()) {
            WebViewPool.getInstance().loadTemplate(webView);
        }
        webView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .WRAP_CONTENT);
        addView(webView, layoutParams);
        webView.setWebViewClient(new JsWebViewClient());

        webView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight,
                                           oldBottom) -> onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight,
                oldBottom));
    }

    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft,
                                 int oldTop, int oldRight, int oldBottom) {
        LogManager.instance.debug(String.format(Locale.CHINA, "%d %d %d bottom-%d %d %d %d oldBottom-%d", left, top,
                right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        // This view's height is reset to WRAP_CONTENT on every layout so that it follows the web
        // content.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;

        // A growing bottom edge, for example from 800 to 1200, posts the status id on the message
        // bus.
        if (bottom > oldBottom && status != null) {
            // 高度增加时发送事件
            MessageBus.INSTANCE.post(new StatusId(status.getStatusId()));
        } else if (bottom == 0 && oldBottom == 0) {
            // A layout with both bottom edges at 0 only sets the flag the first time; later ones
            // re-render the stored status and reapply the saved font size level, which defaults to
            // 1.
            if (layoutReady) {
                render(status);
                setFontSize(SnowballPrefs.getEditor().getInt(ResourceUtil.getString(R.string.key_font_size_level), 1));
            } else {
                layoutReady = true;
            }
        }
    }

    private class JsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        @SuppressLint("NewApi")
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling the handler stops the load that hit the certificate error.
            if (handler != null) {
                try {
                    handler.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("js://")) {
                String jsStatement = url.replace("js://", "");
                try {
                    jsStatement = URLDecoder.decode(jsStatement, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    LogManager.instance.error(e);
                }

                if ("init_complete".equals(jsStatement)) {
                    initialized = true;
                } else if ("render_complete".equals(jsStatement)) {
                    LogManager.instance.debug("html render complete");
                    webView.invalidate();
                } else if (jsStatement.startsWith("{")) {
                    // JSON messages carry a name and a data object; viewImage opens the browser,
                    // loadImage requests a URL for a given index, and other names are ignored.
                    JsonObject obj = GsonProvider.getGson().fromJson(jsStatement, JsonObject.class);
                    String messageName = JsonFieldReader.getString(obj, "name");
                    JsonObject data = obj.getAsJsonObject("data");

                    if ("viewImage".equals(messageName)) {
                        openImageViewer(data);
                    } else if ("loadImage".equals(messageName)) {
                        String imageUrl = JsonFieldReader.getString(data, "url");
                        int index = JsonFieldReader.getInt(data, "index");
                        loadImage(imageUrl, index);
                    }
                }

                // Returning true in both branches means the WebView never navigates by itself; any
                // other URL goes to UrlRouter instead.
                return true;
            } else {
                UrlRouter.route(url, context);
            }

            return true;
        }
    }

    /**
     * 渲染详情html页面
     */
    public void render(Status status) {
        this.status = status;
        // Sends the screen width in dp minus 32; for example, 1080px at density 3 is 360dp and is
        // sent as "328".
        callJs("setScreenWidth", String.valueOf(DensityUtil.px2dp(getContext(), DisplayUtils.getScreenWidth
                (getContext())) - 32));
        callJs("setWifiState", NetworkUtil.isWifiConnected() ? "1" : "0");

        // Null or empty text is sent as "", and the picture sizes are sent as JSON.
        callJs("renderStatus", TextUtils.isEmpty(status.getText()) ? "" : status.getText(),
                GsonHolder.getGson().toJson(status.getPicSizes()));
    }

    /**
     * 设置字体
     */
    public void setFontSize(int fontLevel) {
        callJs("changeFontSizeLevel", String.valueOf(fontLevel));
    }

    private void openImageViewer(JsonObject data) {
        // The data object carries currentUrl, a urls string and a currentPosition object with
        // left, top, width and height in dp.
        String currentUrl = JsonFieldReader.getString(data, "currentUrl");
        String urls = JsonFieldReader.getString(data, "urls");

        ImageBrowse.Companion.fromContext(context)
                .builder()
                .setCurrentUrl(currentUrl)
                .setUrl(urls)
                .setPositions(buildImagePositions(currentUrl, data.getAsJsonObject("currentPosition")))
                .start();

        // 统计
        EventFacade.report(new TrackEvent(1700, 34));
    }

    private ArrayList<ImageViewPosition> buildImagePositions(String currentUrl, JsonObject currentPosition) {
        ArrayList<ImageViewPosition> positions = new ArrayList<>();
        int left = JsonFieldReader.getInt(currentPosition, "left");
        int top = JsonFieldReader.getInt(currentPosition, "top");
        int width = JsonFieldReader.getInt(currentPosition, "width");
        int height = JsonFieldReader.getInt(currentPosition, "height");
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        // Page coordinates are in dp relative to the WebView, so they are converted to px and
        // offset by its screen position; for example, left 16dp at density 3 becomes 48 plus
        // location[0].
        left = (int) (DisplayUtils.dipToPx(context, left) + location[0]);
        top = (int) (DisplayUtils.dipToPx(context, top) + location[1]);
        width = (int) DisplayUtils
                .dipToPx(context, width);
        height = (int) DisplayUtils.dipToPx(context, height);
        ImageViewPosition imageViewPosition = new ImageViewPosition(currentUrl, left, top,
                width,
                height);
        positions.add(imageViewPosition);

        return positions;
    }

    private void loadImage(String url, int index) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageRequest2 imageRequest = new ImageRequest2().url(url);
        // A cached file is sent to the page at once; otherwise the image is downloaded first.
        File imageFile = ImageLoader.INSTANCE.getCachedFile(imageRequest);
        if (imageFile != null && imageFile.exists()) {
            scheduleShowImage(imageFile.getAbsolutePath(), index);
        } else {
            preloadImage(getContext(), url, index);
        }

    }

    public void preloadImage(Context ctx, String imageUrl, int imageIndex) {
        expectedImageCount++;
        ImageRequest2 imageRequest = new ImageRequest2()
                                .url(imageUrl);

        ImageLoader.INSTANCE.load(imageRequest).subscribeWith(new BitmapObserver() {
            @Override
            public void onBitmap(@NotNull Bitmap bitmap) {
                // 页面已关闭时不再处理
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                LogManager.instance.debug("load complete");

                // After the download the cache is queried again because the page needs a file
                // path, not the bitmap; without a file, an empty path is sent for this index.
                ImageRequest2 imageRequest = new ImageRequest2()
                                        .url(imageUrl);
                File imageFile = ImageLoader.INSTANCE.getCachedFile(imageRequest);
                if (imageFile != null && imageFile.exists()) {
                    scheduleShowImage(imageFile.getAbsolutePath(), imageIndex);
                } else {
                    scheduleShowImage("", imageIndex);
                }
            }

            @Override
            public void onFailure(@NotNull Throwable error) {
                super.onFailure(error);
                // Failures send an empty path, so the page still gets an answer for the index.
                scheduleShowImage("", imageIndex);
                completedCount++;
                if (expectedImageCount == completedCount) {
                    ImageLoader.INSTANCE.reset();
                }
            }
        });

    }

    private void scheduleShowImage(String filePath, int imageIndex) {
        // Runs on the main worker so the WebView call happens there, whatever thread the loader
        // callback uses.
        RxSchedulers.mainWorker.schedule(() -> showImage(filePath, imageIndex));
    }

    private void showImage(String absolutePath, int imageIndex) {
        callJs("showImage", absolutePath, String.valueOf(imageIndex));
    }

    public void callJs(String funcName, String... params) {
        if (TextUtils.isEmpty(funcName)) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            // Each argument is escaped, quoted and joined with ", ": callJs("showImage", "/a.jpg",
            // "2") becomes showImage("/a.jpg", "2"), and no arguments give f().
            for (int i = 0; i < params.length; i++) {
                String param = params[i];
                if (i == 0) {
                    sb.append(String.format("\"%s\"", JsStringEscaper.escape(param)));
                } else {
                    sb.append(String.format(", \"%s\"", JsStringEscaper.escape(param)));
                }
            }
            String para = sb.toString();
            // If the pool gave no WebView, the call throws and ends in the catch below.
            evaluateJs(webView, funcName, para);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void evaluateJs(WebView webView, String funcName, String para) {
        // setTimeout with 0 runs the function after the page's current task rather than inside
        // evaluateJavascript.
        webView.evaluateJavascript(String.format("javascript:setTimeout(function(){%s(%s)}, 0)", funcName, para), null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            // The WebView is destroyed on every detach, so this view cannot show content again
            // after being reattached.
            webView.destroy();
        }
    }
}
