/*
 * Turns calls from the H5 JS bridge into native work and answers the page through the host:
 * results go out with host.callJs(callback, payload), and plain notifications go out with
 * host.loadUrl(callback). The dialog helpers build an AlertDialog or DatePickerDialog on the host
 * activity and send each button or cancel to one of the page's callback strings. sendRequest and
 * sendBatchRequest hand the work to the TradeService singleton and reply from its listeners,
 * loading the finish callback on both the success and the error path. Account, profile and plugin
 * state come from shared singletons at call time and are not stored here.
 */
package com.sollenex.xueying.trade.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.format.HashUtils;
import com.sollenex.android.common.format.JsonHelper;
import com.sollenex.android.common.format.NetworkUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.log.Logger;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.gear.common.js.H5ModuleManager;
import com.sollenex.gear.common.js.H5Storage;
import com.sollenex.gear.common.js.JsBridgeHost;
import com.sollenex.gear.common.js.SnowballWebViewActivity;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.xueying.trade.TradeAuthHelper;
import com.sollenex.xueying.trade.TradePage;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.AccountBindActivity;
import com.sollenex.xueying.trade.account.OneClickLogin;
import com.sollenex.xueying.trade.account.PaperAccountManager;
import com.sollenex.xueying.trade.account.UpdatePasswordActivity;
import com.sollenex.xueying.trade.account.model.FdAccount;
import com.sollenex.xueying.trade.account.model.PaperAccount;
import com.sollenex.xueying.trade.account.model.Profile;
import com.sollenex.xueying.trade.common.UrlRouter;
import com.sollenex.xueying.trade.dispatch.ErrorHandler;
import com.sollenex.xueying.trade.dispatch.TradeService;
import com.sollenex.xueying.trade.util.TradeEncryptUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static handlers that carry out the actions of the H5 JS bridge.
 */
public final class WebBridgeActions {

  /**
   * Shows a one-button alert whose label falls back to R.string.confirm when btnMessage is null or
   * empty; a click loads yesCallback. No cancel listener is set, so closing the dialog with back
   * sends nothing to the page.
   */
  public static void showAlert(
      JsBridgeHost host, String title, String message, String yesCallback, String btnMessage) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(host.getActivity());
    alertDialog.setTitle(title);
    alertDialog.setMessage(message);

    alertDialog.setPositiveButton(
        TextUtils.isEmpty(btnMessage)
            ? host.getActivity().getString(R.string.confirm)
            : btnMessage,
        (dialog, which) -> invokeCallback(host, yesCallback, dialog, which));
    alertDialog.show();
  }

  /**
   * Target for the alert button; the dialog and button index are ignored, and the callback string
   * goes unchanged to host.loadUrl.
   */
  private static void invokeCallback(
      JsBridgeHost host, String callback, DialogInterface _dialog, int _which) {
    host.loadUrl(callback);
  }

  /**
   * Two-button confirm dialog whose labels fall back to R.string.confirm and R.string.cancel. Both
   * the negative button and a cancel, such as back, load cancelCallback. Android dismisses the
   * dialog on a button click rather than cancelling it, so each path loads the callback once.
   */
  public static void showConfirmDialog(
      JsBridgeHost host,
      String title,
      String message,
      String confirmCallback,
      String cancelCallback,
      String confirmBtnMsg,
      String cancelBtnMsg) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(host.getActivity());
    alertDialog.setTitle(title);
    alertDialog.setMessage(message);

    alertDialog
        .setPositiveButton(
            TextUtils.isEmpty(confirmBtnMsg)
                ? host.getActivity().getString(R.string.confirm)
                : confirmBtnMsg,
            (dialog, which) -> invokePositiveCallback(host, confirmCallback, dialog, which))
        .setNegativeButton(
            TextUtils.isEmpty(cancelBtnMsg)
                ? host.getActivity().getString(R.string.cancel)
                : cancelBtnMsg,
            (dialog, which) -> invokeNegativeCallback(host, cancelCallback, dialog, which));
    // Fires only on a real cancel, such as back, and not after the negative button, which has
    // already loaded the same callback.
    alertDialog.setOnCancelListener(cancelDialog -> invokeCancelCallback(host, cancelCallback, cancelDialog));
    alertDialog.show();
  }

  /**
   * Loads the confirm callback; the dialog and button index are not used.
   */
  private static void invokePositiveCallback(
      JsBridgeHost host, String callback, DialogInterface _dialog, int _which) {
    host.loadUrl(callback);
  }

  /**
   * Loads the cancel callback for the negative button.
   */
  private static void invokeNegativeCallback(
      JsBridgeHost host, String callback, DialogInterface _dialog, int _which) {
    host.loadUrl(callback);
  }

  /**
   * Loads the same cancel callback when the dialog is cancelled without a button.
   */
  private static void invokeCancelCallback(
      JsBridgeHost host, String callback, DialogInterface _dialog) {
    host.loadUrl(callback);
  }

  /**
   * Forwards one page request to TradeService in four steps: it normalizes the path, turns the
   * params into strings, adds an optional Cookie header, and signs "/tc/" paths. Each outcome ends
   * with finishCallback.
   */
  public static void sendRequest(
      JsBridgeHost host,
      String api,
      String method,
      int policy,
      JsonObject params,
      JsonObject cookieParams,
      String successCallback,
      String finishCallback,
      String failCallback,
      final boolean doesNormalize) {
    String apiPath = api;
    if (!apiPath.contains("api.brokerage.example")
        && !apiPath.contains("pt.community.example")
        && apiPath.startsWith("https://")) {
      apiPath = apiPath.indexOf("/", "https://".length()) < 0 ? "/" : apiPath.substring(apiPath.indexOf("/", "https://".length()));
    }

    // Request parameters are always strings. JSON primitives keep their string form (5 becomes
    // "5", true becomes "true"), while objects, arrays and JSON null are serialized with Gson, so
    // {"ids":[1,2]} sends ids as "[1,2]". Missing or JSON-null params give an empty map.
    Map<String, String> _params;
    if (params != null && !params.isJsonNull()) {
      _params = new HashMap<>();
      for (Map.Entry<String, JsonElement> item : params.entrySet()) {
        if (item.getValue() == null || !item.getValue().isJsonPrimitive()) {
          _params.put(item.getKey(), GsonHolder.getGson().toJson(item.getValue()));
        } else {
          _params.put(item.getKey(), item.getValue().getAsString());
        }
      }
    } else {
      _params = new HashMap<>();
    }
    Map<String, String> headersMap = new HashMap<>();
    String cookie = buildCookie(cookieParams);

    // 仅在 cookieParams 不为空，且 cookie 非空的情况下设置 Cookie 到 header 中。
    if (cookieParams != null && !TextUtils.isEmpty(cookie)) {
      headersMap.put("Cookie", cookie);
    }

    // One listener serves every request branch below, so the callback handling is the same
    // whichever TradeService method is used.
    ResponseListener<JsonElement> responseListener =
        new ResponseListener<JsonElement>() {
          @Override
          public void onResponse(JsonElement response) {
            handleResponse(response);
          }

          @Override
          public void onErrorResponse(SNBFClientException e) {
            // An API error uses the server's description; any other exception uses ErrorNotifier's
            // text. A null message is sent to failCallback as "".
            String errorMessage =
                e instanceof SNBFApiError
                    ? ((SNBFApiError) e).getErrorDescription()
                    : ErrorNotifier.getErrorMessage(e);

            // 404 错误只回传 "404"。
            if (errorMessage != null && errorMessage.contains("404 Not Found")) {
              errorMessage = "404";
            }
            host.callJs(failCallback, errorMessage == null ? "" : errorMessage);
            host.loadUrl(finishCallback);
          }

          // A JSON object body whose result_code is present, is not "60000" and comes with a
          // non-empty msg is also handed to ErrorHandler as an SNBFApiError, with result_data
          // attached when it is non-null. The body still goes to successCallback afterwards, so
          // the page gets both.
          public void handleResponse(JsonElement jsonElement) {
            if (jsonElement instanceof JsonObject) {
              JsonObject jsonObject = jsonElement.getAsJsonObject();
              final boolean hasCode = jsonObject.get("result_code") != null;
              // hasCode guards the getAsString call, so a body with no result_code counts as
              // successful and is never dereferenced.
              final boolean successful = !hasCode || "60000".equals(jsonObject.get("result_code").getAsString());
              if (!successful && !TextUtils.isEmpty(getStringField(jsonObject, "msg"))) {
                SNBFApiError apiError = new SNBFApiError();
                apiError.setErrorCode(jsonObject.get("result_code").getAsString());
                apiError.setErrorDescription(jsonObject.get("msg").getAsString());
                if (jsonObject.get("result_data") != null
                    && !jsonObject.get("result_data").isJsonNull()) {
                  apiError.setData(jsonObject.get("result_data").toString());
                }
                ErrorHandler.handleError(apiError);
              }
            }

            // A null body has nothing to pass, so the success callback is only loaded.
            if (jsonElement != null) {
              host.callJs(successCallback, jsonElement.toString());
            } else {
              host.loadUrl(successCallback);
            }
            host.loadUrl(finishCallback);
          }
        };

    // Only relative "/tc/" paths get a signature parameter: SHA-1 of the fixed prefix joined with
    // the MD5 of the current time in milliseconds, so its value changes with each call. Inside
    // this branch a policy above 1000 selects requestWithPolicy; a policy of 1000 or less, and
    // every other path, uses plain request.
    if (apiPath.startsWith("/tc/")) {
      _params.put(
          "signature",
          HashUtils.sha1(String.format("%s%s", "SIGNATURE_SALT_PLACEHOLDER", HashUtils.md5(Long.toString(System.currentTimeMillis())))));

      if (policy > 1000) {
        TradeService.getInstance()
            .requestWithPolicy(apiPath, method, _params, headersMap, policy, responseListener);
      } else {
        TradeService.getInstance().request(apiPath, method, _params, headersMap, responseListener);
      }
    } else {
      TradeService.getInstance().request(apiPath, method, _params, headersMap, responseListener);
    }
  }

  /**
   * Sends several API paths as one merged TradeService call. The listener gets a liveness check
   * tied to the host activity.
   */
  public static void sendBatchRequest(
          JsBridgeHost host,
          final List<String> paths,
          String successCallback,
          String finishCallback,
          String errorCallback) {
    TradeService.getInstance()
            .mergeApis(
                    paths,
                    new HostBoundListener<JsonObject>(
                            new ActivityAliveChecker(host.getActivity())) {
                      @Override
                      public void onResponse(JsonObject response) {
                        handleResults(response);
                      }

                      // The array order follows paths, and each numbered key must be present and
                      // hold an object. For paths [a, b] the page receives [response["1"].result,
                      // response["2"].result].
                      public void handleResults(JsonObject response) {
                        JsonArray jsonArray = new JsonArray();
                        // 结果按 "1".."n" 编号返回
                        for (int i = 0; i < paths.size(); i++) {
                          jsonArray.add(response.get(String.valueOf(i + 1)).getAsJsonObject().get("result"));
                        }
                        host.callJs(successCallback, jsonArray.toString());
                        host.loadUrl(finishCallback);
                      }

                      // Failures pass no error detail; only the error and finish callbacks are
                      // loaded.
                      @Override
                      public void onErrorResponse(SNBFClientException e) {
                        host.loadUrl(errorCallback);
                        host.loadUrl(finishCallback);
                      }
                    });
  }

  /**
   * Chooses where a URL opens. The handler gets empty URLs and URLs with a registered H5 module
   * processor. DefaultUrlOpener gets URLs ending exactly in ".pdf" or ".PDF"; "x.pdf?a=1" or
   * ".Pdf" does not match. Everything else opens as a web link.
   */
  public static void openPage(
      Activity activity,
      H5NativeHandler jsbrigAlias,
      String url,
      String favicon,
      int webviewIndex,
      JsonObject data) {
    // An empty URL skips every check and goes straight to handleNavigation, the same way a
    // registered module does.
    if (!url.equals("")) {
      if (H5ModuleManager.getInstance().getUpgrader().findProcessor(url) != null) {
        // 已注册的 H5 模块，交给 handler 处理。
        jsbrigAlias.handleNavigation(url, favicon, webviewIndex, data);
      } else if (url.matches("^.*?\\.(pdf|PDF)$")) {
        // 如果是pdf格式的URL，交给路由打开。
        DefaultUrlOpener.INSTANCE.open(activity, url);
        Logger.debug("JsBridge", "Pdf Page, Router handle it.");
      } else {
        // 以 / 开头的路径拼接默认域名。
        if (url.startsWith("/")) {
          url = String.format("%s%s", "https://i.brokerage.example", url);
        }
        // 无特殊处理的页面
        if (HostUrls.isAllowedHost(url)) {
          UrlRouter.openLink(url, activity);
        } else {
          TradeH5Launcher.openPageWithUserAgent(activity, url);
        }
      }
    } else {
      jsbrigAlias.handleNavigation(url, favicon, webviewIndex, data);
    }
  }

  /**
   * Passes the current AccountSession access token to the page as it is.
   */
  public static void getLoginToken(JsBridgeHost host, String successCallback) {
    host.callJs(successCallback, AccountSession.getInstance().getAccessToken());
  }

  /**
   * Without a trade session, successCallback is loaded with no token. With a session, verification
   * starts only when the host activity is a live SnowballWebViewActivity; otherwise neither
   * callback is sent. On success the page receives the session token as it reads after
   * verification.
   */
  public static void verifyTradeAccount(
      JsBridgeHost host, final String successCallback, final String failureCallback) {
    final Activity activity = host.getActivity();
    AccountManager accountManager = AccountManager.getInstance();

    if (accountManager.getSession() == null) {
      // if previous login session not existed then treat it as success
      host.loadUrl(successCallback);
    } else {
      FdAccount fdAccount = accountManager.getFdAccount();

      if (activity instanceof SnowballWebViewActivity
          && ((SnowballWebViewActivity) activity).isAlive()) {
        // 仅在 WebView 页面存活时发起交易认证
        TradeAuthHelper.verifyAccount(
            activity,
            fdAccount,
            new TradeAuthHelper.TradeAuthCallback() {
              @Override
              public void onSuccess() {
                host.callJs(successCallback, AccountManager.getInstance().getSessionToken());
              }

              @Override
              public void onFailure() {
                host.loadUrl(failureCallback);
              }
            });
      }
    }
  }

  /**
   * The bind screen mode is 1005 when the profile has a mobile and 1003 otherwise. The number and
   * area code are prefilled, falling back to "" and "+86". startCallback is loaded right after
   * startActivity, before the bind screen finishes.
   */
  public static void openAccountBind(JsBridgeHost host, String startCallback) {
    Intent intent = new Intent(host.getActivity(), AccountBindActivity.class);
    Profile profile = AccountManager.getInstance().getProfile();
    intent.putExtra(
        "extra_mode",
        profile != null && profile.getMobile() != null
            ? 1005
            : 1003);
    intent.putExtra(
        "extra_default_account",
        profile != null && profile.getMobile() != null ? profile.getMobile().getNumber() : "");
    intent.putExtra(
        "extra_default_area_code",
        profile != null && profile.getMobile() != null ? profile.getMobile().getAreaCode() : "+86");
    host.getActivity().startActivity(intent);
    host.loadUrl(startCallback);
  }

  /**
   * Brings up the main screen with notification code 1003, then starts one-click login from the
   * host activity, and loads successCallback without waiting for either.
   */
  public static void openMainActivity(
      JsBridgeHost host, String _data, String successCallback) {
    Bundle bundle = new Bundle();
    bundle.putInt("extra_notification", 1003);
    // The application context is not an Activity, which is why FLAG_ACTIVITY_NEW_TASK goes along
    // with CLEAR_TOP here.
    DefaultUrlOpener.INSTANCE.open(
        AppContext.context, "/main_activity", "", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, null, bundle);
    OneClickLogin.startOneClickLogin(host.getActivity());

    host.loadUrl(successCallback);
  }

  /**
   * initialDate must be epoch milliseconds as a decimal string. Long.parseLong throws
   * NumberFormatException for null or non-numeric text before any dialog appears. The month goes
   * to the dialog zero-based, as Calendar returns it.
   */
  public static void showDatePicker(
      JsBridgeHost host, String datePickedCallback, String cancelCallback, String initialDate) {
    final Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(Long.parseLong(initialDate));

    // No OnDateSetListener is given; the positive button is replaced below and reads the picker
    // itself.
    DatePickerDialog dialog =
        new DatePickerDialog(
            host.getActivity(),
            null,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH));

    dialog.setCancelable(true);
    // A touch outside the dialog or a press of back cancels it, and the cancel listener then loads
    // cancelCallback.
    dialog.setCanceledOnTouchOutside(true);
    dialog.setButton(
        AlertDialog.BUTTON_POSITIVE,
        host.getActivity().getString(R.string.confirm),
        (dialogInterface, i) -> onDateSet(dialog, host, datePickedCallback, dialogInterface, i));
    dialog.setButton(
        AlertDialog.BUTTON_NEGATIVE,
        host.getActivity().getString(R.string.cancel),
        (dialogInterface, i) -> invokeDateCancelCallback(host, cancelCallback, dialogInterface, i));
    dialog.setOnCancelListener(dialogInterface1 -> invokeDateDismissCallback(host, cancelCallback, dialogInterface1));
    dialog.show();
  }

  /**
   * Builds the result from a fresh Calendar, so set(year, month, day) keeps the current time of
   * day and time zone. Picking the 5th returns the 5th at the hour, minute, second and millisecond
   * of the click, not at midnight. The page gets the epoch milliseconds as a decimal string.
   */
  private static void onDateSet(
      DatePickerDialog dialog,
      JsBridgeHost host,
      String callback,
      DialogInterface _dialog,
      int _which) {
    DatePicker picker = dialog.getDatePicker();
    Calendar date = Calendar.getInstance();
    date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
    host.callJs(callback, Long.toString(date.getTimeInMillis()));
  }

  /**
   * Loads the cancel callback when the negative button is clicked.
   */
  private static void invokeDateCancelCallback(
      JsBridgeHost host, String callback, DialogInterface _dialog, int _which) {
    host.loadUrl(callback);
  }

  /**
   * Loads the same cancel callback when the picker is cancelled by back or an outside touch.
   */
  private static void invokeDateDismissCallback(
      JsBridgeHost host, String callback, DialogInterface _dialog) {
    host.loadUrl(callback);
  }

  /**
   * Sends the TradeEncryptUtil result for originData to finishCallback. Any exception, checked or
   * unchecked, loads errorCallback instead and passes no detail.
   */
  public static void invokeWithResult(
      JsBridgeHost host, String originData, String finishCallback, String errorCallback) {
    try {
      host.callJs(finishCallback, TradeEncryptUtil.encrypt(originData));
    } catch (Exception e) {
      host.loadUrl(errorCallback);
    }
  }

  /**
   * Reports "true" or "false" as a string. Only NameNotFoundException counts as not installed; any
   * other exception propagates to the caller.
   */
  public static void checkAppInstalled(JsBridgeHost host, String packageName, String callback) {
    PackageManager packageManager = AppContext.context.getPackageManager();
    boolean installed = true;
    try {
      packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    host.callJs(callback, String.valueOf(installed));
  }

  /**
   * Starts an explicit ACTION_VIEW for packageName/className from the application context, which
   * is why FLAG_ACTIVITY_NEW_TASK is added. Each intentData element must be an object with string
   * "key" and "value", so [{"key":"a","value":"1"}] adds the extra a="1". No callback is sent;
   * failures go to ErrorNotifier.reportError.
   */
  public static void launchIntent(
      String packageName, String className, JsonArray intentData) {
    Context context = AppContext.context;
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      intent.setClassName(packageName, className);
      for (int i = 0, dataSize = intentData.size(); i < dataSize; i++) {
        JsonElement asset = intentData.get(i);
        JsonObject assetObj = asset.getAsJsonObject();
        intent.putExtra(assetObj.get("key").getAsString(), assetObj.get("value").getAsString());
      }
      // An activity that resolves but is not exported is refused before the start. If nothing
      // resolves, startActivity throws ActivityNotFoundException, and the same catch reports it.
      ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(), 0);
      if (activityInfo != null && !activityInfo.exported) {
        throw new SecurityException("Activity not exported: " + packageName + "/" + className);
      }
      context.startActivity(intent);
    } catch (Exception e) {
      ErrorNotifier.reportError(e);
    }
  }

  /**
   * Passes the H5Storage.checkName result for pluginName straight to the callback.
   */
  public static void respondWithPlugin(
      JsBridgeHost host, String pluginName, String callback) {
    host.callJs(callback, H5Storage.checkName(pluginName));
  }

  /**
   * Opens the password screen only when data's "path" equals "changePassword", ignoring case. A
   * missing or JSON-null path reads as "" and does nothing.
   */
  public static void openChangePassword(Activity activity, JsonObject data) {
    final String path = getStringField(data, "path");
    if ("changePassword".equalsIgnoreCase(path)) {
      Intent intent = new Intent(activity, UpdatePasswordActivity.class);
      intent.putExtra("extra_verification_type", "PASSWORD");
      activity.startActivity(intent);
    }
  }

  /**
   * Tab code 1008 is sent only when trade_home_tab is exactly "moni". A null parse result, a
   * missing key or any other value sends 1003. Malformed JSON makes Gson throw before any
   * navigation.
   */
  public static void openHomeTab(Activity activity, String _data) {
    JsonObject jsonObject = GsonHolder.getGson().fromJson(_data, JsonObject.class);
    Bundle bundle = new Bundle();
    bundle.putInt("extra_notification",
            jsonObject == null ||
            JsonHelper.isAbsent(jsonObject, "trade_home_tab") ||
            !"moni".equals(JsonHelper.getStringOrNull(jsonObject, "trade_home_tab"))
            ? 1003
            : 1008);
    DefaultUrlOpener.INSTANCE.open(
            AppContext.context, "/main_activity",
            "", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
            null, bundle);
  }

  /**
   * Reads a field as a string and returns "" when the key is absent or JSON null; numbers come
   * back in their string form.
   */
  private static String getStringField(JsonObject jsonObject, String field) {
    return hasNonNullField(jsonObject, field)
            ? jsonObject.get(field).getAsString()
            : "";
  }

  /**
   * has() is true even for an explicit JSON null, so the isJsonNull check is what lets callers
   * treat null the same as absent.
   */
  private static boolean hasNonNullField(JsonObject jsonObject, String field) {
    return jsonObject.has(field)
            && jsonObject.get(field) != null
            && !jsonObject.get(field).isJsonNull();
  }

  /**
   * Rebuilds a cookie from the "App" plugin's route name, split on ";". A segment that contains
   * "xid" or "session_id" is replaced by the page's value when cookieParams has that key; other
   * segments are kept; each segment ends with ";". For example, "a=1;xid=old" with {"xid":"n"}
   * yields "a=1;xid=n;". Returns "" when the plugin or cookieParams is missing.
   */
  private static String buildCookie(JsonObject cookieParams) {
    TradePage page = (TradePage) RouterFacade.INSTANCE.getPlugin("App");
    if (page == null || cookieParams == null) {
      return "";
    }
    StringBuilder cookieBuilder = new StringBuilder();
    String[] cookieItems = page.getRouteName().split(";");
    for (String cookieKey : cookieItems) {
      if (cookieKey.contains("xid") && cookieParams.has("xid")) {
        cookieBuilder.append("xid=").append(cookieParams.get("xid").getAsString()).append(";");
      } else if (cookieKey.contains("session_id") && cookieParams.has("session_id")) {
        cookieBuilder.append("session_id=").append(cookieParams.get("session_id").getAsString()).append(";");
      } else {
        cookieBuilder.append(cookieKey).append(";");
      }
    }
    return cookieBuilder.toString();
  }

  /**
   * Collects the page's user context into one JSON object and sends it to successCallback. The
   * "App" plugin is read under two types: as TradePage for stColor and language, and as
   * CoreMethodProvider for theme and channel_id.
   */
  public static void getUserInfo(JsBridgeHost host, String successCallback) {
    final JsonObject jsonObject = new JsonObject();

    TradePage page = (TradePage) RouterFacade.INSTANCE.getPlugin("App");
    if (page != null) {
      jsonObject.addProperty("stColor", page.getIconResId());
      jsonObject.addProperty("language", page.getRoutePath());
    }

    jsonObject.addProperty("uid", AccountSession.getInstance().getTokenTime());

    // App method provider.
    CoreMethodProvider plugin = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
    // Theme defaults to "white" and becomes "black" only when the plugin reports night theme.
    String theme = "white";
    if (plugin != null) {
      LogManager.INSTANCE.debug("getUserInfo() isNight =" + plugin.isNightTheme());
      boolean isNightMode = plugin.isNightTheme();
      theme = isNightMode ? "black" : "white";
    }
    LogManager.INSTANCE.debug("getUserInfo() theme = " + theme);
    jsonObject.addProperty("theme", theme);
    jsonObject.addProperty("channel_id", plugin != null ? plugin.getChannelId() : "");
    jsonObject.addProperty("device_id", FoundationConfig.getInstance().getToken());

    jsonObject.addProperty("device_os", NetworkUtils.getOsVersion());
    // session_id and xid are added only when a trade session exists.
    if (AccountManager.getInstance().getSession() != null) {
      jsonObject.addProperty(
              "session_id", AccountManager.getInstance().getSessionToken());
      jsonObject.addProperty("xid", AccountManager.getInstance().getXid());
    }

    // The real fund account is added only when it is non-empty; the paper account fields are added
    // only when a current paper account exists.
    if (!TextUtils.isEmpty(AccountManager.getInstance().getFdAccount().getAccount())) {
      jsonObject.addProperty(
              "fd_fund_account", AccountManager.getInstance().getFdAccount().getAccount());
    }
    if (PaperAccountManager.getInstance().getCurrentAccount() != null) {
      // account class
      PaperAccount accountClass = PaperAccountManager.getInstance().getCurrentAccount();
      jsonObject.addProperty("pt_fund_account", accountClass.getAccount());
      jsonObject.addProperty("pt_account_class_markets", accountClass.getAccountClassMarkets());
      jsonObject.addProperty("pt_account_class_type", accountClass.getAccountClassType());
      jsonObject.addProperty("pt_account_class_name", accountClass.getAccountClassName());
    }
    // fund_account is always written, while phone is added only when the profile and its mobile
    // are both present.
    jsonObject.addProperty("fund_account", AccountManager.getInstance().getCurrentAccountId());
    Profile profile = AccountManager.getInstance().getProfile();

    if (profile != null) {
      if (profile.getMobile() != null) {
        jsonObject.addProperty("phone", profile.getMobile().getNumber());
      }
    }

    // callback.
    host.callJs(successCallback, GsonHolder.getGson().toJson(jsonObject));
  }

  /**
   * Liveness for the batch listener. It holds the activity weakly, so a pending merged request
   * does not keep a finished screen in memory. It reports not alive once the activity is collected
   * or destroyed.
   */
  private static class ActivityAliveChecker implements Liveness {
    private final WeakReference<Activity> activityRef;

    ActivityAliveChecker(Activity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean isAlive() {
      Activity activity = activityRef.get();
      return activityRef.get() != null && !activity.isDestroyed();
    }
  }
}
