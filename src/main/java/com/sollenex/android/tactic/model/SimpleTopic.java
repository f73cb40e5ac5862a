/*
 * A Parcelable value holder for one topic: an id, title, content, image URL and count.
 * writeToParcel writes the fields in the order int, string, string, string, int, and the Parcel
 * constructor reads them back in that same order, so the two methods must change together.
 */
package com.sollenex.android.tactic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleTopic implements Parcelable {

    private int topicId;
    private String title;
    private String content;
    private String imageUrl;
    private int count;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public SimpleTopic() {

    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it; reordering either side, or
     * adding a field to only one, shifts every later value into the wrong field.
     */
    protected SimpleTopic(Parcel in) {
        topicId = in.readInt();
        title = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        count = in.readInt();
    }

    /**
     * Android's Parcel machinery looks up this static CREATOR field by name to rebuild instances
     * and arrays of them when they come out of a Bundle or Intent.
     */
    public static final Creator<SimpleTopic> CREATOR = new Creator<SimpleTopic>() {
        @Override
        public SimpleTopic createFromParcel(Parcel in) {
            return new SimpleTopic(in);
        }

        @Override
        public SimpleTopic[] newArray(int size) {
            return new SimpleTopic[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only ints and strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topicId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeInt(count);
    }
}
