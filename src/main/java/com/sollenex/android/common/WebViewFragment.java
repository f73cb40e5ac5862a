package com.sollenex.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.downloader.DownloadManager2;
import com.rensara.framework.downloader.DownloadResult;
import com.rensara.framework.downloader.DownloadTask;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.message.notification.builder.NotifyBuilder;
import com.rensara.framework.message.notification.builder.ProgressNotifyBuilder;
import com.sollenex.android.R;
import com.sollenex.android.base.AppConstants;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.h5.H5NativeBridge;
import com.sollenex.android.base.h5.WebErrorView;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.gear.util.ClipboardUtils;
import com.sollenex.gear.util.JsStringEscaper;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Request code 0 is the storage request for downloads, and 1 is the camera-plus-storage request
 * for the file chooser. Both the raw permission result and the EasyPermissions denial callback
 * branch on these codes.
 */
public class WebViewFragment extends AppBaseFragment implements EasyPermissions.PermissionCallbacks {

  /**
   * Original URL from the arguments. It is loaded into the first WebView, and its unwrapped form
   * is used by the second WebView, the browser action and the copy action.
   */
  private String url;
  private FollowCallback callback;
  private String source;

  public void setListener(FollowCallback callback) {
    this.callback = callback;
  }

  /**
   * Packs the four values under the keys that onCreate reads back.
   */
  public static WebViewFragment newInstance(String url, boolean fromAd, long statusId,
                                               String source) {
    Bundle args = new Bundle();
    args.putString("arg_url", url);
    args.putBoolean("arg_from_ad", fromAd);
    args.putLong("arg_status_id", statusId);
    args.putString("arg_source", source);

    WebViewFragment webViewFragment = new WebViewFragment();
    webViewFragment.setArguments(args);
    return webViewFragment;
  }


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      url = getArguments().getString("arg_url");
      fromAd = getArguments().getBoolean("arg_from_ad");
      statusId = getArguments().getLong("arg_status_id");
      source = getArguments().getString("arg_source");

      // Seeds currentUrl so onReceivedTitle has a value before the first onPageStarted arrives.
      currentUrl = url;
    }

    // The value read from the arguments is replaced here by whether url contains one of three host
    // strings. url must therefore be non-null at this point, because contains is called on it.
    fromAd = isAdUrl(url);
    // 1701 is the same page id passed to every TrackEvent in this class.
    initPageInfo(1701, String.valueOf(statusId), "新闻");
    PicUtil.enableStrictMode();
  }

  private boolean isAdUrl(String url) {
    return  url.contains("e.cn.miaozhen.com")
        || url.contains("clickc.admaster.com.cn")
        || url.contains("c.gridsumdissector.com");
  }

  /**
   * Stream of download results from the shared download manager. It is disposed before
   * resubscribing and again in onDestroy.
   */
  private Disposable subscription;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_webview, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  /**
   * fromAd and openedInApp together make onResume finish the host activity after an internal link
   * was routed natively.
   */
  private boolean fromAd;
  private boolean openedInApp;
  private boolean mproxyRequested;
  private long statusId;
  /**
   * Reset in every onResume. The pause and page-finish events measure their duration from it.
   */
  private long pageStartTime;
  /**
   * Last URL started in the first WebView. Only the first WebView updates it, so titles follow the
   * first page.
   */
  private String currentUrl;

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    firstWebView.loadUrl(url);
    // activeWebView starts as the first WebView. The error helper wraps it and uses loadingView as
    // its custom view.
    activeWebView = firstWebView;
    statusHelper = new WebErrorView(activeWebView, findViewInLayout(R.id.webview_error_view));
    statusHelper.setCustomView(loadingView);
    setupWebView(firstWebView, firstProgressBar);
    setupWebView(secondWebView, secondProgressBar);

    // Disposing any earlier subscription stops a recreated view from stacking a second listener.
    if (subscription != null && !subscription.isDisposed()) {
      subscription.dispose();
    }
    // Results are delivered on the main thread because onDownloadUpdate shows a toast.
    subscription = DownloadManager2.INSTANCE.observeDownloads()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onDownloadUpdate);
  }

  /**
   * Only successful results that have a file and carry the "web-download" tag set by startDownload
   * show the tip. Other downloads through the same manager are ignored.
   */
  private void onDownloadUpdate(DownloadResult downloadResult) throws Exception {

    if (downloadResult.isSuccess()
        && downloadResult.getFile() != null
        && downloadResult.getTag() != null
        && downloadResult.getTag().equals("web-download")) {
      ToastUtils.show(getString(R.string.download_tip));
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Event type 8 carries the time since the last resume. For example, resumed at 10,000 ms and
    // paused at 25,000 ms reports duration "15000".
    TrackEvent trackEvent = new TrackEvent(1701, 8);
    trackEvent.addProperty("status_id", String.valueOf(statusId));
    trackEvent.addProperty("duration",
        String.valueOf((System.currentTimeMillis() - pageStartTime)));
    trackEvent.addProperty("source", source);
    EventFacade.report(trackEvent);
  }

  private void showDownloadDialog(String url) {
    // The name is a fixed prefix plus the URL's last path segment, so ".../files/report.apk" saves
    // as the prefix followed by "report.apk".
    String filename = "brightcap-" + Uri.parse(url).getLastPathSegment();

    // The same code is passed to enqueue and used as the id of all three notification builders.
    int requestCode = AppConstants.requestCodeCamera;
    new MaterialDialog.Builder(getContext())
        .content(getString(R.string.download_message, filename))
          .positiveText(R.string.confirm)
          .negativeText(R.string.cancel)
        .onPositive((dialog, action) -> startDownload(url, filename, requestCode, dialog, action))
        .show();
  }

  /**
   * Saves into the public Downloads directory under filename. The tag lets onDownloadUpdate
   * recognise the finished file.
   */
  private void startDownload(String url, String filename, int requestCode,
                             MaterialDialog dialog, DialogAction action) {
    DownloadTask task = new DownloadTask()
        .withTag("web-download")
        .withUrl(url).withFile(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath(),
            filename);
    // The progress notification has no known size, so it is indeterminate and is not cancelled by
    // a tap.
    ProgressNotifyBuilder progressNotifyBuilder =
        new ProgressNotifyBuilder(requestCode, "snowball.downloader")
            .withAutoCancel(false)
            .withSmallIcon(R.drawable.logo_icon_statusbar)
            .withColor(getResources().getColor(R.color.colorPrimary))
            .withTitle(getString(R.string.downloading))
            .withIndeterminate(true);

    NotifyBuilder onSuccess =
        new NotifyBuilder(requestCode, "snowball.downloader")
            .withAutoCancel(false)
            .withSmallIcon(R.drawable.logo_icon_statusbar)
            .withColor(getResources().getColor(R.color.colorPrimary))
            .withTitle(getString(R.string.download_success));

    NotifyBuilder onFailed =
        new NotifyBuilder(requestCode, "snowball.downloader")
            .withAutoCancel(false)
            .withSmallIcon(R.drawable.logo_icon_statusbar)
            .withColor(getResources().getColor(R.color.colorPrimary))
            .withTitle(getString(R.string.download_fail));

    // The manager receives the task and the three notifications, shown while running, on success
    // and on failure.
    DownloadManager2.INSTANCE.enqueue(task, requestCode,
        progressNotifyBuilder, onSuccess, onFailed);
  }

  @BindView(R.id.loading_view) RelativeLayout loadingView;
  private WebErrorView statusHelper;

  @BindView(R.id.first) RelativeLayout firstLayout;
  @BindView(R.id.first_webview) WebView firstWebView;
  @BindView(R.id.first_pb) ProgressBar firstProgressBar;

  @BindView(R.id.second) RelativeLayout secondLayout;
  @BindView(R.id.second_webview) WebView secondWebView;
  @BindView(R.id.second_pb) ProgressBar secondProgressBar;

  @BindView(R.id.webview_container) FrameLayout webViewContainer;

  /**
   * Target of canGoBack, goBack and getWebScrollX. loadInSecondWebView switches it to the second
   * WebView, and hideSecondWebView switches it back.
   */
  private WebView activeWebView;

  /**
   * Both WebViews get identical settings and clients. progressBar is captured by the chrome
   * client, so each WebView drives its own bar.
   */
  private void setupWebView(WebView webView, ProgressBar progressBar) {

    String oldAgent = webView.getSettings().getUserAgentString();
    // Appends an app tag and version to the platform user agent so pages can recognise this
    // client.
    String newAgent = oldAgent + " " + String.format("Brightcap Android %s", "12.16");
    webView.getSettings().setUserAgentString(newAgent);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    webView.getSettings().setAllowFileAccess(false);

    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setBuiltInZoomControls(false);

    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setSavePassword(false);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // MIXED_CONTENT_COMPATIBILITY_MODE only exists from API 21, hence the version check.
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
        handleDownload(url, userAgent, contentDisposition, mimetype, contentLength));

    WebViewClient webViewClient = new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode, String description,
                                  String failingUrl) {

        // Shows the error view, then reports event type 7 with result "fail" and the elapsed time
        // since the resume.
        statusHelper.showError();
        super.onReceivedError(view, errorCode, description, failingUrl);

        TrackEvent trackEvent = new TrackEvent(1701, 7);
        trackEvent.addProperty("status_id", String.valueOf(statusId));
        trackEvent.addProperty("duration",
            String.valueOf((System.currentTimeMillis() - pageStartTime)));
        trackEvent.addProperty("result", "fail");

        EventFacade.report(trackEvent);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only the first WebView records its URL, so links opened in the second WebView do not
        // change the title logic.
        if (view.getId() == R.id.first_webview) {
          currentUrl = url;
        }
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // The error view is hidden only when the helper reports the network as working, so it
        // stays up while offline.
        if (statusHelper.isNetworkOk()) {
          statusHelper.hideError();
        }
        injectThemeStyles(view, url);
        dismissLoadingDialog();

        // Saved scroll offsets belong to the first page only, so the second WebView never restores
        // one.
        if (view.getId() == R.id.first_webview) {
          restoreScrollPosition();
        }

        // Type 7 is also used for failures in onReceivedError, and result "success" tells the two
        // apart.
        TrackEvent trackEvent = new TrackEvent(1701, 7);
        trackEvent.addProperty("status_id", String.valueOf(statusId));
        trackEvent.addProperty("duration",
            String.valueOf((System.currentTimeMillis() - pageStartTime)));
        trackEvent.addProperty("result", "success");

        EventFacade.report(trackEvent);
        super.onPageFinished(view, url);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // Any certificate error cancels the load. An exception thrown by cancel is only logged.
        if (handler != null) {
          try {
            handler.cancel();
          } catch (Exception e) {
            LogManager.INSTANCE.error(e);
          }
        }
      }

      // Checks run in a fixed order and the first match wins. Returning true keeps the WebView
      // from loading the URL, and false lets it load the URL itself.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view,
                                              final String url) {

        // Once detached there is no activity to route to, so the WebView simply loads the URL.
        if (!isAdded() || getActivity() == null) {
          return false;
        }

        if (handleJsBridge(url)) {
          return true;
        } else if (SnowBall.isInternalUrl(url) &&
            UrlRouter.route(url, getActivity())) {
          // Lets onResume finish an ad page once the user has been routed to a native screen.
          openedInApp = true;
          return true;
        } else if (url.startsWith("js://mproxy")) {
          mproxyRequested = true;
          if (callback != null) {
            callback.onReady();
          }
          return true;
        } else if (url.startsWith("js://hidemore")) {

          if (callback != null) {
            callback.onFinish();
          }
          return true;
        } else if (url.startsWith("js://")) {
          return true;
        } else if (url.startsWith("tel:")) {
          // ACTION_DIAL only fills in the dialer; it does not place the call.
          Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
          startActivity(intent);
          return true;
        } else if (url.startsWith("intent:")) {
          try {
            // Clearing the component and selector and adding BROWSABLE makes the parsed intent
            // resolve only through its action, data and categories, not a named component. A bad
            // URI or a missing target app is logged, and the URL is consumed either way.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= 15) {
              intent.setSelector(null);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          } catch (Exception e) {
            LogManager.INSTANCE.error(e);
          }
          return true;
        } else if (url.equals("close://")) {
          getActivity().finish();
          return true;
        } else if (url.startsWith("http") || url.startsWith("ftp")) {
          // The payment SDK decides first whether the URL starts a payment. If it does, the result
          // callback later loads a return URL into this WebView.
          PayTask alipayTask = new PayTask(getActivity());
          boolean isIntercepted = alipayTask.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(H5PayResultModel result) {

              // The default return URL carries the encoded original URL. A non-empty return URL
              // from the SDK result replaces it.
              String returnUrl = "https://brightcap.example/service/pay/fail?from=" + encodeUrl(url);
              if (!TextUtils.isEmpty(result.getReturnUrl())) {
                returnUrl = result.getReturnUrl();
              }

              if (!TextUtils.isEmpty(returnUrl)) {
                String finalreturnUrl = returnUrl;
                // Posted to the WebView this client was built for, so the load runs on that view's
                // thread.
                webView.post(new Runnable() {
                  @Override
                  public void run() {

                    webView.loadUrl(finalreturnUrl);
                  }
                });
              }
            }
          });

          if (isIntercepted) {
            return true;
          }

          // URLs the payment SDK does not intercept may move to the second WebView. Otherwise
          // control reaches the final return false and the current WebView loads the URL.
          if (loadInSecondWebView(url, view)) {
            return true;
          }
        } else {
          // Any remaining scheme, such as mailto:, is handed to the system. A failure to start is
          // logged and the URL is still consumed.
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          } catch (Exception e) {
            LogManager.INSTANCE.error(e);
          }
          return true;
        }

        return false;
      }
    };

    webView.setWebViewClient(webViewClient);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {

        if (getActivity() == null) {
          return;
        }

        if (currentUrl.startsWith(UrlRouter.QUERY_WRAP_PREFIX)
            || currentUrl.startsWith(UrlRouter.PLAIN_WRAP_PREFIX)) {
          getActivity().setTitle(getHostFromUrl(currentUrl));
        } else {
          getActivity().setTitle(title);
        }
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // The bar hides at 100 and reappears whenever a new load reports less.
        if (newProgress == 100) {
          progressBar.setVisibility(View.GONE);
        } else {
          progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
      }

      @Override
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                       FileChooserParams fileChooserParams) {

        if (getActivity() == null || !isAdded()) {
          return false;
        }

        // A chooser still pending is answered with null before the new one replaces it, so no
        // callback is left unanswered.
        if (WebViewFragment.this.filePathCallback != null) {
          WebViewFragment.this.filePathCallback.onReceiveValue(null);
        }
        WebViewFragment.this.filePathCallback = filePathCallback;

        WebViewFragment.this.fileChooserParams = fileChooserParams;
        openImageChooser();

        // Returning true means this fragment now owns filePathCallback and must answer it, either
        // in onActivityResult or on the permission-denied paths.
        return true;
      }
    });
  }

  /**
   * Remembered while storage permission is requested, then reused by the code-0 branch of
   * onRequestPermissionsResult. It starts empty so that branch does nothing when no download is
   * pending.
   */
  private String pendingDownloadUrl = "";

  private void handleDownload(String url, String userAgent, String contentDisposition,
                              String mimetype, long contentLength) {

    if (getContext() == null || !isAdded() || getActivity() == null) {
      return;
    }

    if (url.matches("^.*?\\.(pdf|PDF)$")) {
      if (callback != null) {
        callback.onError(url);
        return;
      }
    }

    if (Uri.parse(url).getPathSegments() == null) {
      return;
    }

    // 请求权限，开始下载
    if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      showDownloadDialog(url);
    } else {
      pendingDownloadUrl = url;

      EasyPermissions.requestPermissions(this,
          ResourceUtil.getString(R.string.permission_tip_phone_file),
          0,
          Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
  }

  /**
   * Started through the host activity with request code 1, so the activity must pass the result on
   * to this fragment's onActivityResult before filePathCallback is answered. Without both
   * permissions it requests them under code 1, and a grant calls this method again.
   */
  private void openImageChooser() {

    if (getActivity() == null) {
      return;
    }

    // 用户可选择的选项
    Intent contentSelectionIntent = new Intent(Intent.ACTION_CHOOSER);

    contentSelectionIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
    if (EasyPermissions.hasPermissions(getActivity(), imagePermissions)) {
      addCaptureIntents(contentSelectionIntent, fileChooserParams);

      getActivity()
          .startActivityForResult(contentSelectionIntent, 1);
    } else {
      EasyPermissions.requestPermissions(this,
          ResourceUtil.getString(R.string.permission_tip_phone_camera),
          1, imagePermissions);
    }
  }

  /**
   * createTempFile adds a unique part between prefix and suffix, giving names like
   * "img_<millis>_<random>.jpg" in the public Pictures directory. It throws IOException when the
   * file cannot be created.
   */
  private File createImageFile() throws IOException {
    String timeStamp = String.valueOf(System.currentTimeMillis());
    String imageFileName = "img_" + timeStamp + "_";
    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    File file = File.createTempFile(imageFileName, ".jpg", storageDir);
    return file;
  }

  private void addCaptureIntents(Intent contentSelectionIntent,
                                 WebChromeClient.FileChooserParams fileChooserParams) {

    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // The camera option is offered only when some activity handles image capture. It is dropped,
    // set to null, when the target file cannot be created.
    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      // Create the File where the photo should go
      File photoFile = null;
      try {
        photoFile = createImageFile();
        takePictureIntent.putExtra("PhotoPath", cameraImagePath);
      } catch (IOException ex) {
        LogManager.INSTANCE.error("Image file creation failed", ex);
      }
      if (photoFile != null) {
        // Recorded with a "file:" scheme so onActivityResult can return it as a Uri when the
        // camera sends back no data.
        cameraImagePath = "file:" + photoFile.getAbsolutePath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
            Uri.fromFile(photoFile));
      } else {
        takePictureIntent = null;
      }
    }


    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
    fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
    fileIntent.setType("*/*");

    // With no accept types, both camera and video capture are offered. Otherwise image/ types add
    // the camera and video/ types add video capture. For example, ["video/mp4"] offers video
    // capture beside the file picker, and ["application/pdf"] leaves only the file picker.
    final String[] acceptTypes = fileChooserParams.getAcceptTypes();
    List<Intent> extraIntents = new ArrayList<>();
    if (acceptTypes == null || acceptTypes.length <= 0) {
      if (takePictureIntent != null) {
        extraIntents.add(takePictureIntent);
      }
      extraIntents.add(takeVideoIntent);
    } else {
      for (String type : acceptTypes) {
        if (type.startsWith("image/")) {
          if (takePictureIntent != null) {
            extraIntents.add(takePictureIntent);
          }
        } else if (type.startsWith("video/")) {
          extraIntents.add(takeVideoIntent);
        }
      }
    }
    // The file picker is the chooser's main target, and the capture intents appear as extra
    // choices.
    contentSelectionIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);

    if (extraIntents.size() > 0) {
      contentSelectionIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
          extraIntents.toArray(new Intent[0]));
    }
  }

  private static String[] imagePermissions = {Manifest.permission.CAMERA,
      Manifest.permission.WRITE_EXTERNAL_STORAGE};

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (getActivity() == null) {
      return;
    }

    // Code 0 reopens the download dialog only when storage is now granted and a URL is pending.
    if (requestCode == 0
        && EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        && !TextUtils.isEmpty(pendingDownloadUrl)) {

      showDownloadDialog(pendingDownloadUrl);
    } else if (requestCode == 1) {

      // Code 1 retries the chooser after a grant. A refusal answers the page's callback with null
      // so the page is not left waiting.
      if (EasyPermissions.hasPermissions(getActivity(), imagePermissions)) {
        openImageChooser();
      } else {
        if (filePathCallback != null) {
          filePathCallback.onReceiveValue(null);
          filePathCallback = null;
        }
      }
    }
  }

  private boolean handleJsBridge(String url) {

    String command = "js://";

    if (!TextUtils.isEmpty(url) && url.startsWith(command)) {

      String action = url.substring(command.length());
      try {
        action = URLDecoder.decode(action, "utf-8");
      } catch (UnsupportedEncodingException e) {
        LogManager.INSTANCE.error(e);
      }

      if (action.startsWith("{")) {

        Gson gson = GsonHolder.gsonProvider.get();
        JsonObject jsonObject;
        try {
          jsonObject = gson.fromJson(action, JsonObject.class);
        } catch (RuntimeException e) {
          LogManager.INSTANCE.error(e);
          return false;
        }
        // A missing or non-primitive name is ignored, so the method falls through to return false.
        if (jsonObject.has("name") && jsonObject.get("name").isJsonPrimitive()) {

          String name = jsonObject.get("name").getAsString();
          if (name.equals("viewImage")) {
            String urls = JsonFieldReader.getString(jsonObject, "urls");
            String currentUrl = JsonFieldReader.getString(jsonObject, "currentUrl");

            JsonObject currentPosition = null;
            if (jsonObject.has("currentPosition")) {
              currentPosition = jsonObject.get("currentPosition").getAsJsonObject();
            }
            showImageViewer(urls, currentUrl, currentPosition);

            return true;
          } else if (name.equals("alert")) {

            String title = JsonFieldReader.getString(jsonObject, "title");
            String message = JsonFieldReader.getString(jsonObject, "message");
            String success = JsonFieldReader.getString(jsonObject, "success");
            // "success" names the JavaScript function called when the dialog is confirmed.
            String button = JsonFieldReader.getString(jsonObject, "button_title");

            showAlertDialog(title, message, success, button);
          } else if (name.equals("bindBrokerAccount")) {
            // The broker's sign-in hands back the account's tokens: {"name":"bindBrokerAccount","aid":..,"write_token":..}
            H5NativeBridge.bindBrokerAccount(getActivity(), gson.fromJson(jsonObject, BrokerAccountToken.class));
          } else if (name.equals("refreshTradeAccounts")) {
            H5NativeBridge.refreshTradeAccounts(getActivity());
          } else if (name.equals("syncSimulateAccount")) {
            H5NativeBridge.syncSimulateAccount(getActivity(), jsonObject);
          } else if (name.equals("subscribeTradeAccountEvent")) {
            H5NativeBridge.subscribeTradeAccountEvent(getActivity(), jsonObject);
          }
        }
      }
    }

    return false;
  }

  /**
   * 显示原图
   */
  public void showImageViewer(String urlsValue, String currentUrl, JsonObject currentPositionValue) {

    // Opens the image browser from the host activity with the url list and the url to show first.
    // It does nothing once detached.
    if (getActivity() == null) {
      return;
    }
    ImageBrowse.Companion.fromActivity(getActivity())
        .builder()
        .setCurrentUrl(currentUrl)
        .setUrl(urlsValue).start();
  }

  public void showAlertDialog(String title, String message, String success, String buttonTitle) {

    if (getActivity() == null) {
      return;
    }

    final String callbackName = success;
    Context context = getActivity();
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
        .title(title)
        .content(message)
        .positiveText(TextFormatter.isBlank(buttonTitle) ? getString(R.string.confirm) : buttonTitle);

    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

        // The callback always runs in the first WebView with no argument, whichever WebView sent
        // the alert.
        callJsFunction(firstWebView, callbackName, null);
      }
    });
    builder.show();
  }

  public void callJsFunction(WebView webView, String callbackName, String result) {

    if (callbackName == null || callbackName.length() == 0) {
      return;
    }

    // The name must be a dotted JavaScript identifier path. "app.onDone" passes, while "alert(1)"
    // is rejected, so only a plain function reference reaches the script.
    if (!callbackName.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
      return;
    }

    try {
      // A non-null result is escaped and quoted as a single string argument. A null result calls
      // the function with no arguments, as in "javascript:setTimeout(function(){app.onDone()},
      // 0)".
      String args = result != null ?
          String.format("\"%s\"", JsStringEscaper.escape(result)) : "";

      String command = String.format("javascript:setTimeout(function(){%s(%s)}, 0)",
          callbackName, args);

      // evaluateJavascript exists from KitKat. Older versions run the same script through loadUrl.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        webView.evaluateJavascript(command, null);
      } else {
        webView.loadUrl(command);
      }
    } catch (Throwable e) {
      LogManager.INSTANCE.error(e);
    }
  }

  private String getHostFromUrl(String url) {
    return Uri.parse(unwrapUrl(url)).getHost();
  }

  /**
   * cameraImagePath is the capture target from addCaptureIntents. legacyFileCallback serves the
   * pre-Lollipop branch of onActivityResult. filePathCallback and fileChooserParams hold the
   * pending chooser request.
   */
  private String cameraImagePath;
  private ValueCallback<Uri> legacyFileCallback;
  private ValueCallback<Uri[]> filePathCallback;
  private WebChromeClient.FileChooserParams fileChooserParams;

  private void injectThemeStyles(WebView webView, String url) {

    if (getActivity() == null || !isAdded()) {
      return;
    }

    // One specific partner page gets a style that hides its #_share and #_poster elements.
    if (url.contains("https://stock.partner" +
        ".example/omm/phonex/index_partner_brightcap.html?p_channel=bc&inner_media=brightcap")) {

      String js =
          "javascript:(function () { var styleNode = document.createElement('style');" +
              "styleNode.type = \"text/css\";" +
              "var styleText = document.createTextNode('#_share ,#_poster{ display: none;}');" +
              "styleNode.appendChild(styleText);\ndocument.getElementsByTagName('head')[0]" +
              ".appendChild(styleNode);\n})()";

      webView.loadUrl(js);
    }

    // Query-wrapped and security pages get the app theme's text, background and subtitle colors,
    // plus the user's font size.
    if (url.startsWith(UrlRouter.QUERY_WRAP_PREFIX) || isSecurityPage(url)) {

      Resources.Theme theme = getActivity().getTheme();
      int[] attrs = new int[] {R.attr.attr_color_content, R.attr.attr_color_bg,
                               R.attr.attr_blk_level4};
      TypedArray typedArray = theme.obtainStyledAttributes(attrs);

      // Theme attributes resolve to color resource ids, which are then read as colors.
      int contentColor = getResources().getColor(typedArray.getResourceId(0, 0));
      int backgroundColor = getResources().getColor(typedArray.getResourceId(1, 0));
      int subtitleColor = getResources().getColor(typedArray.getResourceId(2, 0));
      typedArray.recycle();

      firstWebView.setBackgroundColor(backgroundColor);

      // Masking drops the alpha byte to give CSS hex, so 0xFF333333 becomes "#333333".
      String color = String.format("#%06X", 0xFFFFFF & contentColor);
      String background = String.format("#%06X", 0xFFFFFF & backgroundColor);
      String subtitle = String.format("#%06X", 0xFFFFFF & subtitleColor);
      String js = "javascript:(function () { " +
          "var styleNode = document.createElement('style'); " +
          "styleNode.type = 'text/css'; " +
          "var styleText = document.createTextNode('" +
          "body {color:" + color + ";background: " + background + ";} " +
          ".content h1 {color:" + color + ";} " +
          ".main {font-size: " + String.valueOf(
          TextSizeUtil.getHtmlSize(SnowballPrefs.getEditor()
                  .getInt(getString(R.string.key_font_size_level), 1))
      ) + "px;}" +
          " .main .sub {color: " + subtitle + ";} .sub + p {color: " + color + ";}');" +
          " styleNode.appendChild(styleText); " +
          "document.getElementsByTagName('head')[0].appendChild(styleNode);})()";

      webView.loadUrl(js);
    }
  }

  private boolean isSecurityPage(String url) {
    // Matches the two security page paths anywhere in the URL.
    return url.contains("/security/copylink") || url.contains("/security/continuepage");
  }

  private String unwrapUrl(String url) {
    // Plain-wrapped URLs drop the prefix. Query-wrapped URLs take their "url" parameter, or stay
    // unchanged when it is missing. Any other URL is returned as is.
    if (url.startsWith(UrlRouter.PLAIN_WRAP_PREFIX)) {
      return url.replace(UrlRouter.PLAIN_WRAP_PREFIX, "");
    } else if (url.startsWith(UrlRouter.QUERY_WRAP_PREFIX)) {
      String target = Uri.parse(url).getQueryParameter("url");
      return target != null ? target : url;
    } else {
      return url;
    }
  }

  public void showSecondWebView() {
    // The second WebView loads the unwrapped original URL only if it has nothing loaded yet.
    if (TextUtils.isEmpty(secondWebView.getUrl())) {
      String u = unwrapUrl(url);
      secondWebView.loadUrl(u);
    }

    // Grows the second layout from 1 px toward the first layout's measured height over 200 ms,
    // then switches it to MATCH_PARENT at the end. With a first height of 1200, it is 600 px
    // halfway through.
    final int firstHeight = firstLayout.getMeasuredHeight();

    secondLayout.getLayoutParams().height = 1;
    secondLayout.setVisibility(View.VISIBLE);
    secondLayout.requestLayout();

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        secondLayout.getLayoutParams().height = interpolatedTime == 1 ?
            ViewGroup.LayoutParams.MATCH_PARENT :
            (int) (firstHeight * interpolatedTime);
        secondLayout.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };
    a.setDuration(200);
    a.setInterpolator(new LinearInterpolator());
    secondLayout.startAnimation(a);
  }

  public boolean loadInSecondWebView(String url, WebView webView) {
    // 如果首个页面设置了 mproxy 标志，跳转到第二个 WebView.
    if (webView.getId() == R.id.first_webview && mproxyRequested) {
      secondWebView.loadUrl(url);
      activeWebView = secondWebView;
      if (callback != null) {
        callback.onResult(false);
      }
      showSecondWebView();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Shrinks the second layout linearly and hides it at the end. With a first height of 1200, it is
   * 900 px a quarter of the way through. showSecondWebView resets the height to 1 before the next
   * reveal.
   */
  public void hideSecondWebView() {
    activeWebView = firstWebView;
    final int firstHeight = firstLayout.getMeasuredHeight();

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
          secondLayout.setVisibility(View.GONE);
        } else {
          secondLayout.getLayoutParams().height = firstHeight -
              (int) (firstHeight * interpolatedTime);
          secondLayout.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };
    a.setDuration(200);
    a.setInterpolator(new LinearInterpolator());
    secondLayout.startAnimation(a);
  }

  /**
   * On any encoding failure the input is returned unchanged.
   */
  private String encodeUrl(String url) {
    try {
      url = URLEncoder.encode(url, "UTF-8");
    } catch (Exception e) {
    }
    return url;
  }

  /**
   * These three delegate to whichever WebView is currently active.
   */
  public boolean canGoBack() {
    return activeWebView.canGoBack();
  }

  public void goBack() {
    activeWebView.goBack();
  }

  public int getWebScrollX() {
    return activeWebView.getScrollX();
  }

  @Override
  public void onResume() {
    super.onResume();
    // After routing an ad link to a native screen, coming back finishes the activity instead of
    // showing the ad page again.
    if (fromAd && openedInApp && getActivity() != null) {
      getActivity().finish();
    }
    pageStartTime = System.currentTimeMillis();
  }

  @Override
  public void onDestroy() {

    // Both WebViews are detached and destroyed, then the first one's scroll is saved and the
    // download subscription is released.
    destroyWebView(firstWebView);
    destroyWebView(secondWebView);
    saveScrollPosition();

    super.onDestroy();

    if (subscription != null && !subscription.isDisposed()) {
      subscription.dispose();
    }
  }

  /**
   * Stores a JSON map in preferences from status id to "scrollY-millis", for example
   * "840-<millis>". A scroll of 0 removes the entry. New non-zero entries are added after one key
   * is dropped when the map already holds 50. A fixed locale keeps the digits parseable by
   * restoreScrollPosition. Status id 0 is skipped.
   */
  private void saveScrollPosition() {

    if (statusId == 0) {
      return;
    }

    String newsReadPositionStr = PreferenceHelper.getNewsReadPosition("{}");
    Map<Long, String> newsReadPositionMap =
        GsonHolder.gsonProvider.get().fromJson(newsReadPositionStr,
            new TypeToken<Map<Long, String>>(){}.getType());

    int scrollY = firstWebView.getScrollY();
    String scrollValue = String.format(Locale.CHINA, "%d-%d", firstWebView.getScrollY(),
        System.currentTimeMillis());
    if (newsReadPositionMap.containsKey(statusId)) {
      if (scrollY == 0) {
        newsReadPositionMap.remove(statusId);
      } else {
        newsReadPositionMap.put(statusId, scrollValue);
      }
    } else if (scrollY != 0) {

      // remove the first
      if (newsReadPositionMap.keySet().size() == 50) {
        // Drops whichever key the map's key set yields first.
        newsReadPositionMap.remove(newsReadPositionMap.keySet().toArray()[0]);
      }
      newsReadPositionMap.put(statusId, scrollValue);
    }

    PreferenceHelper.setNewsReadPosition(
        GsonHolder.gsonProvider.get().toJson(newsReadPositionMap)
    );
  }

  private void restoreScrollPosition() {
    if (statusId == 0) {
      return;
    }

    String newsReadPositionStr = PreferenceHelper.getNewsReadPosition("{}");
    Map<Long, String> newsReadPositionMap =
        GsonHolder.gsonProvider.get().fromJson(newsReadPositionStr,
            new TypeToken<Map<Long, String>>(){}.getType());
    if (newsReadPositionMap.containsKey(statusId)) {
      String scrollStrValue = newsReadPositionMap.get(statusId);
      // Splits the "scrollY-millis" value saved by saveScrollPosition.
      String[] scrollValues = scrollStrValue.split("-");

      final int scrollY = Integer.parseInt(scrollValues[0]);
      long scrollTime = Long.parseLong(scrollValues[1]);

      // Only positions saved within the last 24 hours (86,400,000 ms) are restored, scrolling the
      // first WebView 500 ms after the page finishes.
      if (System.currentTimeMillis() - scrollTime < 24 * 3600000) {
        firstWebView.postDelayed(new Runnable() {
          @Override
          public void run() {
            firstWebView.scrollTo(0, scrollY);
          }
        }, 500);
      }
    }
  }

  /**
   * A WebView is destroyed only when it still has a parent. It is removed from that parent first.
   */
  private void destroyWebView(WebView webView) {
    if (webView == null) {
      return;
    }

    if (webView.getParent() != null) {
      ViewGroup parent = (ViewGroup) webView.getParent();
      parent.removeView(webView);
      webView.removeAllViews();
      webView.destroy();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Uri[] results = null;
      // Only an OK result for request code 1 produces a Uri: the picked content when data is
      // present, otherwise the camera file path. Any other result answers the pending callback
      // with null and clears it.
      if (resultCode == Activity.RESULT_OK && requestCode == 1) {
        if (this.filePathCallback == null) {
          return;
        }

        if (data == null) {
          if (cameraImagePath != null) {
            results = new Uri[] {Uri.parse(cameraImagePath)};
          }
        } else {
          String dataString = data.getDataString();
          if (dataString != null) {
            results = new Uri[] {Uri.parse(dataString)};
          }
        }
      }

      if (this.filePathCallback != null) {
        this.filePathCallback.onReceiveValue(results);
        this.filePathCallback = null;
      }
    } else {
      // Before Lollipop the single-Uri callback gets data.getData() only when data is present and
      // the result code is 6. Otherwise it gets null.
      if (requestCode == 1) {
        if (legacyFileCallback == null) {
          return;
        }

        Uri result = null;
        if (data != null && resultCode == 6) {
          result = data.getData();
        }

        legacyFileCallback.onReceiveValue(result);
        legacyFileCallback = null;
      }
    }
  }

  public void openInBrowser() {
    try {
      // Opens the unwrapped original URL in an external app. A failure to start is only printed.
      String u = unwrapUrl(url);
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void copyLink() {
    String u = unwrapUrl(url);
    // fromHtml turns entities such as &amp; in the URL back into plain characters before copying.
    ClipboardUtils.copy(getContext(), Html.fromHtml(u));
    ToastUtils.show("已复制到剪切板");
  }

  public void showMoreMenu() {
    if (getContext() == null) {
      return;
    }

    // The menu comes from the webview_more_menu resource, and the sheet style follows night mode.
    final BottomSheetMenu menu = new BottomSheetMenu(getContext());
    MenuInflater inflater = new MenuInflater(getContext());
    inflater.inflate(R.menu.webview_more_menu, menu);

    BottomSheetListener listener = new BottomSheetListener() {
      @Override
      public void onSheetItemSelected(@NonNull BottomSheet sheet, MenuItem item) {
        switch (item.getItemId()) {
          case R.id.menu_open:
            openInBrowser();
            break;
          case R.id.menu_copy:
            copyLink();
            break;
          default:
            break;
        }
      }

      @Override
      public void onSheetShown(@NonNull BottomSheet sheet) {

      }

      @Override
      public void onSheetDismissed(@NonNull BottomSheet sheet, int dismissEvent) {

      }
    };

    new BottomSheet.Builder(getContext(),
        AppEngine.getInstance().isNightMode() ? R.style.MyBottomSheetNightStyle : R.style.MyBottomSheetStyle)
        .setMenu(menu)
        .setListener(listener)
        .show();
  }

  @Override
  public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

  }

  @Override
  public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    // A denied chooser request answers the page with null. For either request code, a
    // non-cancelable dialog then offers to open the app's settings.
    if (requestCode == 1) {
      // 取消
      if (filePathCallback != null) {
        filePathCallback.onReceiveValue(null);
        filePathCallback = null;
      }
    }

    new MaterialDialog.Builder(getActivity())
        .content(getActivity().getString(R.string.permission_tip_phone_setting))
        .positiveText("去设置")
        .negativeText("取消")
        .positiveColorAttr(R.attr.attr_blue)
        .negativeColorAttr(R.attr.attr_blue)
        .onPositive(this::openAppSettings)
        .cancelable(false)
        .canceledOnTouchOutside(false)
        .build().show();
  }

  /**
   * Opens the system app-details page for this package, where the user can grant the permissions
   * by hand.
   */
  private void openAppSettings(MaterialDialog dialog, DialogAction which) {
    // 跳到手机原生设置页面
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
    getActivity().startActivity(intent);
  }
}
