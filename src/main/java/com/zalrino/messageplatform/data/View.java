package com.zalrino.messageplatform.data;

/**
 * A rich message view; the view JSON names its kind in "type".
 */
public class View {

    public enum ViewType {
        SIMPLE_TEXT,
        TEXT_IMAGE,
        MULTI_TEXT_IMAGE,
        STOCK,
        USER_INFO,
        POST
    }
}
