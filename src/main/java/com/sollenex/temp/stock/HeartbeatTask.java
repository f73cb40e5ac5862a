/*
 * Base class for a polling heartbeat over a MessageChannel, run on an Android Handler. start posts
 * a runnable that calls onPollStart on the first run after a reset, sends the subclass's request
 * when shouldSend allows, and reposts itself every interval milliseconds. A reply carrying
 * ping_interval is forwarded to StockQuoteHeartbeat and by default pauses polling; a missing
 * connection, an error, a two-second timeout or an unparsable reply calls onRetry.
 */
package com.sollenex.temp.stock;

import android.os.Handler;

import com.rensara.framework.log.debug.LogManager;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.functions.Action1;

public abstract class HeartbeatTask {

    private MessageChannel connection;
    private HeartbeatParams params;
    private long interval = 0;
    /**
     * Counts poll runs since the last reset, whether or not they failed; zero means the next run
     * is the first and triggers onPollStart.
     */
    private int failCount = 0;
    protected boolean responded = false;
    /**
     * The no-argument Handler uses the creating thread's Looper, so the task must be constructed
     * on a thread that has one.
     */
    private Handler handler = new Handler();
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (failCount == 0) {
                    onPollStart();
                }
                if (shouldSend()) {
                    sendRequest();
                }
                failCount++;
                // With interval 0 the runnable fires once per start; with 5000 it repeats every
                // five seconds until callbacks are cleared.
                if (interval > 0) {
                    handler.postDelayed(this, interval);
                }
            } catch (Exception e) {
                LogManager.instance.error("push", e);
            }
        }
    };

    public HeartbeatTask(long interval) {
        this.interval = interval;
    }

    public void start(long delay) {
        clearCallbacks();
        handler.postDelayed(pollRunnable, delay);
    }

    public void stop() {
        clearCallbacks();
        cancelSend();
    }

    private void clearCallbacks() {
        // Passing null removes every pending runnable and message on this handler, which here
        // means the queued poll.
        handler.removeCallbacksAndMessages(null);
    }

    public void setParams(HeartbeatParams params) {
        this.params = params;
    }

    public HeartbeatParams getParams() {
        return params;
    }

    public void setConnection(MessageChannel connection) {
        this.connection = connection;
    }

    /**
     * Unlike stop, pausing only halts polling and sends no cancel request.
     */
    public void pause() {
        clearCallbacks();
    }

    protected void cancelSend() {
        if (getConnection() != null) {
            Request request = createCancelRequest();
            if (request != null) {
                LogManager.instance.debug(request.getEndpoint() + " cancel send");
                getConnection().sendRequest(request);
            }
        }
    }

    public void reset() {
        failCount = 0;
        clearCallbacks();
    }

    void handleResponse(Response response) {
        try {
            final String body = new String(response.getBody(), Charset.forName("UTF-8"));
            LogManager.instance.warn("response:" + body);
            // A reply lacking ping_interval, or whose value is not an int, ends in onRetry through
            // the catch below.
            if (!body.contains("ping_interval")) {
                throw new Exception("no ping_interval");
            }
            final JSONObject jsonObject = new JSONObject(body);
            final int ping_interval = jsonObject.getInt("ping_interval");
            StockQuoteHeartbeat.INSTANCE.reset(ping_interval);
        } catch (Exception e) {
            LogManager.instance.error(e);
            onRetry();
        }
    }

    public void resetFailCount() {
        failCount = 0;
    }

    MessageChannel getConnection() {
        return connection;
    }

    private void sendRequest() {
        if (getConnection() != null) {
            Request request = createRequest();
            // A null request ends this run quietly, without onRetry.
            if (request == null) {
                return;
            }
            // A timeout after two seconds reaches the error callback below, which triggers
            // onRetry.
            getConnection().sendRequest(request)
                    .timeout(2, TimeUnit.SECONDS)
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                            onResponse(response);
                        }

                        public void onResponse(Response response) {
                            responded = true;
                            handleResponse(response);
                            // With the default isKeepAlive of true, a reply halts polling until
                            // the controller restarts it; subclasses returning false retry
                            // instead.
                            if (isKeepAlive()) {
                                pause();
                            } else {
                                onRetry();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onError(throwable);
                        }

                        public void onError(Throwable e) {
                            responded = false;
                            LogManager.instance.warn(e.toString());
                            onRetry();
                        }
                    });
        } else {
            onRetry();
        }
    }

    protected abstract void onRetry();

    protected abstract Request createRequest();

    protected abstract Request createCancelRequest();

    protected abstract void onPollStart();

    protected abstract boolean shouldSend();

    protected boolean isKeepAlive() {
        return true;
    }
}
