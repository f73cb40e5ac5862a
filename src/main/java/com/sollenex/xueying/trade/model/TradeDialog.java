/*
 * Holds dialog content read by Gson: a title, a message, tips, a button label, a link and a list
 * of buttons. Each button is an inner DialogButton with its own text and link.
 */
package com.sollenex.xueying.trade.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TradeDialog {

    /**
     * On reading, Gson accepts either the message key or dialog_content, and the title below
     * accepts either title or dialog_title. Writing always uses message and title.
     */
    @Expose
    @SerializedName(value = "message", alternate = "dialog_content")
    private String message;
    @Expose
    private ArrayList<DialogButton> button;
    @Expose
    @SerializedName(value = "title", alternate = "dialog_title")
    private String title;
    @Expose
    private String buttonLabel;
    @Expose
    private String linkUrl;
    @Expose
    private String tips;

    public ArrayList<DialogButton> getButtons() {
        return button;
    }

    public String getMessage() {
        return message;
    }

    public String getTips() {
        return tips;
    }

    public class DialogButton {

        @Expose
        private String text;
        @Expose
        private String link;

        public String getText() {
            return text;
        }

        public String getLink() {
            return link;
        }
    }
}
