/*
 * Models a page of relay entries as Gson-mapped fields and also carries it between Android
 * components as a Parcelable. nextMaxId is mapped from the JSON key next_max_id, and each Relay
 * maps id, created_at, description and user. Both classes write and read their parcel fields in
 * matching order, and StatusRelay hands each entry to Relay.CREATOR through the typed list.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StatusRelay implements Parcelable {
    @Expose
    @SerializedName("next_max_id")
    private long nextMaxId;
    @Expose
    private ArrayList<Relay> items;

    /**
     * Reads nextMaxId then items, the order writeToParcel uses. createTypedArrayList yields the
     * ArrayList type the field needs, or null if a null list was written.
     */
    protected StatusRelay(Parcel in) {
        nextMaxId = in.readLong();
        items = in.createTypedArrayList(Relay.CREATOR);
    }

    public static final Creator<StatusRelay> CREATOR = new Creator<StatusRelay>() {
        @Override
        public StatusRelay createFromParcel(Parcel in) {
            return new StatusRelay(in);
        }

        @Override
        public StatusRelay[] newArray(int size) {
            return new StatusRelay[size];
        }
    };

    public long getNextMaxId() {
        return nextMaxId;
    }

    public void setNextMaxId(long nextMaxId) {
        this.nextMaxId = nextMaxId;
    }

    public ArrayList<Relay> getItems() {
        return items;
    }

    public void setItems(ArrayList<Relay> items) {
        this.items = items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(nextMaxId);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class Relay implements Parcelable {
        @Expose
        private long id;
        /**
         * Read from the JSON key created_at and kept as a raw long; nothing here converts it to a
         * date or checks its unit.
         */
        @Expose
        @SerializedName("created_at")
        private long createdAt;
        @Expose
        private String description;
        @Expose
        private User user;

        /**
         * Reads id, createdAt, description and user in the same order as writeToParcel. The user
         * is restored with User's class loader so that its own CREATOR can be found.
         */
        protected Relay(Parcel in) {
            id = in.readLong();
            createdAt = in.readLong();
            description = in.readString();
            user = in.readParcelable(User.class.getClassLoader());
        }

        public static final Creator<Relay> CREATOR = new Creator<Relay>() {
            @Override
            public Relay createFromParcel(Parcel in) {
                return new Relay(in);
            }

            @Override
            public Relay[] newArray(int size) {
                return new Relay[size];
            }
        };

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeLong(createdAt);
            dest.writeString(description);
            dest.writeParcelable(user, flags);
        }
    }

}
