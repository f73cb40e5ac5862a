/*
 * Bridges JavaScript requests from an H5 trading page to native Android features: page navigation,
 * a floating menu, image and camera capture, ID-card scanning, sharing and screenshots, login
 * checks, file downloads, face liveness checks, document upload, captcha-gated access upgrades and
 * runtime permissions. Each JS request that expects an answer becomes an H5Event cached in
 * pendingEvents under its event id. A later native outcome (activity result, broadcast, network or
 * SDK callback) builds a second event with the same id and hands it to finishEvent, which consumes
 * the cached one and calls the matching success, cancel or error callback named in the original
 * params. Lifecycle callbacks supply the activity, WebView, bridge host, permission fragment and
 * menu view that the later calls rely on. Requests made without permissions park their params in
 * pendingParams and are replayed from onPermissionsGranted.
 */
package com.sollenex.xueying.trade.h5;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.megvii.idcardlib.IDCardScanActivity;
import com.rensara.design.web.SnowballWebView;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.message.MessageBus;
import com.rensara.framework.router.RouterFacade;
import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.StatusBarUtils;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.body.MultipartParams;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.AuthModels;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.H5ModuleManager;
import com.sollenex.gear.common.js.JsBridgeFragment;
import com.sollenex.gear.common.js.JsBridgeHost;
import com.sollenex.gear.common.js.SnowballWebCallback;
import com.sollenex.gear.common.js.SnowballWebSessionManager;
import com.sollenex.gear.common.js.SnowballWebViewActivity;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.xueying.trade.TradePage;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.GeetestVerifier;
import com.sollenex.xueying.trade.account.OneClickLogin;
import com.sollenex.xueying.trade.account.UpgradeAccessRightDialog;
import com.sollenex.xueying.trade.account.model.Profile;
import com.sollenex.xueying.trade.camera.CameraFragment;
import com.sollenex.xueying.trade.camera.CameraSetting;
import com.sollenex.xueying.trade.common.sharesheet.ShareSheetDialog;
import com.sollenex.xueying.trade.common.sharesheet.ShareSheetManager;
import com.sollenex.xueying.trade.dispatch.TradeApiImpl;
import com.sollenex.xueying.trade.face.FaceIdCallback;
import com.sollenex.xueying.trade.face.FaceIdClient;
import com.sollenex.xueying.trade.face.FaceIdUtil;
import com.sollenex.xueying.trade.util.PicUtil;
import com.sollenex.xueying.trade.view.FloatingActionMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import rx.functions.Action0;

/**
 * H5 JS 交互规范实现
 */
public class H5NativeHandler extends SnowballWebCallback implements com.megvii.meglive_sdk.g.a_2, com.megvii.meglive_sdk.g.b {

    /**
     * Folder on shared external storage that holds temp.jpg for the image and ID-card flows;
     * handleImageResult rebuilds the camera path as h5Dir + "temp.jpg", so the folder and file
     * name must stay in step with chooseImage.
     */
    private static final String h5Dir = Environment.getExternalStorageDirectory() + "/snowball/h5/";
    /**
     * Full permission set checked before the image, ID-card and liveness flows; the share and
     * document flows check only the write permission.
     */
    private static final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request codes also serve as fixed event ids: chooseImage caches its event under
     * IMAGE_CHOSEN_REQUEST_CODE and handleImageResult answers under the same id. Because
     * pendingEvents is keyed by id, a second event cached under an id replaces the first.
     */
    private final static int IMAGE_REQUEST_CODE = 10001; // 图片选择
    private final static int CAMERA_REQUEST_CODE = 10002; // 摄像头拍摄
    private final static int IMAGE_CHOSEN_REQUEST_CODE = 10003; // 选取图片后回调事件
    /**
     * Used only by onShowFileChooser; its result goes to filePathCallback instead of to an
     * H5Event.
     */
    private final static int ID_CARD_CHOSEN_REQUEST_CODE = 10004; // 选取照片
    /**
     * Gallery pick inside the ID-card flow; handleGalleryResult answers it under
     * ID_CARD_REQUEST_CODE, the id the ID-card event was cached with.
     */
    private final static int ID_CARD_IMAGE_REQUEST_CODE = 10009; // 选取照片
    private final static int CAMERA_TYPE_REQUEST_CODE = 10005; // 摄像头拍摄
    /**
     * Request code of the ID-card scanner and event id for every ID-card answer, whether scanned
     * or picked from the gallery.
     */
    private final static int ID_CARD_REQUEST_CODE = 10008; // 身份证识别
    /**
     * Event id of the liveness flow; no activity is started with this code, and every liveness
     * outcome is answered under it through scheduleResult or startLiveness.
     */
    private final static int LIVENESS_DETECTED = 10010; // 拍照+活检事件
    /**
     * Both the request code of the document picker and the event id of the upload answer.
     */
    private final static int UPLOAD_DOCUMENT = 10011; // 上传文件事件

    /**
     * Status passed to finishEvent: RESULT_SUCCESS selects the "success" callback name,
     * RESULT_CANCEL the "cancel" name and any other value the "error" name.
     */
    private final static int RESULT_SUCCESS = 0; // 成功时的返回码
    private final static int RESULT_CANCEL = 1; // 取消时的返回码
    private final static int RESULT_ERROR = 2; // 失败时的返回码

    /**
     * Permission request codes given to EasyPermissions; onPermissionsGranted maps each one back
     * to the flow whose params wait in pendingParams.
     */
    private final static int REQUEST_PERMISSION_CAMERA_TYPE = 1000;
    private final static int REQUEST_PERMISSION_CAMERA = 1001;
    private final static int REQUEST_PERMISSION_SHARE_IMAGE = 1002;
    private final static int REQUEST_PERMISSION_LIVENESS = 1003;
    private final static int REQUEST_PERMISSION_DOCUMENT = 1004;

    /**
     * Fragment that receives title and close-button updates from the page callbacks.
     */
    private TradeWebFragment host;

    // 页面的 WebView
    private SnowballWebView webView;
    /**
     * Set by onViewCreated only when the created view is a FloatingActionMenu; setupMenuItems uses
     * it without a null check, so menu setup must come after that view exists.
     */
    private FloatingActionMenu actionMenu;
    // 用来执行 JS
    private JsBridgeHost bridgeCallback;
    // 触发 H5 Event 的 Activity
    private Activity activity;
    /**
     * Set by onFragmentReady; every retry method passes it to EasyPermissions as the requester, so
     * it must be set before any permission request is made.
     */
    private JsBridgeFragment permissionHost;

    // Snowball 支持的所有原生能力的事件，
    // - key 事件 id
    // - value 触发事件的 js 头会话
    private final SparseArray<H5Event> pendingEvents = new SparseArray<>();
    /**
     * At most one file-chooser callback is held: a new chooser request first answers the old one
     * with null, and onActivityResult clears the field after delivering.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Event this page was opened with; handleNavigation, finishEvent and onResume write results
     * into it and send it back to the opening page through setResult.
     */
    @Nullable
    private H5Event currentEvent;

    // 记录当前 Camera 的临时文件全路径
    private String cameraImagePath;

    // 暂存照片压缩比例
    private int maxImageWidth = 1100;

    // 暂存最近一次请求的Json参数。仅在缺少权限时可能会赋值。
    private JsonObject pendingParams;

    // 暂存最近一次分享的图片。仅在缺少权限时可能会赋值。
    private Bitmap pendingBitmap;

    /**
     * Chooses the liveness path both in startLiveness and in the SDK result callback: true uses
     * processId with the trade API, false uses ID-card name and number with FaceIdClient, so the
     * mode must not change while a check is running.
     */
    private boolean processIdMode = false;

    /**
     * Single progress dialog; showProgressDialog dismisses any earlier one before creating the
     * next.
     */
    private Dialog loadingDialog;

    /**
     * Created on the first startLiveness call and kept for later attempts.
     */
    private com.megvii.meglive_sdk.h.a_2 livenessDetector;
    /**
     * Regenerated on each startLiveness call and sent with both FaceIdClient requests, so the
     * token request and the image upload of one attempt share it.
     */
    private String bizId;
    /**
     * Read from the request params in process-id mode and sent, together with faceId from the
     * token response, by verifyFaceImage.
     */
    private String processId;
    private String faceId;

    /**
     * Created and initialised on the first startCaptchaVerify call; onDestroy cancels it.
     */
    private GeetestVerifier captchaVerifier;

    /**
     * Only the host fragment is known at construction; activity, WebView, bridge and permission
     * fragment arrive through the later ready callbacks.
     */
    public H5NativeHandler(TradeWebFragment host) {
        this.host = host;
    }

    @Override
    public void onAttachActivity(SnowballWebViewActivity activity) {
        activity.setTitleBarVisible(false);
        // Both attach paths store the activity; nearly every flow reads it, and onDestroy sets it
        // back to null.
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        super.onActivityCreated(activity);
        this.activity = activity;
    }

    @Override
    public void onFragmentReady(JsBridgeFragment fragment) {
        permissionHost = fragment;
    }

    @Override
    public void onEventReceived(H5Event event) {
        // Later navigation results, page-closing results and the resume check all read this event.
        this.currentEvent = event;
    }

    @Override
    public void onWebViewReady(SnowballWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onHostReady(JsBridgeHost callback) {
        bridgeCallback = callback;
    }

    @Override
    public void onActionBarReady(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onSubtitleChanged(CharSequence subtitle) {
        host.setTitle(subtitle);
    }

    @Override
    public void onPageProgress(int progress) {
        host.setTitle(activity.getString(progress));
    }

    @Override
    public void onPageFinished(String url) {
        // Cookies are written only for hosts that HostUrls accepts; other pages load without them.
        if (HostUrls.isAllowedHost(url)) {
            syncCookies(url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The webView field is a container here; the first direct child that is a WebView
                // gets third-party cookies enabled, and the method returns right after that one.
                for (int i = 0; i < webView.getChildCount(); i++) {
                    View view = webView.getChildAt(i);
                    if (view instanceof WebView) {
                        final WebView webView = (WebView) view;
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptThirdPartyCookies(webView, true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Writes the language, domain and access-token cookies on the host of the loaded URL, drops
     * expired cookies and syncs. For a URL that cannot be parsed, the MalformedURLException is
     * only printed and no cookie is written.
     */
    private void syncCookies(String url) {
        String accessToken = AccountSession.getInstance().getAccessToken();
        try {
            URL uri = new URL(url);
            CookieManager cookieManager = CookieManager.getInstance();
            // The language cookie is set only when the router has an "App" plugin, using its route
            // path as the value.
            TradePage page = (TradePage) RouterFacade.INSTANCE.getPlugin("App");
            if (page != null) {
                cookieManager.setCookie(uri.getHost(), "xy_lang=" + page.getRoutePath());
            }
            cookieManager.setCookie(uri.getHost(), "domain=broker.example");
            cookieManager.setCookie(uri.getHost(), "xq_a_token=" + accessToken);
            CookieManager.getInstance().removeExpiredCookie();
            // CookieSyncManager.getInstance throws unless createInstance has run first, so this
            // call must stay before the sync.
            CookieSyncManager.createInstance(activity);
            CookieSyncManager.getInstance().sync();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view) {
        if (view instanceof FloatingActionMenu) {
            this.actionMenu = (FloatingActionMenu) view;
        }
    }

    @Override
    public void onStatusChanged(int status) {
        host.updateCloseButton(status);
    }

    @Override
    public void onStart() {
        // onStart and onStop toggle the bridge loading flag as a pair; onStop also closes any
        // progress dialog left open by a pending request.
        bridgeCallback.setLoading(true);
    }

    @Override
    public void onStop() {
        bridgeCallback.setLoading(false);
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        // Entry points that check for a null activity, such as showProgressDialog, onResume,
        // onDownloadStart and retryCameraAction, return early after this point.
        activity = null;
        if (xidLoginReceiver != null) {
            // Login receivers are registered on the application-wide LocalBroadcastManager, which
            // outlives this handler, so they are unregistered here explicitly.
            LocalBroadcastManager.getInstance(AppContext.application).unregisterReceiver(xidLoginReceiver);
        }
        if (bindAccountReceiver != null) {
            LocalBroadcastManager.getInstance(AppContext.application).unregisterReceiver(bindAccountReceiver);
        }
        if (captchaVerifier != null) {
            captchaVerifier.cancel();
        }
    }

    /**
     * Returns null when no activity is attached; otherwise replaces any open progress dialog with
     * a new one and returns it.
     */
    public Dialog showProgressDialog() {
        if (activity == null) {
            return null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(activity, activity.getString(R.string.requesting));
        loadingDialog.show();
        return loadingDialog;
    }

    public void dismissProgressDialog() {
        // dismiss can throw IllegalArgumentException when the dialog's window is already detached;
        // the exception is ignored and the field then keeps its value.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * 导航相关的 JS-Native 交互行为
     *
     * @param url 要访问的 H5 Url
     */
    public void handleNavigation(String url, String type, int current, JsonObject data) {
        // PUSH and MODAL open a new H5 page carrying data as its params and cache that event, so
        // when the page returns, the fallback branch of onActivityResult finds it by id and routes
        // the answer through finishEvent.
        if ("PUSH".equals(type) || "MODAL".equals(type)) {
            H5Event event = new H5Event();
            event.setParams(data.toString());

            if ("MODAL".equals(type)) {
                // 弹出 H5 页面之前需要打开 Modal 动画
                TradeH5Launcher.openPageForResult(activity, url, event,
                        R.anim.push_bottom_in, R.anim.default_fade_out);
            } else {
                TradeH5Launcher.openPageWithEvent(activity, url, event);
            }

            cacheEvent(event);
        } else if ("POP".equals(type) || "CLOSE".equals(type) || "POP_CANCEL".equals(type) || "CLOSE_CANCEL".equals(type)) {
            Intent intent = new Intent();
            String returnData;
            if (currentEvent != null) {
                // successData must be a JSON primitive, as getAsString is called on it.
                returnData = data.has("successData") ? data.get("successData").getAsString() : "";
                currentEvent.setParams(returnData);
                currentEvent.setResultCode(current - 1);

                Bundle extras = new Bundle();
                extras.putParcelable("extra_event", currentEvent);
                intent.putExtras(extras);
            }

            // 取消返回的标记
            if ("POP_CANCEL".equals(type) || "CLOSE_CANCEL".equals(type)) {
                // Read by the opening page as eventStatus in onActivityResult, which then selects
                // the cancel callback.
                intent.putExtra("extra_event_result", RESULT_CANCEL);
            }

            // The activity result is always RESULT_OK; a cancel travels only in the extra, so the
            // receiving side must not filter on resultCode alone.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();

            // Action Push 设置的 Modal Activity 必须是透明的，
            // 需要手动设置 Modal Activity 的关闭动画
            if ("CLOSE".equals(type) || "CLOSE_CANCEL".equals(type)) {
                // overridePendingTransition must follow finish to apply to the closing transition
                // of the modal page.
                activity.overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
            }
        }

    }

    /**
     * Synchronized like finishEvent, so caching and consuming events do not interleave; an event
     * cached under an existing id replaces the earlier one.
     */
    synchronized void cacheEvent(H5Event event) {
        pendingEvents.put(event.getEventId(), event);
    }

    public void setupMenuItems(JsonArray items) {
        actionMenu.setVisibility(View.VISIBLE);
        actionMenu.removeAllItems();

        int extraMarginBottom = 0;
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i).getAsJsonObject();
                String title = item.get("title").getAsString();
                String imageUrl = "";
                if (item.has("icon")) {
                    imageUrl = item.get("icon").getAsString();
                }
                boolean isCemtered = false;
                if (item.has("highlight")) {
                    isCemtered = item.get("highlight").getAsBoolean();
                }
                if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                    imageUrl = String.format("file://%s%s%s",
                            H5ModuleManager.getInstance().getUpgrader().findProcessor(this.title).getBridgeName(),
                            imageUrl.startsWith("/") ? "" : "/", imageUrl);
                }
                actionMenu.addItem(i, title, imageUrl, isCemtered);
            }

            extraMarginBottom = activity.getResources().getDimensionPixelOffset(R.dimen.floating_action_menu_item_height);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        params.setMargins(0, 0, 0, extraMarginBottom);
        webView.setLayoutParams(params);
        // The listener keeps this items array, so a selected index always refers to the list
        // passed in the latest call.
        actionMenu.setOnMenuItemSelectedListener(index -> onMenuItemSelected(items, index));
    }


    /**
     * Loads the selected item's "action" string through the bridge and reports the selection as
     * handled.
     */
    private boolean onMenuItemSelected(JsonArray items, int index) {
        JsonObject item = items.get(index).getAsJsonObject();
        String url = item.get("action").getAsString();
        bridgeCallback.loadUrl(url);
        return true;
    }

    // -- File

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Answering the previous callback with null before replacing it lets the WebView close its
        // earlier chooser request.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = valueCallback;

        // The camera option is offered only when a camera app resolves and a temp file could be
        // created; otherwise the chooser shows only the content picker.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", cameraImagePath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                LogManager.instance.error("Unable to create Image File", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The "file:" prefix lets onActivityResult turn the path back into a Uri when the
                // camera returns no Intent data.
                cameraImagePath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        // The content picker is the main target and the camera intent is added as an extra initial
        // choice; the result arrives under ID_CARD_CHOSEN_REQUEST_CODE.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        activity.startActivityForResult(chooserIntent, ID_CARD_CHOSEN_REQUEST_CODE);
        // Returning true tells the WebView that filePathCallback will be answered later, which
        // onActivityResult does.
        return true;
    }

    /**
     * Creates an empty JPEG in the public Pictures folder named from a second-precision timestamp;
     * createTempFile adds random digits after the prefix, so two calls in the same second still
     * get distinct files.
     */
    private static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }


    /******************************* 图片上传 ************************************************/

    public void chooseImage(final JsonObject params) {
        // maxWidth is stored in a field shared with handleImageResult and handleGalleryResult; a
        // call without it resets the width to 1100.
        if (EasyPermissions.hasPermissions(activity, permissions)) {
            maxImageWidth = params.has("maxWidth") ? params.get("maxWidth").getAsInt() : 1100;
            // 用来处理 JS 返回的事件
            final H5Event event = new H5Event();
            event.setParams(params.toString());
            // The event is cached under a fixed id so the activity result can find it without
            // knowing the id the JS request carried.
            event.setEventId(IMAGE_CHOSEN_REQUEST_CODE);
            cacheEvent(event);

            // 打开图片选择
            int openType = 1; // 1:弹窗，2：默认相册，3：仅拍摄
            if (params.has("openType")) {
                openType = params.get("openType").getAsInt();
            }
            // Every source in this flow reads or writes the same temp.jpg in h5Dir, created on
            // demand here.
            final File dir = new File(h5Dir);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            final File cameraFile = new File(h5Dir, "temp.jpg");

            if (openType == 1) {
                showImageSourceDialog(params, cameraFile, event);
            } else if (openType == 2) {
                pickImageToFile(cameraFile);
            } else if (openType == 3) {
                pickImage(params, cameraFile);
            }
        } else {
            // The params wait in pendingParams; onPermissionsGranted calls chooseImage again with
            // them once the permissions arrive.
            pendingParams = params;
            retryPickImage();
        }
    }

    /**
     * Uses the custom camera when params carry "cameraType", otherwise the system camera writing
     * straight into cameraFile.
     */
    private void pickImage(JsonObject params, File cameraFile) {
        if (!launchCamera(params, cameraFile)) {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            activity.startActivityForResult(i, CAMERA_REQUEST_CODE);
        }
    }

    /**
     * Opens the media gallery; handleImageResult later reads the file path from the returned Uri
     * instead of from cameraFile.
     */
    private void pickImageToFile(File cameraFile) {
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(i, IMAGE_REQUEST_CODE);
    }

    /**
     * Dialog positions map to sources: 0 takes a photo, 1 opens the album, and any other position
     * answers the event with RESULT_CANCEL.
     */
    private void showImageSourceDialog(final JsonObject params, final File cameraFile, final H5Event event) {
        final ArrayList<CharSequence> items = new ArrayList<>();
        items.add("拍照");
        items.add("用户相册");
        items.add("取消");
        CommonDialog dialog = CommonDialog.createWithListener(activity, new CommonDialog.OnItemClickListener() {
            @Override
            public void click(CommonDialog dialog, int which) {
                if (which == 1) {
                    pickImageToFile(cameraFile);
                } else if (which == 0) {
                    pickImage(params, cameraFile);
                } else {
                    finishEvent(event, RESULT_CANCEL);
                }
            }
        }).setMenuItems(items).setTitleText("请选择");
        dialog.show();
    }

    @Override
    public void onResume() {
        // Nothing is done without an attached activity or a current web session.
        if (activity == null) {
            return;
        }
        if (SnowballWebSessionManager.getInstance().getCurrentSession() == null) {
            return;
        }

        // When the session is keep-alive and this activity is the task root, the main activity is
        // opened as well.
        if (SnowballWebSessionManager.getInstance().getCurrentSession().isKeepAlive() && activity.isTaskRoot()) {
            DefaultUrlOpener.INSTANCE.open(activity, "/main_activity");
        }

        // If the params this page was opened with hold a "cancel" key, resuming returns the event
        // to the opener with RESULT_CANCEL and finishes the page.
        if (currentEvent != null && !TextUtils.isEmpty(currentEvent.getParams())) {
            JsonObject data = GsonHolder.getGson().fromJson(currentEvent.getParams(), JsonObject.class);
            if (data != null && data.has("cancel")) {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putParcelable("extra_event", currentEvent);
                extras.putInt("extra_event_result", RESULT_CANCEL);
                intent.putExtras(extras);

                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            // 弹出 H5 页面本身也可以触发 MODAL 行为，此时需要返回时设置 MODAL 的动画
            if (data != null && data.has("type") && "MODAL".equals(data.get("type").getAsString())) {
                activity.overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && (requestCode == IMAGE_REQUEST_CODE || requestCode == CAMERA_REQUEST_CODE || requestCode == CAMERA_TYPE_REQUEST_CODE)) {
            // 选择照片后返回
            handleImageResult(requestCode, data);
        } else if (resultCode == Activity.RESULT_OK && requestCode == ID_CARD_REQUEST_CODE) {
            handleIdCardResult(data);
        } else if (resultCode == Activity.RESULT_OK && requestCode == ID_CARD_IMAGE_REQUEST_CODE) {
            handleGalleryResult(data);
        } else if (requestCode == UPLOAD_DOCUMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The nested condition amounts to data.getData() when data exists and null
                // otherwise.
                uploadDocument(data != null ? data.getData() != null ? data.getData() : null : null);
            } else {
                finishWithMessage("Cancel", RESULT_CANCEL);
            }
        } else if (pendingEvents.indexOfKey(requestCode) >= 0 || resultCode == Activity.RESULT_OK) {
            if (data != null) {
                H5Event event = data.getParcelableExtra("extra_event");
                // A missing result extra counts as 0, which is RESULT_SUCCESS; a cancel arrives
                // only from the POP_CANCEL and CLOSE_CANCEL paths.
                int eventStatus = data.getIntExtra("extra_event_result", 0);

                if (event != null) {
                    finishEvent(event, eventStatus);
                }
            }
        }

        if (requestCode == ID_CARD_CHOSEN_REQUEST_CODE) {
            // Activity-使用 Camera 选取照片的结果返回
            if (filePathCallback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri[] results = null;

                    // With no result data the camera's output path is used; with data the picked
                    // content Uri string is used. The callback receives null when neither exists
                    // and is cleared so the next chooser call does not answer it twice.
                    if (data == null) {
                        if (cameraImagePath != null) {
                            results = new Uri[]{Uri.parse(cameraImagePath)};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    filePathCallback.onReceiveValue(results);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = null;
            }
        }
    }

    /**
     * Acts only when an event with this id is still pending and removes it first, so a second
     * answer under the same id is ignored. Callback names come from the pending event's params and
     * the data from the incoming event: with pending params {"success":"onOk","cancel":"onNo"} and
     * status RESULT_CANCEL, callJs("onNo", data) runs. A missing key leaves the name empty and no
     * JS is called.
     */
    private synchronized void finishEvent(H5Event event, int status) {
        // H5Event 会话是一个单次触发的会话，
        // 所以接收到 action 【异步】 回调时需要与之前的进行合并和销毁
        H5Event pendingEvent = pendingEvents.get(event.getEventId());
        if (pendingEvent != null) {
            pendingEvents.remove(event.getEventId());

            String event_data = event.getParams();


            String callback = "";
            // The pending params must be JSON object text; when parsing yields null, no callback
            // name is found and nothing is called.
            JsonObject resultModel = GsonHolder.getGson().fromJson(pendingEvent.getParams(), JsonObject.class);


            // step 大于 -1 时，退出当前页面，并把结果带回上一页
            if (event.getResultCode() > -1) {
                Intent intent = new Intent();
                if (currentEvent != null) {
                    currentEvent.setParams(event.getParams());
                    currentEvent.setResultCode(event.getResultCode() - 1);

                    Bundle extras = new Bundle();
                    extras.putParcelable("extra_event", currentEvent);
                    intent.putExtras(extras);
                }

                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (status == RESULT_SUCCESS) {
                if (resultModel != null && resultModel.has("success")) {
                    callback = resultModel.get("success").getAsString();
                }
            } else if (status == RESULT_CANCEL) {
                if (resultModel != null && resultModel.has("cancel")) {
                    callback = resultModel.get("cancel").getAsString();
                }
            } else {
                if (resultModel != null && resultModel.has("error")) {
                    callback = resultModel.get("error").getAsString();
                }
            }

            if (callback != null && callback.length() > 0) {
                bridgeCallback.callJs(callback, event_data);
            }
        }
    }

    /**
     * Starts the custom camera only when params carry "cameraType", passing type, optional tips
     * and the output path; returns false so pickImage falls back to the system camera.
     */
    private boolean launchCamera(final JsonObject params, File cameraFile) {
        if (params.has("cameraType")) {
            String cardType = params.get("cameraType").getAsString();
            CameraSetting setting = new CameraSetting();
            if (!TextUtils.isEmpty(cardType)) {
                setting.setCameraType(cardType);
            }
            if (params.has("tips")) {
                String tips = params.get("tips").getAsString();
                if (!TextUtils.isEmpty(tips)) {
                    setting.setTips(tips);
                }
            }
            setting.setOutputPath(cameraFile.getAbsolutePath());
            activity.startActivityForResult(CameraFragment.newIntent(activity, setting), CAMERA_TYPE_REQUEST_CODE);
            return true;
        }
        return false;
    }


    private void handleImageResult(int requestCode, Intent data) {
        String path = null;
        if (requestCode == IMAGE_REQUEST_CODE && data != null) {
            Uri uri = data.getData();
            if (uri.toString().startsWith("file://")) {
                path = uri.toString().substring(7);
            } else {
                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(columnIndex);
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else if (requestCode == CAMERA_REQUEST_CODE || requestCode == CAMERA_TYPE_REQUEST_CODE) {
            path = h5Dir + "temp.jpg";
        }

        if (path != null && new File(path).exists()) {
            String extension = path.substring(path.lastIndexOf(".") + 1, path.length());

            final H5Event event = new H5Event();
            event.setEventId(IMAGE_CHOSEN_REQUEST_CODE);
            try {
                // The bitmap is decoded within maxImageWidth, the value the last chooseImage call
                // stored.
                Bitmap bitmap = PicUtil.decodeBitmap(path, maxImageWidth, 0.4f);
                byte[] bytes = PicUtil.compressToJpegBytes(bitmap, true);
                // Base64.DEFAULT wraps its output with line breaks, so the JS side receives a
                // multi-line string.
                byte[] encode = Base64.encode(bytes, Base64.DEFAULT);
                String imagestr = new String(encode, Charset.forName("UTF-8"));
                event.setParams(new StringBuilder(imagestr).append("," + extension).toString());
                finishEvent(event, RESULT_SUCCESS);
                // Only the system camera's temp file is deleted; the custom camera's copy of
                // temp.jpg stays on disk.
                if (requestCode == CAMERA_REQUEST_CODE) {
                    new File(path).delete();
                }

            } catch (Exception e) {
                ErrorNotifier.reportError(e);
                finishEvent(event, RESULT_CANCEL);
            }
        }
    }

    /**
     * Sends the scanner's "idcardImg" bytes as Base64 with a fixed ",JPG" suffix; when the extra
     * is absent it returns without answering the event.
     */
    private void handleIdCardResult(Intent data) {
        final H5Event event = new H5Event();
        event.setEventId(ID_CARD_REQUEST_CODE);
        byte[] bytes = data.getByteArrayExtra("idcardImg");
        if (bytes == null) {
            return;
        }

        byte[] encode = Base64.encode(bytes, Base64.DEFAULT);
        String imagestr = new String(encode, Charset.forName("UTF-8"));
        event.setParams(new StringBuilder(imagestr).append(",JPG").toString());
        finishEvent(event, RESULT_SUCCESS);
    }

    /**
     * Same path resolution and encoding as the gallery branch of handleImageResult, answered under
     * ID_CARD_REQUEST_CODE. The outer catch covers Uri and query failures, shows a toast and
     * leaves the event unanswered.
     */
    private void handleGalleryResult(Intent data) {
        try {
            String path = null;
            Uri uri = data.getData();
            if (uri.toString().startsWith("file://")) {
                path = uri.toString().substring(7);
            } else {
                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(columnIndex);
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (path != null && new File(path).exists()) {
                String extension = path.substring(path.lastIndexOf(".") + 1, path.length());

                final H5Event event = new H5Event();
                event.setEventId(ID_CARD_REQUEST_CODE);
                try {
                    Bitmap bitmap = PicUtil.decodeBitmap(path, maxImageWidth, 0.4f);
                    byte[] bytes = PicUtil.compressToJpegBytes(bitmap, true);
                    byte[] encode = Base64.encode(bytes, Base64.DEFAULT);
                    String imagestr = new String(encode, Charset.forName("UTF-8"));
                    event.setParams(new StringBuilder(imagestr).append("," + extension).toString());
                    finishEvent(event, RESULT_SUCCESS);
                } catch (Exception e) {
                    ErrorNotifier.reportError(e);
                    finishEvent(event, RESULT_CANCEL);
                }
            }
        } catch (Exception e) {
            ErrorNotifier.showToast("读取图片失败，请重新尝试");
        }
    }


    /******************************* 图片作为身份证信息提交 ************************************************/

    public void chooseIdCardSource(final JsonObject params) {
        // The event is built before the dialog opens but cached only once a source is chosen, so
        // dismissing the dialog leaves no event of this request behind.
        boolean has = EasyPermissions.hasPermissions(activity, permissions);
        if (has) {
            final H5Event event = new H5Event();
            event.setParams(params.toString());
            event.setEventId(ID_CARD_REQUEST_CODE);

            final ArrayList<CharSequence> items = new ArrayList<>();
            items.add("拍照");
            items.add("用户相册");
            items.add("取消");
            CommonDialog dialog = CommonDialog.createWithListener(activity, new CommonDialog.OnItemClickListener() {

                @Override
                public void click(CommonDialog dialog, int which) {
                    switch (which) {
                        case 0: {
                            cacheEvent(event);
                            // The scanned side defaults to "front" unless params give "type".
                            String side = "front";
                            if (params.has("type")) {
                                side = params.get("type").getAsString();
                            }
                            Intent intent = new Intent(activity, IDCardScanActivity.class);
                            intent.putExtra("side", side);
                            intent.putExtra("isvertical", false);
                            activity.startActivityForResult(intent, ID_CARD_REQUEST_CODE);
                            break;
                        }
                        case 1: {
                            cacheEvent(event);

                            final File dir = new File(h5Dir);
                            if (!dir.isDirectory()) {
                                dir.mkdirs();
                            }
                            final File cameraFile = new File(h5Dir, "temp.jpg");
                            // The picked image comes back under ID_CARD_IMAGE_REQUEST_CODE and is
                            // handled by handleGalleryResult.
                            Intent i = new Intent(Intent.ACTION_PICK, null);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(i, ID_CARD_IMAGE_REQUEST_CODE);
                            break;
                        }
                        default:
                            finishEvent(event, RESULT_CANCEL);
                    }
                }
            }).setMenuItems(items).setTitleText("请选择");
            dialog.show();
        } else {
            // The params wait in pendingParams until onPermissionsGranted replays
            // chooseIdCardSource.
            pendingParams = params;
            retryCameraAction();
        }
    }


    /******************************* 动态权限 ************************************************/

    /**
     * 重新请求动态权限 ID 卡信息提交
     */
    private void retryCameraAction() {
        // Each retry method reruns its flow directly when the permissions are already held and
        // params are waiting, or else requests them with its own code; the outcome returns through
        // onPermissionsGranted or onPermissionsDenied.
        if (activity == null) {
            return;
        }
        if (EasyPermissions.hasPermissions(activity, permissions) && pendingParams != null) {
            chooseIdCardSource(pendingParams);
        } else {
            EasyPermissions.requestPermissions(permissionHost,
                    activity.getString(R.string.permission_tip_phone_camera),
                    REQUEST_PERMISSION_CAMERA_TYPE,
                    permissions);
        }
    }


    /**
     * 重新请求动态权限 相机拍照上传
     */
    private void retryPickImage() {
        if (EasyPermissions.hasPermissions(activity, permissions) && pendingParams != null) {
            chooseImage(pendingParams);
        } else {
            EasyPermissions.requestPermissions(permissionHost,
                    activity.getString(R.string.permission_tip_phone_camera),
                    REQUEST_PERMISSION_CAMERA,
                    permissions);
        }
    }

    /**
     * 重新请求动态权限 分享图片
     */
    private void retryShareImage() {
        // Sharing needs only the write permission, and the replay also passes the bitmap stored in
        // pendingBitmap.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && pendingParams != null) {
            share(pendingParams, pendingBitmap);
        } else {
            EasyPermissions.requestPermissions(permissionHost,
                    activity.getString(R.string.permission_tip_phone_file),
                    REQUEST_PERMISSION_SHARE_IMAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 重新请求动态权限 发起人脸识别
     */
    private void retryLivenessPermission() {
        // Liveness asks for the full camera-and-storage set, like the image flows.
        if (EasyPermissions.hasPermissions(activity, permissions) && pendingParams != null) {
            startLiveness(pendingParams);
        } else {
            EasyPermissions.requestPermissions(permissionHost,
                    activity.getString(R.string.permission_tip_phone_file),
                    REQUEST_PERMISSION_LIVENESS,
                    permissions);
        }
    }

    /**
     * 重新请求动态权限 打开文件夹选择
     */
    private void retryDocumentPicker() {
        // The document picker needs only the write permission.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && pendingParams != null) {
            openDocumentPicker(pendingParams);
        } else {
            EasyPermissions.requestPermissions(permissionHost,
                    activity.getString(R.string.permission_tip_phone_file),
                    REQUEST_PERMISSION_DOCUMENT,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    /*************************** 分享 ********************************/


    public void share(final JsonObject params, Bitmap bm) {
        // Plain sharing: the share URL may come from the inherited title field rather than from
        // params.
        shareWithOptions(params, bm, false);
    }

    /**
     * Builds a share message from params: title, an "img" URL or else the app icon as thumbnail,
     * the ignoreImage flag, and an image taken first from bm and otherwise from "imageBase64". The
     * share URL is params "url" when imageIsScreenshot is true and "url" exists; otherwise the
     * inherited title wins when non-empty, and params "url" is used only when title is empty.
     */
    public void shareWithOptions(JsonObject params, Bitmap bm, boolean imageIsScreenshot) {
        // 分享图片时需要文件写权限
        boolean hasWritePermission = EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWritePermission) {
            ShareSheetManager.ShareMessage2 message2 = new ShareSheetManager.ShareMessage2();

            // 分享外部的标题
            if (params.has("title")) {
                message2.setTitle(params.get("title").getAsString());
            }

            // 网络地址
            if (params.has("img")) {
                message2.setImageUrl(params.get("img").getAsString());
            } else {
                message2.setThumbnail(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_app_share));
            }

            // 是否忽略内部图片
            message2.setImageShare(params.has("ignoreImage") && params.get("ignoreImage").getAsBoolean());

            // 优先使用传入的 Bitmap
            if (bm != null) {
                message2.setImage(bm);
            } else if (params.has("imageBase64")) {
                String base64 = params.get("imageBase64").getAsString();
                byte[] imgBytes = Base64.decode(base64, Base64.DEFAULT);
                Bitmap decoded = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                message2.setImage(decoded);
            }
            String originShareUrl = "";
            if (imageIsScreenshot && params.has("url")) {
                originShareUrl = params.get("url").getAsString();
            } else {
                if (!TextUtils.isEmpty(title)) {
                    originShareUrl = title;
                } else if (params.has("url")) {
                    originShareUrl = params.get("url").getAsString();
                }
            }
            message2.setUrl(originShareUrl);
            // 分享链接描述
            if (params.has("description")) {
                message2.setDescription(params.get("description").getAsString());
            }

            // Callback names are handed to bridgeCallback.loadUrl as they are, unlike finishEvent,
            // which uses callJs; a missing name loads an empty string.
            final String successCallback = params.has("success") ? params.get("success").getAsString() : "";
            String errorCallback = params.has("cancel") ? params.get("cancel").getAsString() : "";

            ShareSheetDialog dialog = new ShareSheetDialog(activity);
            dialog.setMessage(message2);
            dialog.setCallback(new ShareSheetDialog.ShareSheetCallback() {
                @Override
                public void onActionDone() {
                    bridgeCallback.loadUrl(successCallback);
                }

                @Override
                public void onCancel() {
                    bridgeCallback.loadUrl(errorCallback);
                }
            });
            dialog.show();
        } else {
            // Both the params and the bitmap are stored so the share can be replayed after the
            // permission is granted.
            pendingParams = params;
            pendingBitmap = bm;
            retryShareImage();
        }
    }

    /**
     * Captures the requested region and returns it to JS as {"imageBase64": ...} through the
     * "success" callback. compressRate is a fraction turned into JPEG quality: 0.6 gives (int)(0.6
     * * 100) = 60, while 1 or an absent value gives 100. Any exception, including a region that
     * yields no bitmap, sends the "cancel" callback through loadUrl instead.
     */
    public void sendCompressedImage(final JsonObject params) {
        try {
            Bitmap bmp = captureRegion(params);
            int rate = 100;
            if (!JsonFieldReader.isAbsent(params, "compressRate")) {
                float scale = params.get("compressRate").getAsFloat();
                if (scale != 1) {
                    rate = (int) (scale * 100);
                }
            }


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, rate, baos);
            // The bitmap is recycled right after compression, since only the compressed bytes are
            // used afterwards.
            bmp.recycle();
            byte[] bytes = baos.toByteArray();

            String callback = params.has("success") ? params.get("success").getAsString() : "";
            String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            JsonObject result = new JsonObject();

            result.addProperty("imageBase64", base64);
            bridgeCallback.callJs(callback, result.toString());
            baos.close();
        } catch (Exception e) {
            String errorCallback = params.has("cancel") ? params.get("cancel").getAsString() : "";
            bridgeCallback.loadUrl(errorCallback);
        }
    }

    /**
     * 截图 然后分享图片
     *
     * @param params 参数
     */
    public void shareScreenshot(JsonObject params) {
        // Both the "screenshot" and the "share" objects are required; without either, nothing
        // happens and no callback runs.
        if (JsonFieldReader.isAbsent(params, "screenshot") || JsonFieldReader.isAbsent(params, "share")) {
            return;
        }

        Bitmap bitmap = captureRegion(params.getAsJsonObject("screenshot"));
        JsonObject shareModel = params.getAsJsonObject("share");

        // The success and cancel names are copied into the share object because shareWithOptions
        // reads them only from there.
        if (params.has("success")) {
            shareModel.add("success", params.get("success"));
        }
        if (params.has("cancel")) {
            shareModel.add("cancel", params.get("cancel"));
        }
        shareWithOptions(params.getAsJsonObject("share"), bitmap, true);
    }

    /**
     * Builds a bitmap from an optional WebView region and an optional Base64 image. With only the
     * image, it is returned alone; with neither, null is returned. With both, the image is scaled
     * to the capture width and stacked above or below it: a 1080-pixel-wide capture and a 540 x
     * 200 image give scale 2.0, an image of 1080 x 400, and a merged bitmap 400 pixels taller than
     * the capture.
     */
    private Bitmap captureRegion(JsonObject region) {
        Bitmap bmp = null;
        if (region.has("rect")) {
            // 接收到的坐标为 DIP 单位，根据设备分辨率计算实际的像素
            JsonObject rect = region.getAsJsonObject("rect");
            // "x", "y", "w" and "h" are all required inside "rect"; each is converted from dip to
            // pixels before capture.
            int x = rect.get("x").getAsInt();
            int y = rect.get("y").getAsInt();
            int width = rect.get("w").getAsInt();
            int height = rect.get("h").getAsInt();
            bmp = PicUtil.captureView(webView,
                    (int) DisplayUtils.dipToPx((Context) activity, (float) x),
                    (int) DisplayUtils.dipToPx((Context) activity, (float) y),
                    (int) DisplayUtils.dipToPx((Context) activity, (float) width),
                    (int) DisplayUtils.dipToPx((Context) activity, (float) height));
        }

        // 增加分享内生图片
        if (!JsonFieldReader.isAbsent(region, "insertImageBase64") &&
                region.get("insertImageBase64").getAsString().length() > 0) {
            String base64 = region.get("insertImageBase64").getAsString();
            byte[] imgBytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap decoded = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            if (bmp == null) {
                return decoded;
            }

            int originWidth = decoded.getWidth();
            int originHeight = decoded.getHeight();
            // 宽必须一致
            if (originWidth != bmp.getWidth()) {
                Float w = Float.valueOf(bmp.getWidth());
                Float currentW = Float.valueOf(originWidth);

                // Boxed Float division keeps the ratio fractional; int division would turn 1080 /
                // 540 into 2 but 1080 / 720 into 1.
                float scale = w / currentW;
                originWidth = (int) (originWidth * scale);
                originHeight = (int) (originHeight * scale);
                Bitmap scaled = Bitmap.createScaledBitmap(decoded, originWidth, originHeight, true);
                decoded.recycle();
                decoded = scaled;
            }

            Bitmap merged = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight() + decoded.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(merged);

            // Only the value "top" puts the image above the capture; any other or missing value
            // puts it below.
            if (!JsonFieldReader.isAbsent(region, "insertPosition")
                    && "top".equals(region.get("insertPosition").getAsString())) {
                canvas.drawBitmap(decoded, 0, 0, null);
                canvas.drawBitmap(bmp, 0, decoded.getHeight(), null);
            } else {
                canvas.drawBitmap(bmp, 0, 0, null);
                canvas.drawBitmap(decoded, 0, bmp.getHeight(), null);
            }
            // Both source bitmaps are recycled once drawn, so only the merged bitmap remains valid
            // for the caller.
            bmp.recycle();
            decoded.recycle();
            bmp = merged;
        }
        return bmp;
    }


    /*************************** 用户登陆 ********************************/
    @Nullable
    private BroadcastReceiver xidLoginReceiver;
    /**
     * Each login kind has one receiver, registered once; the event-id field is overwritten on
     * every call, so a broadcast answers only the latest request while older ones stay cached.
     */
    private int xidLoginEventId;
    @Nullable
    private BroadcastReceiver bindAccountReceiver;
    private int bindAccountEventId;

    /**
     * 检查雪球用户，是否登陆，未登陆跳转登陆
     *
     * @param xueqiuLoginModel 登陆参数
     */
    public void checkXueqiuLogin(JsonObject xueqiuLoginModel) {

        // The id is the one H5Event assigns itself, read back before caching so the immediate
        // answer or the later broadcast can reuse it.
        H5Event h5Event = new H5Event();
        h5Event.setParams(xueqiuLoginModel.toString());
        final int eventId = h5Event.getEventId();
        cacheEvent(h5Event);

        // A logged-in user is answered at once with the user serialised to JSON; otherwise a login
        // action is posted and the answer waits for the account-binding broadcast.
        if (!AccountSession.getInstance().isAnonymous()) {
            // 已经登录，直接回调
            final H5Event event = new H5Event();
            event.setEventId(eventId);
            event.setParams(GsonHolder.getGson().toJson(AccountSession.getInstance().getLogonUser()));
            finishEvent(event, RESULT_SUCCESS);
        } else {
            MessageBus.INSTANCE.post(new AuthModels.LoginAction(AuthModels.LoginAction.LOGIN_ACTION));
            bindAccountEventId = eventId;
            // 等待登录返回
            if (bindAccountReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.sollenex.android.intent.action.ACTION_BIND_XUEQIU_ACCOUNT");
                bindAccountReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Broadcasts that arrive while the session is still anonymous are ignored,
                        // and the event stays pending.
                        if (!AccountSession.getInstance().isAnonymous()) {
                            final H5Event event = new H5Event();
                            event.setEventId(bindAccountEventId);
                            event.setParams(GsonHolder.getGson().toJson(AccountSession.getInstance().getLogonUser()));
                            finishEvent(event, RESULT_SUCCESS);
                        }
                    }
                };
                LocalBroadcastManager.getInstance(AppContext.application).registerReceiver(bindAccountReceiver, filter);
            }
        }
    }

    /**
     * Same pattern as checkXueqiuLogin, but it checks the AccountManager session, starts the
     * one-click login and waits for its own broadcast action.
     */
    public void checkTradeLogin(JsonObject xidLoginModel) {

        H5Event h5Event = new H5Event();
        h5Event.setParams(xidLoginModel.toString());
        final int eventId = h5Event.getEventId();
        cacheEvent(h5Event);

        AccountManager mgr = AccountManager.getInstance();

        if (mgr.getSession() != null) {
            // 已经登录，直接回调
            final H5Event event = new H5Event();
            event.setEventId(eventId);
            event.setParams(GsonHolder.getGson().toJson(AccountManager.getInstance().getSession()));
            finishEvent(event, RESULT_SUCCESS);
        } else {
            OneClickLogin.startOneClickLogin(activity);
            xidLoginEventId = eventId;
            // 等待登录返回
            if (xidLoginReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.zalrino.android.intent.action.ACTION_XID_ACCOUNT_LOGIN");
                xidLoginReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (AccountManager.getInstance().getSession() != null) {
                            final H5Event event = new H5Event();
                            event.setEventId(xidLoginEventId);
                            event.setParams(GsonHolder.getGson().toJson(AccountManager.getInstance().getSession()));
                            finishEvent(event, RESULT_SUCCESS);
                        }
                    }
                };
                LocalBroadcastManager.getInstance(AppContext.application).registerReceiver(xidLoginReceiver, filter);
            }
        }
    }


    /*************************** 文件下载 ********************************/

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (activity == null) {
            return;
        }
        // URLs ending in ".pdf" or ".PDF" open in an H5 page instead of downloading; other case
        // mixes fall through to the download dialog.
        if (!TextUtils.isEmpty(url) && url.matches("^.*?\\.(pdf|PDF)$")) {
            TradeH5Launcher.openPageWithUserAgent(activity, url);
            return;
        }
        // The saved name is "broker-" plus the last path segment: ".../files/report.zip" becomes
        // "broker-report.zip".
        String localName = "broker-" + url.substring(url.lastIndexOf("/") + 1);
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.download_message, localName))
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    try {
                        // Uses DownloadManager when the system downloads UI resolves, otherwise
                        // hands the URL to any app that can view it; any exception is shown as a
                        // toast with its message.
                        if (isDownloadManagerAvailable(activity)) {
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            request.setDescription("www.broker.example");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            }
                            // The name is Uri-encoded for the destination, so a space becomes
                            // "%20" on disk while the toast shows the unencoded name.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.encode(localName));
                            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                            ErrorNotifier.showToast("文件保存至" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + localName);
                            dialog.cancel();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                            dialog.cancel();
                        }
                    } catch (Exception e) {
                        ErrorNotifier.showToast(e.getMessage());
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> cancelDialog(dialog, which))
                .show();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Treats DownloadManager as usable when the system downloads list activity resolves; before
     * Gingerbread, and on any exception, it returns false.
     */
    private static boolean isDownloadManagerAvailable(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /*************************** 照片识别人脸********************************/

    public void setProcessIdMode(boolean mode) {
        // Must be set before startLiveness, because both the start and the SDK result callback
        // read the mode.
        processIdMode = mode;
    }

    /**
     * The liveness event is cached before the checks, so a missing processId, or a missing ID-card
     * name or number, is answered at once with RESULT_ERROR under LIVENESS_DETECTED and no
     * payload.
     */
    public void startLiveness(JsonObject params) {
        boolean hasPermissions = EasyPermissions.hasPermissions(activity, permissions);
        if (hasPermissions) {
            H5Event event = new H5Event();
            event.setEventId(LIVENESS_DETECTED);
            event.setParams(params.toString());
            cacheEvent(event);
            if (livenessDetector == null) {
                livenessDetector = com.megvii.meglive_sdk.h.a_2.a();
                livenessDetector.a(activity, "com.sollenex.android");
            }
            // A fresh bizId per attempt keeps requests of separate attempts apart.
            bizId = FaceIdUtil.generateBizId();
            if (processIdMode) {
                processId = JsonFieldReader.getString(params, "processId", "");
                if (TextUtils.isEmpty(processId)) {
                    H5Event error = new H5Event();
                    error.setEventId(LIVENESS_DETECTED);
                    finishEvent(error, RESULT_ERROR);
                    return;
                }
                verifyByProcessId();
            } else {
                String name = JsonFieldReader.getString(params, "idCardName", "");
                String idNumber = JsonFieldReader.getString(params, "idCardNumber", "");

                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
                    H5Event error = new H5Event();
                    error.setEventId(LIVENESS_DETECTED);
                    finishEvent(error, RESULT_ERROR);
                    return;
                }
                startIdCardVerify(name, idNumber);
            }
        } else {
            pendingParams = params;
            retryLivenessPermission();
        }
    }

    /**
     * pendingParams is set before the permission check because uploadDocument later reads
     * "processId" and "storageType" from it.
     */
    public void openDocumentPicker(JsonObject params) {
        pendingParams = params;
        boolean hasPermissions = EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermissions) {
            H5Event event = new H5Event();
            event.setEventId(UPLOAD_DOCUMENT);
            event.setParams(params.toString());
            cacheEvent(event);
            openGallery();
        } else {
            retryDocumentPicker();
        }
    }

    /**
     * Answers the pending upload event with the message as its data and the given status.
     */
    private void finishWithMessage(String message, int code) {
        H5Event error = new H5Event();
        error.setEventId(UPLOAD_DOCUMENT);
        error.setParams(message);
        finishEvent(error, code);
    }

    /**
     * Shows the progress dialog while the token is fetched; on success "biz_token" is taken from
     * the response JSON and passed to the detector with this handler as listener. A parse error or
     * HTTP failure closes the dialog and schedules RESULT_ERROR with the message or the response
     * body.
     */
    private void startIdCardVerify(String name, String number) {
        showProgressDialog();
        FaceIdClient.getInstance().requestBizToken(activity, bizId, name, number, new FaceIdCallback() {
            @Override
            public void onSuccess(String bizToken) {

                try {
                    JSONObject jsonObject = new JSONObject(bizToken);
                    bizToken = jsonObject.optString("biz_token");

                    livenessDetector.a(activity, bizToken, "zh", "https://api.megvii.com", H5NativeHandler.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    scheduleResult(RESULT_ERROR, e.getMessage());
                }
            }

            @Override
            public void onFailure(int httpCode, byte[] responseBody) {
                scheduleResult(RESULT_ERROR, new String(responseBody));
                dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches the token and id for the current processId; the id is kept in faceId for
     * verifyFaceImage.
     */
    private void verifyByProcessId() {
        showProgressDialog();
        TradeApiImpl.instance.fetchFaceIdToken(processId, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result));
                    faceId = jsonObject.optString("id");
                    String token = jsonObject.optString("token");
                    livenessDetector.a(activity, token, "zh", "https://api.megvii.com", H5NativeHandler.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    scheduleResult(RESULT_ERROR, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                scheduleResult(RESULT_ERROR, e.getMessage());
                dismissProgressDialog();
            }
        });
    }

    /**
     * Uploads the captured image with the attempt's bizId and token; the success text goes to JS
     * as RESULT_SUCCESS, and a failure sends the response body as RESULT_ERROR.
     */
    private void uploadFaceImage(String token, byte[] data) {
        showProgressDialog();
        FaceIdClient.getInstance().verifyLiveness(activity, bizId, token, data, new FaceIdCallback() {
            @Override
            public void onSuccess(String bizToken) {
                dismissProgressDialog();
                scheduleResult(RESULT_SUCCESS, bizToken);
            }

            @Override
            public void onFailure(int httpCode, byte[] responseBody) {
                scheduleResult(RESULT_ERROR, new String(responseBody));
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the Base64 image with processId and faceId; on success the response JSON text becomes
     * the success payload.
     */
    private void verifyFaceImage(String data) {
        showProgressDialog();
        TradeApiImpl.instance.verifyFaceId(processId, faceId, data, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject bizToken) {
                dismissProgressDialog();
                scheduleResult(RESULT_SUCCESS, bizToken.toString());
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                scheduleResult(RESULT_ERROR, e.getMessage());
                dismissProgressDialog();
            }
        });
    }

    /**
     * Builds the LIVENESS_DETECTED answer inside a task scheduled on ThreadPools.mainWorker rather
     * than calling finishEvent directly from the network or SDK callback.
     */
    private void scheduleResult(int code, String message) {
        String token = message;

        ThreadPools.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                H5Event event = new H5Event();
                event.setEventId(LIVENESS_DETECTED);
                event.setParams(token);
                finishEvent(event, code);
            }
        });
    }

    @Override
    public void a(String bizToken, int errorCode, String errorMsg, String imageData) {
        // An errorCode of 1000 submits the captured image: in process-id mode as Base64 text to
        // verifyFaceImage, otherwise as raw bytes with bizToken to uploadFaceImage.
        if (errorCode == 1000) {
            // 检测成功，提交检测数据
            if (processIdMode) {
                verifyFaceImage(Base64.encodeToString(imageData.getBytes(), Base64.DEFAULT));
            } else {
                uploadFaceImage(bizToken, imageData.getBytes());
            }
        } else {
            // Only the default branch answers the liveness event; the named cases either rerun the
            // image permission request or show a dialog, leaving the event pending.
            switch (errorMsg) {
                case "AUTHENTICATION_FAIL": {
                    retryPickImage();
                    break;
                }
                case "DEVICE_NOT_SUPPORT": {
                    new MaterialDialog.Builder(activity).content(activity.getString(R.string.xy_error_message_device_not_support))
                            .cancelable(true)
                            .build().show();
                    break;
                }
                case "NO_WRITE_EXTERNAL_STORAGE_PERMISSION":
                    retryPickImage();
                    break;
                case "NO_CAMERA_PERMISSION": {
                    new MaterialDialog.Builder(activity)
                            .content(activity.getString(R.string.xy_error_message_no_camera_permission))
                            .positiveText("去设置")
                            .negativeText("取消").positiveColorAttr(R.attr.attr_blue)
                            .negativeColorAttr(R.attr.attr_blue)
                            .onPositive((dialog, action) -> {
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", activity.getPackageName(),
                                        null));
                                activity.startActivity(intent);
                            })
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .build()
                            .show();
                    break;
                }
                default: {
                    scheduleResult(RESULT_ERROR, errorMsg);
                }
            }
        }
    }

    @Override
    public void a() {
        // Shows the progress dialog; the three-argument callback below closes it.
        showProgressDialog();
    }

    @Override
    public void a(String s, int i, String s1) {
        // The dialog is closed on every outcome; any value of i other than 1000 answers the
        // liveness event with RESULT_ERROR and s1 as data.
        dismissProgressDialog();
        if (i == 1000) {
            livenessDetector.a(0);
            livenessDetector.a(this);
        } else {
            scheduleResult(RESULT_ERROR, s1);
        }
    }


    /*************************** 上传图片********************************/

    private void openGallery() {
        // Accepts images and PDFs; when no app can handle the request, the upload event is
        // answered with RESULT_ERROR at once.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        if (i.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(i, UPLOAD_DOCUMENT);
        } else {
            finishWithMessage("Open Gallery error", RESULT_ERROR);
        }
    }

    /**
     * Requires "processId" as an integer in pendingParams; "storageType" is optional and sent as
     * null when absent. When no body can be built, the event gets RESULT_ERROR with "File Not
     * Exist".
     */
    private void uploadDocument(Uri uri) {
        MultipartParams body = buildUploadBody(uri);
        if (body != null) {
            int processId = pendingParams.get("processId").getAsInt();
            String storageType = pendingParams.has("storageType") ? pendingParams.get("storageType").getAsString() : null;
            TradeApiImpl.instance.uploadStorage(body, processId, storageType, new ResponseListener<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    finishWithMessage(result.toString(), RESULT_SUCCESS);
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    finishWithMessage(e.getMessage(), RESULT_ERROR);
                }
            });
        } else {
            finishWithMessage("File Not Exist", RESULT_ERROR);
        }
    }

    private MultipartParams buildUploadBody(Uri uri) {
        MultipartParams body = new MultipartParams();
        InputStream inputStream = null;
        Cursor cursor = null;

        try {
            ContentResolver cr = activity.getContentResolver();

            String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
            //Query image
            String fileName = "default.PNG";
            cursor = cr.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                fileName = cursor.getString(index);
                cursor.moveToNext();
            }

            inputStream = cr.openInputStream(uri);
            body.addFile("file", fileName, inputStream, true);

            // The finally block below closes the stream and the cursor.
            return body;
        } catch (IOException e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /*************************** 权限处理 ********************************/

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The first block needs the full permission set and replays the ID-card, image or liveness
        // flow, returning unless the code belongs to share or document. The second block needs
        // only the write permission: a REQUEST_PERMISSION_DOCUMENT grant with only write access
        // skips the first block and reopens the document picker. Without pendingParams nothing is
        // replayed.
        if (EasyPermissions.hasPermissions(activity, permissions) && pendingParams != null) {
            if (requestCode == REQUEST_PERMISSION_CAMERA_TYPE) {
                chooseIdCardSource(pendingParams);
            } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
                chooseImage(pendingParams);
            } else if (requestCode == REQUEST_PERMISSION_LIVENESS) {
                startLiveness(pendingParams);
            }
            if (requestCode != REQUEST_PERMISSION_SHARE_IMAGE && requestCode != REQUEST_PERMISSION_DOCUMENT) {
                return;
            }
        }

        if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && pendingParams != null) {
            if (requestCode == REQUEST_PERMISSION_SHARE_IMAGE) {
                share(pendingParams, pendingBitmap);
            } else if (requestCode == REQUEST_PERMISSION_DOCUMENT) {
                openDocumentPicker(pendingParams);
            }
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The same settings prompt appears for every request code; the pending event of the
        // refused flow is not answered.
        new MaterialDialog.Builder(activity)
                .content(activity.getString(R.string.permission_tip_phone_setting))
                .positiveText("去设置")
                .negativeText("取消").positiveColorAttr(R.attr.attr_blue)
                .negativeColorAttr(R.attr.attr_blue)
                .onPositive((dialog, action) -> {
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(),
                            null));
                    activity.startActivity(intent);
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build()
                .show();
    }

    /*************************** 验证码 ********************************/

    /**
     * 开始与服务器交互逻辑，判断行为
     */

    public void startCaptchaVerify(JsonObject data) {
        // The id is assigned by H5Event and cached first, so the early error below can be
        // delivered to JS.
        H5Event event = new H5Event();
        event.setParams(data.toString());
        final int eventId = event.getEventId();
        cacheEvent(event);

        Profile profile = AccountManager.getInstance().getProfile();
        // Without an activity, a profile or its mobile number, the request is answered with
        // RESULT_ERROR right away.
        if (activity == null || profile == null || profile.getMobile() == null) {
            // 发生意外的内部错误
            sendResultCode(eventId, RESULT_ERROR);
            return;
        }

        if (captchaVerifier == null) {
            captchaVerifier = new GeetestVerifier();
            captchaVerifier.init(activity);
        }

        // A verified result passes the five captcha fields on, a skip passes null, and a failure
        // sends nothing, leaving the event pending.
        captchaVerifier.verify(activity, new GeetestVerifier.VerifyListener() {
            @Override
            public void onVerified(@NonNull String challenge, @NonNull String validate, @NonNull String secCode, @NonNull String processNum) {
                HashMap<String, String> additionalParams = new HashMap<>(4);
                additionalParams.put("client_type", "native");
                additionalParams.put("process_num", processNum);
                additionalParams.put("seccode", secCode);
                additionalParams.put("validate", validate);
                additionalParams.put("challenge", challenge);
                submitTradeVerify(eventId, profile, additionalParams);
            }

            @Override
            public void onSkipped() {
                submitTradeVerify(eventId, profile, null);
            }

            @Override
            public void onFailed(@NonNull Throwable e) {
                // 验证失败时不回调 H5
            }
        });
    }

    private void submitTradeVerify(final int eventId, final Profile profile, @Nullable Map<String, String> additionalParams) {
        // Each dialog outcome maps to one status: upgraded to success, failed to error, cancelled
        // to cancel.
        UpgradeAccessRightDialog d = UpgradeAccessRightDialog.Companion.create(activity, profile.getMobile(), additionalParams);
        d.setOnUpgradeAccessRightListener(new UpgradeAccessRightDialog.OnUpgradeAccessRightListener() {
            @Override
            public void onAccessRightUpgraded() {
                sendResultCode(eventId, RESULT_SUCCESS);
            }

            @Override
            public void onAccessRightUpgradeFailed() {
                sendResultCode(eventId, RESULT_ERROR);
            }

            @Override
            public void onDialogCancelled() {
                sendResultCode(eventId, RESULT_CANCEL);
            }
        });
        d.show();
    }

    private void sendResultCode(final int eventId, final int resultCode) {
        // Answers the event with empty data, so JS receives only the choice of callback.
        H5Event finishEvent = new H5Event();
        finishEvent.setEventId(eventId);
        finishEvent.setParams("");
        finishEvent(finishEvent, resultCode);
    }


    /*************************** 返回处理 ********************************/

    @Override
    public boolean onBackPressed(Activity activity) {
        // Reapplies the current theme and status bar style, dark when the theme is NIGHT, and
        // always returns true.
        activity.setTheme(com.sollenex.xueying.trade.base.ThemeManager.getInstance().getCurrentThemeRes());
        boolean isDarkTheme = ThemeManager.getInstance().getTheme() ==
                SNBThemeType.NIGHT;
        StatusBarUtils.setStatusBarTheme(activity, isDarkTheme,
                ResourceUtil.getThemeResourceId(R.attr.attr_bg_action_bar, activity.getTheme()));
        return true;
    }
}
