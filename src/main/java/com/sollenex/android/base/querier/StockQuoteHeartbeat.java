/*
 * Watches the quote connection for missing server heartbeats through a single enum instance. reset
 * derives the timeout from the server interval and arms a one-shot Timer. Each receiveHeartbeat
 * re-arms that timer. It also answers with a QuotePong carrying the received timestamp, but only
 * while the weakly held MessageService is alive and ThemeManager allows pongs. If the timer fires
 * first, HeartbeatTimeoutTask logs an error and passes a new HeartbeatTimeoutEvent to c.a().d.
 */
package com.sollenex.android.base.querier;

import com.zalrino.messageplatform.io.Command;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.querier.event.HeartbeatTimeoutEvent;
import com.sollenex.android.message.client.MessageService;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Heartbeat. 维护与服务器的心跳检测
 * 单例模式
 *
 */
public enum StockQuoteHeartbeat {
    INSTANCE;
    private static final String TAG = "StockQuoteHeartbeat";


    private Timer timer;
    // 由服务器的心跳间隔来定
    private int timeout;

    private HeartbeatTimeoutTask heartbeatTimerTask;
    private WeakReference<MessageService> messageService;

    public void bindService(MessageService messageService) {
        this.messageService = new WeakReference<MessageService>(messageService);
    }

    private MessageService getService() {
        if (messageService != null && messageService.get() != null) {
            return messageService.get();
        } else {
            return null;
        }
    }

    public void receiveHeartbeat(long time) {
        Logger.debug(TAG, "receiveHeartbeat");
        // Re-arms before the service checks, so every heartbeat counts as activity even when no
        // pong is sent.
        restartTimer();

        MessageService service = getService();

        if (service == null) {
            return;
        }

        if (!ThemeManager.getInstance().shouldSendQuotePong()) {
            return;
        }

        Logger.debug(TAG, "send pong");
        Command.QuotePong quotePong = new Command.QuotePong();
        quotePong.setTimestamp(time);
        // 发送行情机收到验证信息
        service.sendCommand(quotePong);
    }

    public void reset(int baseTimeout) {
        // 服务器的心跳包时间间隔乘以2，即如果在2倍间隔内客户端仍未收到heartbeat的话，则认为客户端断开
        timeout = baseTimeout * 2 + (1 * 1000); // 1秒钟网络传输的时间
        restartTimer();
    }

    /**
     * 其实真正的心跳是pong，此视服务器发来的heartbeat被认为是在connection的活动，可以重置心跳检测计时器
     */
    private void restartTimer() {
        try {
            // A cancelled Timer cannot schedule again, so a new one is built each time. On the
            // first call timer is still null, and the resulting exception is caught and ignored.
            timer.cancel();
        } catch (Exception ignored) {
        }

        try {
            timer = new Timer();
            heartbeatTimerTask = new HeartbeatTimeoutTask();
            timer.schedule(heartbeatTimerTask, timeout);
        } catch (Exception ignored) {
        }
    }


    private class HeartbeatTimeoutTask extends TimerTask {
        @Override
        public void run() {
            Logger.error(TAG, "HeartBeatTimeout");
            org.greenrobot.eventbus.c.a().d(new HeartbeatTimeoutEvent());
        }
    }
}
