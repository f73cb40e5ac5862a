/*
 * Holds an alert about a trading account: a title, a message, tips text and a list of buttons,
 * each with display text and a link. Gson fills the @Expose fields from JSON. The Parcelable
 * methods carry the alert between Android components, and writeToParcel and the Parcel constructor
 * use the same field order.
 */
package com.sollenex.xueying.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountAlertMessage implements Parcelable {

    @Expose
    private String title;

    @Expose
    private String message;

    @Expose
    private String tips;

    @Expose
    private List<AlertButton> button;

    public AccountAlertMessage() {

    }

    /**
     * Reads title, message and tips, then the button list, in the order writeToParcel writes them.
     * The button list is always created here before readList fills it.
     */
    protected AccountAlertMessage(Parcel in) {
        title = in.readString();
        message = in.readString();
        tips = in.readString();
        button = new ArrayList<>();
        in.readList(button, AlertButton.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }


    public String getMessage() {
        return message;
    }

    public List<AlertButton> getButton() {
        return button;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(tips);
        // writeList sends each AlertButton through Parcel's generic value handling, which takes
        // the Serializable path. AlertButton must therefore stay Serializable for the list to read
        // back.
        dest.writeList(button);
    }

    public static final Creator<AccountAlertMessage> CREATOR = new Creator<AccountAlertMessage>() {
        @Override
        public AccountAlertMessage createFromParcel(Parcel in) {
            return new AccountAlertMessage(in);
        }

        @Override
        public AccountAlertMessage[] newArray(int size) {
            return new AccountAlertMessage[size];
        }
    };

    /**
     * One alert button, parceled as a Serializable object inside the list and not as a Parcelable.
     */
    public static class AlertButton implements Serializable {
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
