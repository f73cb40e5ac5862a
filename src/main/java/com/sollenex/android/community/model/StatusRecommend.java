/*
 * Holds a named list of Status items together with a User, a stock name and two Meta blocks, and
 * lets the whole group travel between Android components as a Parcelable. A Parcel is read back by
 * position, so writeToParcel and the Parcel constructor must keep the same field order. Meta
 * follows the same pairing for its own fields. Only name, list, user, meta and outMeta cross a
 * parcel, so on the receiving side stockName and hasStatus fall back to their defaults.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StatusRecommend implements Parcelable {

    private Meta meta;
    private String name;
    private Meta outMeta;
    private User user;
    private String stockName;
    private List<Status> list;
    /**
     * Starts true in every constructor, the Parcel one included, because it is never written to or
     * read from a parcel. A restored copy therefore reports true whatever the sender had set.
     */
    private boolean hasStatus = true;

    /**
     * Fills only outMeta; name, list, user, meta and stockName stay null until their setters run.
     */
    public StatusRecommend(Meta outMeta) {
        this.outMeta = outMeta;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: name, list, user, meta, outMeta.
     * A null list written by writeTypedList comes back as null from createTypedArrayList.
     */
    protected StatusRecommend(Parcel in) {
        name = in.readString();
        list = in.createTypedArrayList(Status.CREATOR);
        user = in.readParcelable(User.class.getClassLoader());
        meta = in.readParcelable(Meta.class.getClassLoader());
        outMeta = in.readParcelable(Meta.class.getClassLoader());
    }

    public static final Creator<StatusRecommend> CREATOR = new Creator<StatusRecommend>() {
        @Override
        public StatusRecommend createFromParcel(Parcel in) {
            return new StatusRecommend(in);
        }

        @Override
        public StatusRecommend[] newArray(int size) {
            return new StatusRecommend[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * field after it is read shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(list);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(meta, flags);
        dest.writeParcelable(outMeta, flags);
    }

    public List<Status> getList() {
        return list;
    }

    public void setList(List<Status> list) {
        this.list = list;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Meta getOutMeta() {
        return outMeta;
    }

    public void setOutMeta(Meta outMeta) {
        this.outMeta = outMeta;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setHasStatus(boolean hasStatus) {
        this.hasStatus = hasStatus;
    }

    public boolean isHasStatus() {
        return hasStatus;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getStockName() {
        return stockName;
    }

    public static class Meta implements Parcelable {
        public int count;
        public int maxPage;
        public int page;
        public int pos;
        public int size;
        public int type;
        public long queryId;
        public String reason;

        /**
         * This is the only constructor, so each Meta here is built from a parcel. It reads in
         * write order, which differs from the declared order: size and queryId come before reason,
         * pos and type.
         */
        protected Meta(Parcel in) {
            count = in.readInt();
            maxPage = in.readInt();
            page = in.readInt();
            size = in.readInt();
            queryId = in.readLong();
            reason = in.readString();
            pos = in.readInt();
            type = in.readInt();
        }

        public static final Creator<Meta> CREATOR = new Creator<Meta>() {
            @Override
            public Meta createFromParcel(Parcel in) {
                return new Meta(in);
            }

            @Override
            public Meta[] newArray(int size) {
                return new Meta[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(count);
            dest.writeInt(maxPage);
            dest.writeInt(page);
            dest.writeInt(size);
            dest.writeLong(queryId);
            dest.writeString(reason);
            dest.writeInt(pos);
            dest.writeInt(type);
        }

    }

}
