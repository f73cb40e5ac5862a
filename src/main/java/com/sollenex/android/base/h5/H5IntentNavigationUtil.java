/*
 * Static helpers that turn JS bridge requests from H5 pages into native navigation: starting
 * screens, opening further H5 pages, returning results to a parent page and wiring replies back
 * into JavaScript. A request that expects a reply gets an H5Event holding the JsBridgeHost
 * responder and the raw JSON params. The event goes into the intent under "extra_event", its id is
 * used as the request code when a result is awaited, and it is stored on the H5PageController with
 * setPendingEvent. Post, retweet and reply flows instead learn their outcome from local broadcasts
 * that call back into the bridge host.
 */
package com.sollenex.android.base.h5;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.PackageUtils;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.account.UpdatePasswordActivity;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.search.SearchStockForTradeActivity;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.community.CashierActivity;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.RechargeActivity;
import com.sollenex.android.community.RewardActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.cube.CreateCubeActivity;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.RebalanceActivity;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.JsBridgeHost;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.fund.djbasiclib.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.rensara.framework.log.debug.LogManager;
import pub.devrel.easypermissions.EasyPermissions;
import rx.android.content.ContentObservable;
import rx.internal.util.SubscriptionList;

public class H5IntentNavigationUtil {

    /**
     * Opens the image browser on one image. The page's left, top, width and height give that
     * image's on-screen rectangle, which is passed as its only position.
     */
    public static void showImageBrowser(Activity activity, final String pageId, final String curOrigImg, JsonObject data) {
        int left = JsonFieldReader.getInt(data, "left");
        int top = JsonFieldReader.getInt(data, "top");
        int width = JsonFieldReader.getInt(data, "width");
        int height = JsonFieldReader.getInt(data, "height");

        final ArrayList<ImageViewPosition> positions = new ArrayList<>();
        positions.add(new ImageViewPosition(curOrigImg, left, top, width, height));

        ImageBrowse.factory.with(activity)
                .builder()
                .pageId(pageId)
                .currentImage(curOrigImg)
                .positions(positions)
                .start();
    }

    /**
     * Opens the reward screen for the given resource. When the caller is the cashier screen, that
     * screen is marked as navigated away and finished, so it does not stay behind the reward
     * screen.
     */
    public static void openRewardActivity(Activity activity, String resourceType, long retweetId) {
        Intent intent = new Intent(activity, RewardActivity.class);
        intent.putExtra("extra_donate_to_id", retweetId);
        intent.putExtra("extra_donate_to_type", resourceType);
        activity.startActivity(intent);
        if (activity instanceof CashierActivity) {
            CashierActivity cashierActivity = (CashierActivity) activity;
            cashierActivity.setNavigatedAway(true);
            activity.finish();
        }
    }


    /**
     * Dispatches a navigation request. Contract-result URLs open an H5 page plus a cube and
     * rebalance stack. Any other non-empty URL is routed natively or opened in a web view. An
     * empty URL means the JavaScript side drives navigation by type, such as PUSH, MODAL, POP or
     * CLOSE.
     */
    public static void handleNavigation(Activity activity, JsBridgeHost callback, H5PageController webView, String url, String type, int currentStackDepth, JsonObject data) {

        // The pattern must match the whole URL, with or without a leading slash, e.g.
        // "cube/contract-result?symbol=X". Group 1 is the query string that supplies the symbol to
        // both screens.
        if (url.matches("^/?cube/contract-result\\?(.*)")) {
            Pattern pattern = Pattern.compile("^/?cube/contract-result\\?(.*)");
            Matcher matcher = pattern.matcher(url);
            if (matcher.matches()) {
                String params = matcher.group(1);
                Map<String, String> paramsMap = UrlUtils.parseQueryParams(params);

                Intent cube = new Intent(activity, CubeActivity.class);
                cube.putExtra("extra_cube_symbol", paramsMap.get("symbol"));
                cube.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Intent rebalance = new Intent(activity, RebalanceActivity.class);
                rebalance.putExtra("extra_cube_symbol", paramsMap.get("symbol"));
                rebalance.putExtra("extra_readonly", true);

                // The H5 page is opened first. startActivities then launches cube and read-only
                // rebalance together, with rebalance on top of cube. The cube intent carries
                // CLEAR_TOP.
                H5Opener.open(activity, url);

                activity.startActivities(new Intent[]{cube, rebalance});
            }
            return;
        }
        // url为空，表示js要做处理
        if (!url.equals("")) {
            if (url.startsWith("/")) {
                // A relative path such as "/cube/1" becomes an absolute URL on the app's fixed
                // host before any routing check.
                url = String.format("%s%s", "https://app.example", url);
            }

            // When an interceptor handles the URL itself, the request ends here, before native
            // routing or the web view fallback.
            if (UrlRouter.interceptUrl(url, activity)) {
                return;
            }

            if (SnowBall.canRoute(url)) {
                UrlRouter.route(url, activity);
            } else {
                // Any URL that no native route claims opens in a new WebViewActivity, with the URL
                // under "extra_url_path".
                Intent intent = new Intent(activity, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("extra_url_path", url);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        } else {
            handleNavigationAction(activity, callback, webView, url, type, currentStackDepth, data);
        }
    }

    /**
     * Handles navigation described by type instead of by URL. PUSH and MODAL open a new H5 page
     * that carries an H5Event, and MODAL adds a slide-up entry animation. POP, CLOSE and their
     * cancel variants finish this activity and return a result. Any other type does nothing.
     */
    private static void handleNavigationAction(Activity activity, JsBridgeHost jsBridgeCallback, H5PageController webView, String url, String type, int currentStackDepth, JsonObject data) {
        if ("PUSH".equals(type) || "MODAL".equals(type)) {
            H5Event event = new H5Event();

            event.setResponder(jsBridgeCallback);
            // The whole data object is serialized as the event's params, so the opened page
            // receives the caller's JSON.
            event.setParams(data.toString());

            if ("MODAL".equals(type)) {
                H5Opener.open(activity, url, event, R.anim.push_bottom_in, R.anim.default_fade_out);
            } else {
                H5Opener.open(activity, url, event);
            }
            webView.setPendingEvent(event);
        } else if ("POP".equals(type) || "CLOSE".equals(type) || "POP_CANCEL".equals(type) || "CLOSE_CANCEL".equals(type)) {
            Intent intent = new Intent();

            // The parent event is the one this page was opened with. The result bundle is only
            // attached when such an event exists.
            H5Event parentEvent = webView.getParentEvent();

            if (webView.getParentEvent() != null) {
                // "successData" is read with getAsString, so it is expected to be a JSON
                // primitive. When it is absent, the params become an empty string.
                parentEvent.setParams(data.has("successData") ? data.get("successData").getAsString() : "");
                // The result code is the current stack depth minus one, e.g. a page at depth 3
                // sends 2.
                parentEvent.setResultCode(currentStackDepth - 1);
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_event", parentEvent);
                intent.putExtras(bundle);
            }

            if ("POP_CANCEL".equals(type) || "CLOSE_CANCEL".equals(type)) {
                // The cancel variants still return RESULT_OK. They differ from success only by
                // this extra set to 1, not by the Activity result code.
                intent.putExtra("extra_event_result", 1);
            }

            // setResult has to run before finish so the result is delivered with the finishing
            // activity.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();

            if ("CLOSE".equals(type) || "CLOSE_CANCEL".equals(type)) {
                // Called right after finish so the CLOSE variants leave with the slide-down
                // animation, the reverse of MODAL's slide-up entry.
                activity.overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
            }
        }
    }

    /**
     * An anonymous session is sent to login instead. Otherwise phone verification starts for a
     * result, with the event id as the request code and the event stored as pending on the
     * controller.
     */
    public static void openVerifyPhone(Activity activity, JsBridgeHost jsBridgeCallback, H5PageController webView, JsonObject data) {
        if (AccountSession.getInstance().isAnonymous()) {
            LoginHelper.login(activity);
        } else {
            Intent intent = new Intent(activity, VerifyPhoneNumActivity.class);
            intent.putExtra("extra_verify_phone_intent", 3);
            H5Event event = new H5Event();

            event.setResponder(jsBridgeCallback);
            event.setParams(data.toString());

            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_event", event);
            intent.putExtras(bundle);

            activity.startActivityForResult(intent, event.getEventId());
            webView.setPendingEvent(event);
        }
    }

    /**
     * Opens stock search for a result, following the same event pattern. The optional "etype"
     * field becomes the "market_type" extra.
     */
    public static void openSearchStock(Activity activity, JsBridgeHost jsBridgeCallback, H5PageController webView, JsonObject data) {
        Intent intent = new Intent(activity, SearchStockForTradeActivity.class);
        H5Event event = new H5Event();

        event.setResponder(jsBridgeCallback);
        event.setParams(data.toString());
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_event", event);
        // JsonObject.get returns null for a missing key, so market_type is only set when the page
        // sent etype.
        if (data.get("etype") != null) {
            bundle.putString("market_type", data.get("etype").getAsString());
        }
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, event.getEventId());
        activity.overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out);
        webView.setPendingEvent(event);
    }

    /**
     * Acts only when PackageUtils reports the package as not installed for the given minimum
     * version. It then opens the download URL with ACTION_VIEW and shows a downloading tip;
     * otherwise nothing happens.
     */
    public static void openBrokerApiOrDownload(Activity activity, int brokerBridgeId, String packageName, String downloadUrl, int miniVersion) {
        //校验本地是否已有券商客户端
        if (!PackageUtils.isInstalled(packageName, miniVersion)) {
            //跳到下载页
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(downloadUrl));
            activity.startActivity(intent);
            ToastUtils.show(R.string.tip_downloading_broker_api);
        }
    }

    /**
     * Opens the post editor with preset text and an optional image, then listens for local success
     * and failure broadcasts. Success runs the success script on the bridge and failure shows the
     * error toast, each only while the activity is still alive.
     */
    public static void postStatusWithCallback(final Activity activity, final JsBridgeHost jsBridgeCallback, String text, String image, final String success, final String error) {
        Intent intent = new Intent(activity, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 3);
        intent.putExtra("extra_auto_text", text);
        if (attachImageToIntent(activity, intent, image)) {
            activity.startActivity(intent);
        } else {
            // When the image step fails because permission was just requested, the method returns
            // before starting the editor or subscribing.
            return;
        }

        // Both subscriptions share one list, so whichever broadcast comes first unsubscribes both
        // listeners, and a later broadcast is ignored.
        final SubscriptionList subscriptions = new SubscriptionList();
        subscriptions.add(ContentObservable.fromLocalBroadcast(activity, new IntentFilter("com.sollenex.android.intent.action.POST_STATUS_SUCCESS"))
                .subscribe(new DefaultSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((Intent) o);
                    }

                    public void handleResult(Intent intent) {
                        if (H5NativeHelper.isActivityAlive(activity)) {
                            jsBridgeCallback.loadUrl3(success);
                        }
                        subscriptions.unsubscribe();
                    }
                })
        );
        subscriptions.add(ContentObservable.fromLocalBroadcast(activity, new IntentFilter("com.sollenex.android.intent.action.POST_STATUS_FAILED"))
                .subscribe(new DefaultSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((Intent) o);
                    }

                    public void handleResult(Intent intent) {
                        if (H5NativeHelper.isActivityAlive(activity)) {
                            jsBridgeCallback.showToast(error);
                        }
                        subscriptions.unsubscribe();
                    }
                })
        );
    }

    /**
     * Returns false only when an image is given but storage write permission is missing; in that
     * case it asks for the permission and the caller must stop. An empty image leaves the intent
     * untouched and returns true.
     */
    private static boolean attachImageToIntent(Activity activity, Intent intent, String image) {
        if (!TextUtils.isEmpty(image)) {

            if (!EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                EasyPermissions.requestPermissions(activity, activity.getString(R.string.permission_tip_phone_file), 0,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                return false;
            }

            // The image arrives as Base64. It is decoded to a bitmap and saved as a JPEG in the
            // drafts directory, named by the current time in milliseconds. The intent then carries
            // only that file path, not the image bytes.
            byte[] decode = Base64.decode(image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);

            String savePath = PicUtil.DRAFT_DIR + System.currentTimeMillis() + ".JPEG";
            PicUtil.saveBitmap(savePath, bitmap, 0, false);

            intent.putExtra("extra_image_path", savePath);
        }
        return true;
    }

    /**
     * Opens the editor in retweet mode. Null data only shows the error toast. The receiver for the
     * "newRetweet" broadcast is registered before the editor starts, and only when the image step
     * succeeds.
     */
    public static void openRetweet(final Activity activity, final JsBridgeHost jsBridgeCallback, JsonObject data, String success, String cancel, final String error, String callback) {
        if (data == null) {
            jsBridgeCallback.showToast(error);
            return;
        }

        String text = getStringOrEmpty(data, "content");
        String statusId = getStringOrEmpty(data, "statusId");
        getStringOrEmpty(data, "username");
        String image = getStringOrEmpty(data, "image");

        Intent post = new Intent(activity, PostStatusActivity.class);
        post.putExtra("extra_write_type", 2);
        // The status id is passed only when it is all digits, e.g. "123" becomes 123L while "" or
        // "abc" is skipped, so Long.valueOf never sees letters.
        if (!TextUtils.isEmpty(statusId) && TextUtils.isDigitsOnly(statusId)) {
            post.putExtra("extra_status_id", Long.valueOf(statusId));
        }
        post.putExtra("extra_auto_text", text);
        // The "JSBridge" extra uses the same string as the broadcast action the receiver below is
        // registered on.
        post.putExtra("JSBridge", "newRetweet");

        CommentReceiver commentReceiver = new CommentReceiver(jsBridgeCallback, success, error, cancel, callback);
        if (attachImageToIntent(activity, post, image)) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(commentReceiver, new IntentFilter("newRetweet"));
            // 发布页成功或失败分别发一个消息到对应的receiver里面处理。
            activity.startActivity(post);
        }
    }

    /**
     * Opens the editor in reply mode with a Comment built from the page's ids, text and user name.
     * Unlike the retweet flow, the "replyComment" receiver is registered after the editor has been
     * started.
     */
    public static void openReplyComment(final Activity activity, final JsBridgeHost jsBridgeCallback, JsonObject data, String success, String cancel, final String error, String callback) {
        if (data == null) {
            jsBridgeCallback.showToast(error);
            return;
        }

        LogManager.INSTANCE.d("replyComment() data = " + data);

        String text = getStringOrEmpty(data, "content");
        String statusId = getStringOrEmpty(data, "statusId");
        String commentId = getStringOrEmpty(data, "commentId");
        String userName = getStringOrEmpty(data, "username");
        String image = getStringOrEmpty(data, "image");
        boolean isReweet = getBooleanOrFalse(data, "isRetweet");
        boolean isLegalUserVisible = getBooleanOrFalse(data, "isLegalUserVisible");

        Intent post = new Intent(activity, PostStatusActivity.class);
        Comment co = new Comment();
        // A missing or non-numeric id leaves the comment's id or status id unset instead of
        // throwing.
        if (!TextUtils.isEmpty(commentId) && TextUtils.isDigitsOnly(commentId)) {
            co.setId(Long.parseLong(commentId));
        }
        if (!TextUtils.isEmpty(statusId) && TextUtils.isDigitsOnly(statusId)) {
            co.setStatusId(Long.parseLong(statusId));
        }
        co.setText(text);
        // for someone only
        co.setScreenName(userName);
        post.putExtra("extra_write_type", 1);
        post.putExtra("extra_comment", co);
        if (!TextUtils.isEmpty(statusId) && TextUtils.isDigitsOnly(statusId)) {
            post.putExtra("extra_status_id", Long.valueOf(statusId));
        }

        // When isLegalUserVisible is true, retweeting is forced off and also forbidden through the
        // next extra. For example, isRetweet true with isLegalUserVisible true still sends false.
        if (isLegalUserVisible) {
            post.putExtra("extra_isretweet", false);
        } else {
            post.putExtra("extra_isretweet", isReweet);
        }

        post.putExtra("extra_forbidden_retweet", isLegalUserVisible);
        post.putExtra("extra_comment_somebody", userName);
        post.putExtra("extra_auto_text", text);
        // 标记一下这个按钮的调用，便于区分是那个按钮给的。
        post.putExtra("JSBridge", "replyComment");

        if (attachImageToIntent(activity, post, image)) {
            activity.startActivity(post);

            CommentReceiver receiver = new CommentReceiver(jsBridgeCallback, success, error, cancel, callback);
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("replyComment"));
        }
    }

    /**
     * Launches another app's screen from key/value parameters. Each pair becomes a string extra,
     * and the "url" pair also supplies the data URI when no explicit component is given.
     */
    public static void openExternalActivity(String packageName, String referrer, JsonArray parameters) {
        Context context = AppEngine.getInstance().getContext();

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the launch goes through the application context, not an
            // activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            int length = parameters.size();
            String url = "";

            // Each element must be an object with string "key" and "value" members. A malformed
            // element throws and is turned into a toast by the catch below.
            for (int j = 0; j < length; j++) {
                JsonObject object = parameters.get(j).getAsJsonObject();
                String key = object.get("key").getAsString();
                String value = object.get("value").getAsString();

                if ("url".equals(key)) {
                    url = value;
                }
                i.putExtra(key, value);
            }

            // An explicit component needs both package and class name. If either is empty the
            // intent stays implicit and uses the url parameter, e.g. a package given without a
            // referrer class still opens by URL.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(referrer)) {
                i.setData(Uri.parse(url));
            } else {
                i.setClassName(packageName, referrer);
            }

            // The target is resolved first. A non-exported activity inside this app is refused, so
            // these parameters never open this app's internal screens. An unresolvable intent
            // makes startActivity throw, which the catch reports.
            ActivityInfo target = i.resolveActivityInfo(context.getPackageManager(), 0);
            if (target != null && context.getPackageName().equals(target.packageName) && !target.exported) {
                return;
            }

            context.startActivity(i);
        } catch (Exception e) {
            ToastUtils.show(e);
        }
    }

    /**
     * With isSkip, the skip preference is saved, this page finishes and main opens with the
     * skip-guide flag. Otherwise main opens with extras for the recommend-user step and the
     * "symbols" string, and this page finishes afterwards.
     */
    public static void navigateToMain(Activity activity, JsonObject data) {
        String stockIds = JsonFieldReader.getString(data, "symbols");
        boolean isSkip = JsonFieldReader.getBoolean(data, "isSkip", false);

        //点击跳过
        if (isSkip) {
            SnowballPrefs.setUserSkipImportStock(activity, true);
            activity.finish();
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("extra_skip_guide", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_notification", 12);
            intent.putExtra("extra_skip_guide", true);
            intent.putExtra("extra_to_recommend_user", true);
            intent.putExtra("stock_ids", stockIds);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Dispatches on the "path" field. "changePassword" (any case) opens password change,
     * "settingPassword" opens set-password with a result event, and "search" opens search. Any
     * other value does nothing.
     */
    public static void handlePasswordPath(Activity activity, JsBridgeHost jsBridgeCallback, H5PageController webView, JsonObject data) {
        String path = getStringOrEmpty(data, "path");

        if ("changePassword".equalsIgnoreCase(path)) {
            Intent intent = new Intent(activity, UpdatePasswordActivity.class);
            intent.putExtra("extra_is_set_password", false);
            activity.startActivity(intent);
        } else if ("settingPassword".equals(path)) {
            openSetPassword(activity, jsBridgeCallback, webView, data);
        } else if ("search".equals(path)) {
            activity.startActivity(new Intent(activity, USearchActivity.class));
        }
    }

    /**
     * Follows the same pattern as the other result launchers: an H5Event with responder and
     * params, the event id as request code, and the event stored as pending after launch.
     */
    public static void openSetPassword(Activity activity, JsBridgeHost jsBridgeCallback, H5PageController webView, JsonObject data) {
        Intent intent = new Intent(activity, UpdatePasswordActivity.class);
        intent.putExtra("extra_is_set_password", true);

        H5Event event = new H5Event();
        event.setResponder(jsBridgeCallback);
        event.setParams(data.toString());

        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_event", event);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent, event.getEventId());
        webView.setPendingEvent(event);
    }

    /**
     * Opens main with a fixed notification code above cleared activities, then asks the bridge to
     * refresh trade accounts.
     */
    public static void openMainForNotification(Activity activity) {
        Intent i = new Intent(activity, MainActivity.class);
        i.putExtra("extra_notification", 9);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        H5NativeBridge.refreshTradeAccounts(activity);
    }

    public static void openMainWithMessages(Activity activity) {
        Intent i = new Intent(activity, MainActivity.class);
        i.putExtra("extra_notification", 13);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    /**
     * When the session reports isNotFlagged, this starts login and stops. Otherwise it asks the
     * server whether a cube can be created for groupId. On success it opens the creation screen
     * with name, group and market; otherwise it toasts the server message or the client error.
     */
    public static void openCreateCube(final Activity activity, final String name, final String groupId, final String source) {
        if (AccountSession.getInstance().isNotFlagged()) {
            LoginHelper.login(activity, false);
            return;
        }

        ApiManager.getInstance();
        ApiManager.getHttpClient().checkCreateCube(groupId, new ResponseListener<RequestResult2>() {
            @Override
            public void onResponse(RequestResult2 response) {
                if (response.getSuccess()) {
                    Intent intent = new Intent(activity, CreateCubeActivity.class);
                    intent.putExtra("cube_name", name);
                    intent.putExtra("game_id", groupId);
                    intent.putExtra("market", source);

                    activity.startActivity(intent);
                } else {
                    ToastUtils.show(response.getMessage());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.show(error);
            }
        });
    }

    public static void openRechargeActivity(Activity activity) {
        activity.startActivity(new Intent(activity, RechargeActivity.class));
    }

    /**
     * True only when the key exists with a value that is not JSON null. This lets getStringOrEmpty
     * and getBooleanOrFalse fall back to "" and false for missing or null fields.
     */
    private static boolean hasNonNullMember(JsonObject data, String key) {
        return data.has(key) && data.get(key) != null && !data.get(key).isJsonNull();
    }

    private static String getStringOrEmpty(JsonObject data, String key) {
        return hasNonNullMember(data, key) ? data.get(key).getAsString() : "";
    }

    private static boolean getBooleanOrFalse(JsonObject data, String key) {
        return hasNonNullMember(data, key) && data.get(key).getAsBoolean();
    }


    /**
     * Single-use receiver that maps the broadcast's "state_key" to a bridge action, then always
     * runs the finish script. For example, "cancel" shows cancelText then loads finishText, while
     * an unknown state only loads finishText.
     */
    public static class CommentReceiver extends BroadcastReceiver {
        private String successText, errorText, cancelText, finishText;
        private JsBridgeHost callback;

        public CommentReceiver(JsBridgeHost callback, String success, String error, String cancel, String callback2) {
            this.callback = callback;
            successText = success;
            errorText = error;
            cancelText = cancel;
            finishText = callback2;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String JSBridge = intent.getStringExtra("state_key");
            LogManager.INSTANCE.d("state  : " + JSBridge);
            // Unregistering comes before the null check, so the receiver is removed even when it
            // has no callback.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            if (callback == null) {
                return;
            }

            if ("success".equals(JSBridge)) {
                callback.loadUrl3(successText);
            } else if ("erro".equals(JSBridge)) {
                callback.showToast(errorText);
            } else if ("cancel".equals(JSBridge)) {
                callback.showToast(cancelText);
            }

            callback.loadUrl3(finishText);
        }
    }
}
