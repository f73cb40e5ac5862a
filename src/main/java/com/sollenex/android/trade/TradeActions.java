/*
 * Runs one broker sign-in flow at a time, tracked by the static current. start() fails any earlier
 * flow, listens for the local broadcast of a saved account and for lifecycle events of the host
 * activity, then opens the broker sign-in through TradeUtils.login. finish() settles a flow once:
 * it removes both listeners, clears current and reports success or failure. elevate and
 * checkAccount run this flow before an order when the account has no broker token.
 * verifyTradePassword asks for the password in a dialog instead. The many alias methods forward
 * unchanged to isTokenError, create or start.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.R;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.trade.fragment.PasswordDialog;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.AppBaseActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What follows a broker's "sign in again" answer: the broker's write token of the account is
 * missing or has expired (70005), or the broker asks to retry after signing in (70006). The user
 * signs in again on the broker's page; the account saved from it (updateBrokerListSuccess) lets the
 * action go on, coming back without it fails the action. Nothing is let through without it.
 */
public class TradeActions {
    /**
     * The action of the local broadcast sent when a broker account is saved. The receiver
     * registered in start listens for exactly this action.
     */
    static final String ACTION_ACCOUNT_SAVED = "com.sollenex.android.action.updateBrokerListSuccess";
    /**
     * Codes are compared as strings. A null code is not in the set, so it counts as no sign-in
     * error.
     */
    private static final Set<String> SIGN_IN_CODES = new HashSet<>(Arrays.asList("70005", "70006"));

    /** The action under way, one at a time. */
    private static TradeActions current;

    /**
     * Told once, through finish, whether the sign-in ended with the account holding a broker
     * token.
     */
    public interface TradeActionCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Called with the account once it may trade. The stock info may be null, as elevate passes it.
     */
    public interface OrderResultCallback {
        void onElevated(TradeAccount account, TradableStockInfo stockInfo);
    }

    /**
     * Answers of the trade-password dialog in verifyTradePassword. onError is used when there is
     * no live activity to show the dialog on.
     */
    public interface FingerprintCallback {
        void onPassword(String password);

        void onCancel();

        void onError();
    }

    private final String code;
    private final TradeAccount account;
    private final AppBaseActivity activity;
    private final TradeActionCallback callback;
    /**
     * receiver and lifecycle stay null until start registers them, which is why finish checks them
     * before unregistering.
     */
    private BroadcastReceiver receiver;
    private Application.ActivityLifecycleCallbacks lifecycle;
    /**
     * Set once the host activity has been paused, taken as the sign-in page having come up on top
     * of it.
     */
    private boolean pageOpened;
    /**
     * Guards finish, so the callback fires at most once even when a broadcast, a resume and a
     * destroy all arrive.
     */
    private boolean finished;

    private TradeActions(String code, TradeAccount account, AppBaseActivity activity, TradeActionCallback callback) {
        this.code = code;
        this.account = account;
        this.activity = activity;
        this.callback = callback;
    }

    // ---- codes ----

    public static boolean isTokenError(String code) {
        // Only "70005" and "70006" give true. Each isXxxCode, canHandleError, handleErrorCode and
        // requiresConfirmation below returns this same answer.
        return SIGN_IN_CODES.contains(code);
    }

    public static boolean isTokenErrorCode(String code) {
        return isTokenError(code);
    }

    public static boolean isRetryableError(String code) {
        return isTokenError(code);
    }

    public static boolean isTradeErrorCode(String code) {
        return isTokenError(code);
    }

    public static boolean isAccountErrorCode(String code) {
        return isTokenError(code);
    }

    public static boolean canHandleError(String code) {
        return isTokenError(code);
    }

    public static boolean handleErrorCode(String code) {
        return isTokenError(code);
    }

    public static boolean requiresConfirmation(String code) {
        return isTokenError(code);
    }

    /** An account without a write token has to sign in at its broker before it trades. */
    public static boolean requiresVerification(Activity activity, TradeAccount account) {
        // The activity argument is not read. A null account gives false.
        return account != null && !LoginHelper.getInstance().hasBrokerToken(account.getAid());
    }

    // ---- making an action ----

    public static TradeActions create(String code, TradeAccount account, AppBaseActivity activity, TradeActionCallback callback) {
        // Only builds the action: nothing is registered and no page opens until start is called.
        // prepare, execute and the other factories below return this same kind of object.
        return new TradeActions(code, account, activity, callback);
    }

    public static TradeActions prepare(String code, TradeAccount account, AppBaseActivity activity, TradeActionCallback callback) {
        return create(code, account, activity, callback);
    }

    public static TradeActions execute(String code, TradeAccount account, AppBaseActivity activity, TradeActionCallback callback) {
        return create(code, account, activity, callback);
    }

    public static TradeActions handleError(String code, TradeAccount account, AppBaseActivity activity, TradeActionCallback callback) {
        return create(code, account, activity, callback);
    }

    public static TradeActions buildErrorDialog(String code, TradeAccount account, AppBaseActivity activity, TradeActionCallback callback) {
        return create(code, account, activity, callback);
    }

    public static TradeActions createErrorHandler(String code, TradeAccount account, AppBaseActivity activity, TradeActionCallback callback) {
        return create(code, account, activity, callback);
    }

    public static TradeActions createConfirmation(String code, TradeAccount account, AppBaseActivity activity, TradeActionCallback callback) {
        return create(code, account, activity, callback);
    }

    // ---- running it ----

    public void start() {
        // A newer action takes over. The one still running is failed first, so its listeners are
        // removed and its caller hears onFailure.
        if (current != null && current != this) {
            current.finish(false);
        }
        // current is set before the checks, so even an action that cannot run passes through
        // finish, which clears it.
        current = this;
        // Without a live activity, or without an account that has a broker, the action fails at
        // once. finish then skips both unregister steps, because both fields are still null.
        if (activity == null || activity.isFinishing() || account == null || account.getTradeBroker() == null) {
            finish(false);
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The account is saved with a fresh token only by a sign-in.
                if (LoginHelper.getInstance().hasBrokerToken(account.getAid())) {
                    finish(true);
                }
            }
        };
        // Registered on the activity's LocalBroadcastManager, the same one finish unregisters
        // from.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(ACTION_ACCOUNT_SAVED));
        lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // Back on the page without a saved account: the sign-in was given up.
                if (resumed == activity && pageOpened) {
                    finish(false);
                }
            }

            @Override
            public void onActivityPaused(Activity paused) {
                // Example: the sign-in page opens, the host pauses (pageOpened = true), the user
                // presses back and the host resumes with no token saved, so the action ends with
                // finish(false).
                if (paused == activity) {
                    pageOpened = true;
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Destroying the host activity fails the action, so neither listener outlives it.
                if (a == activity) {
                    finish(false);
                }
            }
        };
        // Registered on the Application, so events keep coming while other activities, such as the
        // broker page, are on top.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
        // The sign-in opens only after both listeners are in place, so a save or pause that
        // follows it cannot be missed.
        TradeUtils.login(account, activity, code, 1);
    }

    /**
     * execute, handle and show, with or without an argument, all just call start. The error or
     * flag they get is not read.
     */
    public void execute() {
        start();
    }

    public void handle() {
        start();
    }

    public void handle(SNBFApiError error) {
        start();
    }

    public void show() {
        start();
    }

    public void show(SNBFApiError error) {
        start();
    }

    public void show(boolean force) {
        start();
    }

    private void finish(boolean success) {
        // Later calls do nothing, so the first outcome wins.
        if (finished) {
            return;
        }
        finished = true;
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
        if (lifecycle != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
        }
        // current is cleared only while it is still this action. A newer action that already took
        // over stays.
        if (current == this) {
            current = null;
        }
        // The callback runs after both listeners are gone and current is cleared, so a new action
        // may be started from it.
        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * Reads only current: true from start until finish of the running action.
     */
    public static boolean isDialogShowing() {
        return current != null;
    }

    /**
     * Fails the running action, whichever activity is passed in.
     */
    public static void dismissDialog(Activity activity) {
        if (current != null) {
            current.finish(false);
        }
    }

    /** A sign-in under way has to be settled when its page goes away. */
    public static boolean needsSessionCheck() {
        return current != null;
    }

    /**
     * Fails the running action only when its own host activity is finishing. Any other activity,
     * or a live host, leaves it going.
     */
    public static void checkSession(Activity activity) {
        if (current != null && current.activity == activity && current.activity.isFinishing()) {
            current.finish(false);
        }
    }

    // ---- before an order ----

    /** The account may trade once it holds a write token; otherwise it signs in first. */
    public static void elevate(final Context context, final TradeAccount account, final OrderResultCallback callback) {
        if (account == null) {
            return;
        }
        // With a token already held, the callback runs at once with null stock info and no
        // sign-in.
        if (!requiresVerification(null, account)) {
            callback.onElevated(account, null);
            return;
        }
        // Without an AppBaseActivity to host the sign-in, the request ends with no callback.
        if (!(context instanceof AppBaseActivity)) {
            return;
        }
        // "70005" is passed as the code of this sign-in. onFailure is empty, so a sign-in that is
        // given up never reaches the caller.
        create("70005", account, (AppBaseActivity) context, new TradeActionCallback() {
            @Override
            public void onSuccess() {
                callback.onElevated(account, null);
            }

            @Override
            public void onFailure() {
            }
        }).start();
    }

    /**
     * The account to trade the stock with: the default one of the brokers that trade it. Without
     * one the user is asked to open an account.
     */
    public static void checkAccount(final TradableStockInfo stockInfo, Activity activity, final OrderResultCallback callback) {
        List<String> brokers = TradeUtils.getAccountKey(stockInfo);
        TradeAccount account = TradeUtils.findDefaultAccount(brokers);
        // No default account among the brokers that trade the stock: the open-account prompt shows
        // and the callback is never called.
        if (account == null) {
            TradeUtils.promptOpenAccount(activity);
            return;
        }
        elevate(activity, account, new OrderResultCallback() {
            @Override
            public void onElevated(TradeAccount elevated, TradableStockInfo ignored) {
                // elevate reports null stock info, so the stockInfo given here is put back before
                // the caller hears.
                callback.onElevated(elevated, stockInfo);
            }
        });
    }

    /** Asks for the account's trade password (e.g. to turn on fingerprint trading). */
    public static void verifyTradePassword(String code, TradeAccount account, AppBaseActivity activity, final FingerprintCallback callback) {
        // With no live activity, onError is called at once and no dialog is made.
        if (activity == null || activity.isFinishing()) {
            callback.onError();
            return;
        }
        // The dialog is titled with the trade-password prompt; its second argument is false.
        PasswordDialog dialog = new PasswordDialog(activity, false, activity.getString(R.string.trade_input_trade_password));
        dialog.setListener(new PasswordDialog.PasswordDialogListener() {
            @Override
            public void onPasswordComplete(String password) {
                callback.onPassword(password);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            // A tap on the dialog's switch is not passed on to the callback.
            @Override
            public void onSwitchClick() {
            }
        });
        dialog.show();
    }
}
