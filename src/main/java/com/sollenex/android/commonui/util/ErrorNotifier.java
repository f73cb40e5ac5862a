/*
 * Turns throwables and server messages into short on-screen toasts that can be requested from any
 * thread. The showError overloads take the shared context from FoundationConfig and hand it to
 * handleError, and the reportError overloads hand it to a private reportError. Both return early
 * when FoundationConfig is disabled or the context is null, then pick a message by throwable type
 * and end in showToast. showToast and showLongToast post the toast to the main looper.
 * getErrorMessage maps the same types to a string without showing anything, for callers that
 * display the text themselves.
 */
package com.sollenex.android.commonui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.widget.SNBToast;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.foundation.log.Logger;

import java.net.SocketException;

public class ErrorNotifier {

    // ////////////////////////////////////////////////////////////////
    // SHOW TOAST WHEN WE CATCH EXCEPTION
    // ////////////////////////////////////////////////////////////////
    public static void showError(Throwable throwable) {
        // Passes withTiming false, so on this path timeouts and network failures produce no toast.
        showError(throwable, false);
    }

    public static void showError(Throwable throwable, boolean withTiming) {
        // The context is read from FoundationConfig on every call; if it is null, handleError
        // returns without a toast.
        final Context context = FoundationConfig.getInstance().getContext();
        handleError(context, throwable, withTiming);
    }

    /** Shows an error message that a server sent, as it is. */
    public static void showError(String message) {
        showToast(message);
    }

    public static void showToast(final int resId) {
        // Resolves the id with the FoundationConfig context; a missing id throws
        // Resources.NotFoundException, since nothing here catches it.
        String msg = FoundationConfig.getInstance().getContext().getString(resId);
        showToast(msg);
    }

    public static void showToast(final String msg) {
        postToast(msg, false, 0, null, false);
    }

    // 延后 toast 显示
    private static void postToast(final String msg, final Boolean isAuto, @DrawableRes final int backgroundId,
                                  final Drawable backgroundDrawable, final Boolean longToast) {
        // Posting to the main looper lets background threads request toasts. The toast is built
        // inside run(), so it uses whatever context FoundationConfig holds when the message is
        // handled, not when it was posted.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                SNBToast snbToast = new SNBToast(FoundationConfig.getInstance().getContext());
                // showLongToast passes true and showToast passes false.
                if (longToast) {
                    snbToast.setDuration(Toast.LENGTH_LONG);
                } else {
                    snbToast.setDuration(Toast.LENGTH_SHORT);
                }
                snbToast.setText(msg);
                snbToast.show();
            }
        });
    }

    /**
     * cancelToast
     * <p/>
     * cancel the toast immediately
     */
    public static void cancelToast() {
        SNBToast.cancel();
    }

    public static void showLongToast(final String msg) {
        postToast(msg, false, 0, null, true);

    }

    private static void handleError(Context context, Throwable throwable, final boolean withTiming) {
        try {
            if (!FoundationConfig.getInstance().isEnabled()) {
                return;
            }
            if (context == null) {
                return;
            }

            // A null throwable still gets the generic exception message instead of being ignored.
            if (throwable == null) {
                showToast(R.string.message_occur_exception);
            } else if (throwable instanceof SNBFSSLHandshakeException) {
                Logger.error("Notifications" + "Util", "SSLHandshakeException", throwable);
                showToast(R.string.tip_error_ssl);
            } else if (throwable instanceof SNBFTimeoutException) {
                // Timeouts are not logged on this path, and they toast only when the caller set
                // withTiming.
                if (withTiming) {
                    showToast(R.string.tip_time_out);
                }
            } else if (throwable instanceof SNBFNetworkException) {
                Logger.error("Notifications" + "Util", throwable + "");
                if (withTiming) {
                    showToast(R.string.network_not_available);
                }
            } else if (throwable instanceof SNBFApiError) {
                SNBFApiError error = (SNBFApiError) throwable;
                Logger.error("Notifications" + "Util", error.toString());
                // The gate is getMessage() but the text shown is getErrorDescription(), so an API
                // error whose message is null shows nothing even if it has a description.
                if (error.getMessage() != null) {
                    showToast(error.getErrorDescription());
                }
            } else {
                String errMsg;
                // With logging enabled the raw message is shown, and a throwable with no message
                // shows its class, for example "class java.lang.IllegalStateException". Otherwise
                // the generic localized text is shown in its place.
                if (Logger.enabled) {
                    errMsg = throwable.getMessage() == null ? "" + throwable.getClass() : throwable.getMessage();
                } else {
                    errMsg = context.getString(R.string.message_occur_exception);
                }
                Log.e("Notifications" + "Util", "Toasting for exception: ", throwable);
                showToast(errMsg);
            }
        } catch (Exception e) {
            Logger.error("Notification" + "Util", e.getMessage());
        }
    }
    // ////////////////////////////////////////////////////////////////
    // REPORT EXCEPTION
    // ////////////////////////////////////////////////////////////////

    public static void reportError(Throwable throwable) {
        reportError(throwable, false);
    }

    public static void reportError(Throwable throwable, boolean withTiming) {
        final Context context = FoundationConfig.getInstance().getContext();
        reportError(context, throwable, withTiming);
    }

    // Network failures are only logged; other errors are toasted
    private static void reportError(Context context, Throwable throwable, final boolean withTiming) {
        try {
            if (!FoundationConfig.getInstance().isEnabled()) {
                return;
            }
            if (context == null) {
                return ;
            }

            // Branches run top to bottom and the first match wins; here SNBFApiError is tested
            // before the network types, which is the reverse of the order in handleError.
            if (throwable == null) {
                showToast(R.string.message_occur_exception);
            } else if (throwable instanceof SNBFApiError) {
                SNBFApiError error = (SNBFApiError) throwable;
                Logger.error("Notifications" + "Util", error.toString());
                if (error.getMessage() != null) {
                    showToast(error.getErrorDescription());
                }
            } else if (throwable instanceof SNBFTimeoutException) {
                Logger.error("Notifications" + "Util", throwable.toString());
            } else if (throwable instanceof SNBFNetworkException) {
                Logger.error("Notifications" + "Util", throwable.toString());
            } else if (throwable instanceof SNBFSSLHandshakeException) {
                Logger.error("Notifications" + "Util", throwable.toString());
            } else {
                String errMsg;
                if (Logger.enabled) {
                    errMsg = throwable.getMessage() == null ? "" + throwable.getClass() : throwable.getMessage();
                } else {
                    errMsg = context.getString(R.string.message_occur_exception);
                }
                Log.e("Notifications" + "Util", "Toasting for exception: ", throwable);
                showToast(errMsg);
            }
        } catch (Exception e) {
            Logger.error("Notification" + "Util", e.getMessage());
        }
    }

    public static String getErrorMessage(Throwable throwable) {
        // Starts from the generic message, so a type not matched below, including null, for which
        // instanceof is false, returns it. Reads strings through ResourceUtil, so
        // ResourceUtil.init must already have run. SocketException is tested before
        // SNBFNetworkException, so the no-response text wins when both match.
        String message = ResourceUtil.getString(R.string.message_occur_exception);
        if (throwable instanceof SNBFSSLHandshakeException) {
            message = ResourceUtil.getString(R.string.tip_error_ssl);
        } else if (throwable instanceof SNBFTimeoutException) {
            message = ResourceUtil.getString(R.string.tip_time_out);
        } else if (throwable instanceof SocketException) {
            message = "请求没有响应，请检查网络连接是否正常";
        } else if (throwable instanceof SNBFNetworkException) {
            message = "网络不可用，请检查网络连接是否正常";
        } else if (throwable instanceof SNBFApiError) {
            SNBFApiError error = (SNBFApiError) throwable;
            LogManager.INSTANCE.error(error.toString());
            // Error code 400012 takes precedence over the server description and yields the
            // re-login prompt. Other API errors use their description only when getMessage() is
            // non-null; otherwise they keep the generic text.
            if ("400012".equals(error.getErrorCode())) {
                message = "请重新登录";
            } else if (error.getMessage() != null) {
                message = error.getErrorDescription();
            }
        }
        return message;
    }
}
