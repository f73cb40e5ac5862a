/*
 * Watchdog for the quote push stream. reset arms a main-thread timer of twice the interval plus
 * 1000 ms, for example 5000 becomes 11000, and each receiveHeartbeat restarts it. If the timer
 * runs out, a StockTradeStub event is posted on the default EventBus. A heartbeat can also be
 * answered with a QuotePong over a channel that is held weakly.
 */
package com.sollenex.temp.stock;

import android.os.Handler;
import android.os.Looper;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.zalrino.messageplatform.io.Command;
import com.sollenex.methodProvider.CoreMethodProvider;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public enum StockQuoteHeartbeat {
    INSTANCE;

    private static final String TAG = "StockQuoteHeartbeat";

    /**
     * Stays 0 until reset is called, so a heartbeat before that arms the timer with no delay.
     */
    private int timeout;
    private WeakReference<MessageChannel> messageService;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogManager.instance.warn("HeartBeatTimeout");
            EventBus.getDefault().post(new StockTradeStub());
        }
    };

    public void bindService(MessageChannel service) {
        messageService = new WeakReference<>(service);
    }

    private MessageChannel getService() {
        if (messageService != null && messageService.get() != null) {
            return messageService.get();
        }
        return null;
    }

    public void receiveHeartbeat(long timestamp) {
        LogManager.instance.debug("receiveHeartbeat");
        // The timer is restarted before the provider check, so it is re-armed even when no
        // provider is found.
        restartTimer();
        MessageChannel channel = getService();
        CoreMethodProvider provider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (provider == null) {
            return;
        }
        // A pong is sent only while the channel is still reachable and the provider reports night
        // mode.
        if (channel != null && provider.isNightMode()) {
            LogManager.instance.debug("send pong");
            Command.QuotePong pong = new Command.QuotePong();
            pong.setTimestamp(timestamp);
            channel.sendCommand(pong);
        }
    }

    public void reset(int nowInterval) {
        timeout = nowInterval * 2 + 1000;
        restartTimer();
    }

    private void restartTimer() {
        // Clearing all of this handler's callbacks keeps at most one timeout pending.
        handler.removeCallbacksAndMessages(null);
        try {
            handler.postDelayed(runnable, timeout);
        } catch (Exception e) {
            LogManager.instance.error("push Heartbeat", e);
        }
    }

}
