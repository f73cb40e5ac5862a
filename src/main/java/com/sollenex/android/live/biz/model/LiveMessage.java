/*
 * Gson model of a room message: a type code and nested content with text, gift and gift count,
 * none of it exposed by accessors.
 */
package com.sollenex.android.live.biz.model;

import com.google.gson.annotations.Expose;

/**
 * 直播间消息对象
 */
public class LiveMessage {
    @Expose
    private MessageContent content; // 消息内容
    @Expose
    private int text_type; // 消息类型

    public static class MessageContent {
        @Expose
        private String gift; // 礼物
        @Expose
        private String text; // 消息内容
        @Expose
        private int count; // 礼物数量
    }
}
