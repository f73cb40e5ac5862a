/*
 * Models a user's verification badge: an integer type code matching one of the VERIFIED_TYPE_
 * constants, a description and a list of detail entries. Gson fills it from JSON, or it is rebuilt
 * from a Parcel. isIdentityVerified, getLinkText and getLinkUrl each switch on the type code
 * alone, so a code outside 1 to 10 yields false or null. The outer class and VerifiedData must
 * each write and read their fields in the same order, because Parcel values carry no names.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserVerifiedType implements Parcelable {
    /**
     * Codes run 1 to 10, but only 1, 2, 3, 4, 6 and 8 get a link label and URL; the other codes
     * get null from both getters.
     */
    public static final int VERIFIED_TYPE_USER = 1;
    public static final int VERIFIED_TYPE_USER_MEDIA = 2;
    public static final int VERIFIED_TYPE_EXPERT = 3;
    public static final int VERIFIED_TYPE_COMPANY = 4;
    public static final int VERIFIED_TYPE_REAL = 5;
    public static final int VERIFIED_TYPE_TRADE = 6;
    public static final int VERIFIED_TYPE_STAFF = 7;
    public static final int VERIFIED_TYPE_COMPANY_MEDIA = 8;
    public static final int VERIFIED_TYPE_ENTERPRISE = 9;
    public static final int VERIFIED_TYPE_HONOR = 10;
    /**
     * Gson maps this field from the JSON key verified_desc; the other exposed fields use their own
     * names as keys.
     */
    @Expose
    @SerializedName("verified_desc")
    private String verifiedDescription;
    @Expose
    private int verifiedType;
    @Expose
    private List<VerifiedData> data;

    /**
     * Builds a badge by hand without detail entries, so getData returns null until setData is
     * called.
     */
    public UserVerifiedType(int verifiedType, String verifiedDescription) {
        this.verifiedType = verifiedType;
        this.verifiedDescription = verifiedDescription;
    }

    public int getVerifiedType() {
        return verifiedType;
    }

    public void setVerifiedType(int verifiedType) {
        this.verifiedType = verifiedType;
    }

    public String getVerifiedDescription() {
        return verifiedDescription;
    }

    public void setVerifiedDescription(String verifiedDescription) {
        this.verifiedDescription = verifiedDescription;
    }

    public List<VerifiedData> getData() {
        return data;
    }

    public void setData(List<VerifiedData> data) {
        this.data = data;
    }

    // 是否个人认证或机构认证 包括个人认证，个人媒体认证，机构媒体认证，机构认证，员工认证
    public boolean isIdentityVerified() {
        // Codes 3, 5, 6, 9 and 10, and any unknown code, return false. For example
        // VERIFIED_TYPE_STAFF (7) counts here even though getLinkText returns null for it.
        return verifiedType == VERIFIED_TYPE_USER ||
                verifiedType == VERIFIED_TYPE_USER_MEDIA ||
                verifiedType == VERIFIED_TYPE_COMPANY_MEDIA ||
                verifiedType == VERIFIED_TYPE_COMPANY ||
                verifiedType == VERIFIED_TYPE_STAFF;
    }

    /**
     * Codes 1, 2, 3, 4 and 8 share one label and 6 has its own. Codes 5, 7, 9 and 10, and any
     * unknown code, fall out of the switch to null, so callers must treat null as "no link".
     */
    public String getLinkText() {
        switch (verifiedType) {
            case VERIFIED_TYPE_USER:
            case VERIFIED_TYPE_USER_MEDIA:
                return "了解更多";
            case VERIFIED_TYPE_COMPANY:
                return "了解更多";
            case VERIFIED_TYPE_EXPERT:
                return "了解更多";

            case VERIFIED_TYPE_COMPANY_MEDIA:
                return "了解更多";
            case VERIFIED_TYPE_TRADE:
                return "沪深开户";
        }
        return null;
    }

    /**
     * Covers the same codes as getLinkText, so a non-null label always comes with a non-null URL.
     * Codes 1, 2, 4 and 8 share one page, 3 has its own and 6 a third.
     */
    public String getLinkUrl() {
        switch (verifiedType) {
            case VERIFIED_TYPE_USER:
            case VERIFIED_TYPE_USER_MEDIA:
                return "https://app.example/verify/index";
            case VERIFIED_TYPE_COMPANY:
                return "https://app.example/verify/index";
            case VERIFIED_TYPE_COMPANY_MEDIA:
                return "https://app.example/verify/index";
            case VERIFIED_TYPE_EXPERT:
                return "https://app.example/verify/expert";
            case VERIFIED_TYPE_TRADE:
                return "https://app.example/broker/open/open-guide?from=button";
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is type, description, list; the Parcel constructor reads in exactly this order, so
        // reordering either side shifts every later value.
        dest.writeInt(this.verifiedType);
        dest.writeString(this.verifiedDescription);
        // writeList writes each element with its class, so VerifiedData entries go through their
        // own writeToParcel; a null list is written as a marker and read back as null.
        dest.writeList(this.data);
    }

    protected UserVerifiedType(Parcel in) {
        this.verifiedType = in.readInt();
        this.verifiedDescription = in.readString();
        // The VerifiedData class loader lets the Parcel find the element class while rebuilding
        // the list.
        this.data = in.readArrayList(VerifiedData.class.getClassLoader());
    }

    public static final Creator<UserVerifiedType> CREATOR = new Creator<UserVerifiedType>() {
        @Override
        public UserVerifiedType createFromParcel(Parcel source) {
            return new UserVerifiedType(source);
        }

        @Override
        public UserVerifiedType[] newArray(int size) {
            return new UserVerifiedType[size];
        }
    };

    public static class VerifiedData implements Parcelable {
        @Expose
        private String desc;
        @Expose
        private String icon;

        @Expose
        private String link;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order desc, icon, link must match the reads in the Parcel constructor below; null
            // strings survive the round trip as null.
            dest.writeString(this.desc);
            dest.writeString(this.icon);
            dest.writeString(this.link);
        }

        protected VerifiedData(Parcel in) {
            this.desc = in.readString();
            this.icon = in.readString();
            this.link = in.readString();
        }

        public static final Creator<VerifiedData> CREATOR = new Creator<VerifiedData>() {
            @Override
            public VerifiedData createFromParcel(Parcel source) {
                return new VerifiedData(source);
            }

            @Override
            public VerifiedData[] newArray(int size) {
                return new VerifiedData[size];
            }
        };
    }

    /**
     * Background and banner strings, parcelled in that order and read back the same way by the
     * protected constructor.
     */
    public static class VerifiedUrl implements Parcelable {
        @Expose
        private String background;
        @Expose
        private String banner;

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.background);
            dest.writeString(this.banner);
        }

        protected VerifiedUrl(Parcel in) {
            this.background = in.readString();
            this.banner = in.readString();
        }

        public static final Creator<VerifiedUrl> CREATOR = new Creator<VerifiedUrl>() {
            @Override
            public VerifiedUrl createFromParcel(Parcel source) {
                return new VerifiedUrl(source);
            }

            @Override
            public VerifiedUrl[] newArray(int size) {
                return new VerifiedUrl[size];
            }
        };
    }
}
