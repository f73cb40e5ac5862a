/*
 * Runs wheel actions on the thread whose looper the handler is bound to, so the timer task can
 * request them through message codes: 1000 redraws the wheel, 2000 runs its FLING action, and 3000
 * cancels its pending scroll.
 */
package com.sollenex.android.stockmodule.view.wheel.scroll;

import android.os.Handler;
import android.os.Message;

import com.sollenex.android.stockmodule.view.wheel.view.WheelLoopView;

public final class WheelHandler extends Handler {

    private final WheelLoopView wheelView;

    public WheelHandler(WheelLoopView wheelView) { this.wheelView = wheelView; }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                wheelView.invalidate();
                break;
            case 2000:
                wheelView.handleAction(WheelLoopView.ACTION.FLING);
                break;
            case 3000:
                wheelView.cancelFuture();
                break;
        }
    }
}
