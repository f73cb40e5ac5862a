/*
 * Holds one album as Gson parses it from JSON, including its users and lecturers, and carries it
 * between Android components through a Parcel. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, and CREATOR is how Android rebuilds an Album from that Parcel.
 * A new field has to be added at the same position on both sides. Only some fields have getters,
 * but all of them are written to the Parcel, so none are lost when it is passed on.
 */
package com.sollenex.android.community.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;

public class Album implements Parcelable {
    @Expose
    private long id;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String tag;
    @Expose
    private String cover_pic;
    @Expose
    private String icon_pic;
    @Expose
    private String update_strategy;
    @Expose
    private String homepage_title;
    @Expose
    private String lecturer_uids;
    @Expose
    private int weight;
    @Expose
    private int lecturer_index;
    @Expose
    private String detail;
    @Expose
    private int state;
    @Expose
    private long operator_id;
    /**
     * SerializedName here repeats the field name, so the JSON key is the same as it would be
     * without the annotation.
     */
    @Expose
    @SerializedName("created_at")
    private long created_at;
    @Expose
    @SerializedName("published_at")
    private long published_at;
    @Expose
    @SerializedName("updated_at")
    private long updated_at;
    @Expose
    @SerializedName("audio_count")
    private int audio_count;

    //----- json model -----
    @Expose
    @SerializedName("users")
    private ArrayList<User> users;
    @Expose
    @SerializedName("lecturers")
    private ArrayList<Lecturer> lecturers;
    @Expose
    private int subscribe;
    /**
     * This is the only field whose Java name differs from its JSON key, which is play_count.
     */
    @Expose
    @SerializedName("play_count")
    private long playCount;

    //------------------model GET method---begin-----------------

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTag() {
        return tag;
    }

    public String getCoverPic() {
        return cover_pic;
    }

    public String getIconPic() {
        return icon_pic;
    }

    public String getUpdateStrategy() {
        return update_strategy;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public long getPublishedAt() {
        return published_at;
    }

    public long getPlayCount() {
        return playCount;
    }

    //------------------model GET method---end-----------------

    protected Album(Parcel in) {
        // A Parcel stores values in sequence with no names, so each read must match the type and
        // position of the write at the same step in writeToParcel. One mismatch shifts every field
        // read after it.
        id = in.readLong();
        title = in.readString();
        description = in.readString();
        tag = in.readString();
        cover_pic = in.readString();
        icon_pic = in.readString();
        update_strategy = in.readString();
        homepage_title = in.readString();
        lecturer_uids = in.readString();
        weight = in.readInt();
        lecturer_index = in.readInt();
        detail = in.readString();
        state = in.readInt();
        operator_id = in.readLong();
        created_at = in.readLong();
        published_at = in.readLong();
        updated_at = in.readLong();
        audio_count = in.readInt();
        // The lists are rebuilt through the User and Lecturer creators, and a list written as null
        // by writeTypedList comes back as null.
        users = in.createTypedArrayList(User.CREATOR);
        lecturers = in.createTypedArrayList(Lecturer.CREATOR);
        subscribe = in.readInt();
        playCount = in.readLong();
    }

    /**
     * The no-argument constructor lets Gson or a caller create an empty Album without a Parcel.
     */
    public Album() {

    }

    @Override
    public int describeContents() {
        // Returning 0 means the Parcel holds no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(tag);
        dest.writeString(cover_pic);
        dest.writeString(icon_pic);
        dest.writeString(update_strategy);
        dest.writeString(homepage_title);
        dest.writeString(lecturer_uids);
        dest.writeInt(weight);
        dest.writeInt(lecturer_index);
        dest.writeString(detail);
        dest.writeInt(state);
        dest.writeLong(operator_id);
        dest.writeLong(created_at);
        dest.writeLong(published_at);
        dest.writeLong(updated_at);
        dest.writeInt(audio_count);
        // The two lists come after audio_count and before subscribe and playCount, because the
        // Parcel constructor reads them at that point.
        dest.writeTypedList(users);
        dest.writeTypedList(lecturers);
        dest.writeInt(subscribe);
        dest.writeLong(playCount);
    }

    /**
     * Android calls createFromParcel to rebuild an Album, and newArray to size arrays of them,
     * when an Album is read from a Parcel.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
