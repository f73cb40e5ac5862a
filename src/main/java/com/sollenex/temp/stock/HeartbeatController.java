/*
 * Drives a HeartbeatTask's lifecycle and re-arms it whenever a StockTradeStub event arrives on the
 * main thread through the default EventBus. startWithInterval stores a delay, sets active,
 * registers for events and restarts the task; stop clears the flag, unregisters and stops the
 * task, so a late event is ignored.
 */
package com.sollenex.temp.stock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeartbeatController {

    private HeartbeatTask heartbeatTask;
    private boolean active = false;
    private long interval = 0;

    public HeartbeatController(HeartbeatTask heartbeatTask) {
        this.heartbeatTask = heartbeatTask;
    }

    private void restart() {
        heartbeatTask.reset();
        // The stored interval is the delay before the first poll; the repeat period is whatever
        // the task got in its constructor.
        heartbeatTask.start(interval);
    }

    public void bindConnection(MessageChannel connection) {
        heartbeatTask.setConnection(connection);
        StockQuoteHeartbeat.INSTANCE.bindService(connection);
    }

    public void setParams(HeartbeatParams params) {
        heartbeatTask.setParams(params);
    }

    public HeartbeatParams getParams() {
        return heartbeatTask.getParams();
    }

    public void start() {
        startWithInterval(0);
    }

    public void startWithInterval(long interval) {
        this.interval = interval;
        active = true;
        // EventBus rejects a second registration of the same subscriber, so repeated starts must
        // check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        restart();
    }

    public void stop() {
        active = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        heartbeatTask.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartBeatTimeout(StockTradeStub stub) {
        if (active) {
            heartbeatTask.resetFailCount();
            restart();
        }
    }
}
