package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A reminder popup sent by the server: a title and body (plain text for an "alert", HTML for an
 * "html" popup), an optional confirm checkbox text and the buttons. A button's type is reported
 * back under callback_key when it is pressed.
 */
public class DialogRemind {

    @Expose
    private String title;
    @Expose
    private String body;
    @Expose
    private String check;
    @Expose
    private String type;
    @Expose
    @SerializedName("callback_key")
    private String callbackKey;
    @Expose
    private List<ButtonInfo> button;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCheck() {
        return check;
    }

    public String getType() {
        return type;
    }

    public String getCallbackKey() {
        return callbackKey;
    }

    public List<ButtonInfo> getButton() {
        return button;
    }

    public static class ButtonInfo {
        @Expose
        private String text;
        @Expose
        private String link;
        @Expose
        private String type;

        public String getText() {
            return text;
        }

        public String getLink() {
            return link;
        }

        public String getType() {
            return type;
        }

        /** The button that the confirm checkbox enables and disables. */
        public boolean isConfirmType() {
            return "confirm".equals(type);
        }
    }
}
