/*
 * Holds the followed users who share a reaction to a status, plus the line that describes them.
 * Gson reads it from JSON, and it passes between screens as a Parcelable.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import java.util.List;

/**
 * The users one follows who reacted to a status the same way, with the line that describes them.
 */
public class CommonEmotion implements Parcelable {

    @Expose
    @SerializedName("user_list")
    private List<User> userList;
    @Expose
    private String description;

    /**
     * Gson can create instances through this constructor; there are no setters.
     */
    public CommonEmotion() {
    }

    public List<User> getUserList() {
        return userList;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Reads the user list and then the description, the order writeToParcel writes them; a null
     * list comes back null, and an empty one comes back empty.
     */
    protected CommonEmotion(Parcel in) {
        userList = in.createTypedArrayList(User.CREATOR);
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(userList);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommonEmotion> CREATOR = new Creator<CommonEmotion>() {
        @Override
        public CommonEmotion createFromParcel(Parcel in) {
            return new CommonEmotion(in);
        }

        @Override
        public CommonEmotion[] newArray(int size) {
            return new CommonEmotion[size];
        }
    };
}
