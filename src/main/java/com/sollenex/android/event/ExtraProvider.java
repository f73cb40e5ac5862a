package com.sollenex.android.event;

/**
 * 提供额外的字段给日志系统。
 *
 */
public interface ExtraProvider {

    /**
     * 提供额外的字段
     */
    String getTag();
}
