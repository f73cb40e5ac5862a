/*
 * Holds a compact mutual fund summary as eight strings: manager name, link, nav value, plan code,
 * type, plan name, card label and nav name. It can be filled two ways, either by Gson through the
 * annotations or by getSimpleFundCombine, which copies keys one by one from an already parsed
 * JsonObject. Both routes and the parcel pair list the same eight keys, so a field added to one
 * must be added to the others. In the parcel case it must also sit at the same position in both
 * the Parcel constructor and writeToParcel.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.gear.util.JsonFieldReader;

public class SimpleFundCube implements Parcelable {
    @Expose
    @SerializedName("manager_name")
    private String managerName;

    @Expose
    @SerializedName("xq_url")
    private String xqUrl;

    @Expose
    @SerializedName("nav")
    private String nav;

    /**
     * Unlike its neighbours this key is camelCase, and getSimpleFundCombine reads the same
     * spelling, so JSON that sends plan_code leaves the field null.
     */
    @Expose
    @SerializedName("planCode")
    private String planCode;

    @Expose
    private String type;

    @Expose
    @SerializedName("plan_name")
    private String planName;

    @Expose
    @SerializedName("card_label")
    private String cardLabel;

    @Expose
    @SerializedName("nav_name")
    private String navName;

    /**
     * Reads the eight strings in the order writeToParcel writes them. Because every slot is a
     * string, a mismatch would put values into the wrong fields without any error.
     */
    protected SimpleFundCube(Parcel in) {
        managerName = in.readString();
        xqUrl = in.readString();
        nav = in.readString();
        planCode = in.readString();
        type = in.readString();
        planName = in.readString();
        cardLabel = in.readString();
        navName = in.readString();
    }

    public String getCardLabel() {
        return cardLabel;
    }

    public void setCardLabel(String cardLabel) {
        this.cardLabel = cardLabel;
    }

    public String getNavName() {
        return navName;
    }

    public void setNavName(String navName) {
        this.navName = navName;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public String getXqUrl() {
        return xqUrl;
    }

    public void setXqUrl(String xqUrl) {
        this.xqUrl = xqUrl;
    }

    public String getNav() {
        return nav;
    }

    public void setNav(String nav) {
        this.nav = nav;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    /**
     * Builds a new instance from a JsonObject, copying each key only when JsonFieldReader.isAbsent
     * reports false for it; otherwise the field keeps null. getAsString turns numbers into their
     * text, so nav 1.25 becomes "1.25", but it throws UnsupportedOperationException when a present
     * value is a JSON object. Extra keys are ignored.
     */
    public static SimpleFundCube getSimpleFundCombine(JsonObject mutualFundJSON) {
        SimpleFundCube mutualFundCube = new SimpleFundCube();
        if (!JsonFieldReader.isAbsent(mutualFundJSON, "manager_name")) {
            mutualFundCube.setManagerName(mutualFundJSON.get("manager_name").getAsString());
        }

        if (!JsonFieldReader.isAbsent(mutualFundJSON, "xq_url")) {
            mutualFundCube.setXqUrl(mutualFundJSON.get("xq_url").getAsString());
        }

        if (!JsonFieldReader.isAbsent(mutualFundJSON, "nav")) {
            mutualFundCube.setNav(mutualFundJSON.get("nav").getAsString());
        }

        if (!JsonFieldReader.isAbsent(mutualFundJSON, "planCode")) {
            mutualFundCube.setPlanCode(mutualFundJSON.get("planCode").getAsString());
        }

        if (!JsonFieldReader.isAbsent(mutualFundJSON, "type")) {
            mutualFundCube.setType(mutualFundJSON.get("type").getAsString());
        }

        if (!JsonFieldReader.isAbsent(mutualFundJSON, "plan_name")) {
            mutualFundCube.setPlanName(mutualFundJSON.get("plan_name").getAsString());
        }

        if (!JsonFieldReader.isAbsent(mutualFundJSON, "card_label")) {
            mutualFundCube.setCardLabel(mutualFundJSON.get("card_label").getAsString());
        }

        if (!JsonFieldReader.isAbsent(mutualFundJSON, "nav_name")) {
            mutualFundCube.setNavName(mutualFundJSON.get("nav_name").getAsString());
        }

        return mutualFundCube;
    }

    /**
     * Used by getSimpleFundCombine and by Gson; every field starts null.
     */
    public SimpleFundCube() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(managerName);
        dest.writeString(xqUrl);
        dest.writeString(nav);
        dest.writeString(planCode);
        dest.writeString(type);
        dest.writeString(planName);
        dest.writeString(cardLabel);
        dest.writeString(navName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this CREATOR; newArray only allocates an array of nulls.
     */
    public static final Creator<SimpleFundCube> CREATOR = new Creator<SimpleFundCube>() {
        @Override
        public SimpleFundCube createFromParcel(Parcel in) {
            return new SimpleFundCube(in);
        }

        @Override
        public SimpleFundCube[] newArray(int size) {
            return new SimpleFundCube[size];
        }
    };
}
