package com.sollenex.gear.common.guide;

import java.io.Serializable;

/**
 * Serializable because the whole queue arrives as one serializable intent extra.
 */
public abstract class PageQueueItem implements Serializable {

    public enum QueueCode {

        NEXT(1000),// 显示下一个
        BREAK(1001);// 中断

        int code;

        QueueCode(int code) {
            this.code = code;
        }
    }

    /**
     * The code is used as the request code. NEXT continues the queue when the result comes back,
     * and BREAK ends it.
     */
    public abstract QueueCode getQueueCode();

    public abstract boolean shouldShow();

    // This method is invoked after Item is shown
    public void show() {
    }
}
