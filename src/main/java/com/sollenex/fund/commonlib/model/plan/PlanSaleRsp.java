/*
 * Carries one plan sale order record and makes it Parcelable so it can be passed between Android
 * components. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel is read back positionally. The desc list of Gson JSON elements has no Parcel
 * form, so it is turned into JSON strings on write and parsed back on read.
 */
package com.sollenex.fund.commonlib.model.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class PlanSaleRsp implements Parcelable {
    public String bankName;
    public String bankcardNo;
    public String channel;
    public String confirmDate;
    public String createdAt;
    /**
     * A list of Gson JsonElement values; this is the only field that needs conversion before it
     * can be parcelled.
     */
    public List<JsonElement> desc;
    public String fdCode;
    public String name;
    public String ifUndo;
    public String orderId;
    public String queryDate;
    public String realRate;
    public String status;
    public String updatedAt;
    public String volume;

    /**
     * Parcelable requires this public static field; createFromParcel delegates to the protected
     * Parcel constructor, and newArray only allocates an empty array.
     */
    public static final Creator<PlanSaleRsp> CREATOR = new Creator<PlanSaleRsp>() {
        @Override
        public PlanSaleRsp createFromParcel(Parcel in) {
            return new PlanSaleRsp(in);
        }

        @Override
        public PlanSaleRsp[] newArray(int size) {
            return new PlanSaleRsp[size];
        }
    };

    public PlanSaleRsp() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeString(bankcardNo);
        dest.writeString(channel);
        dest.writeString(confirmDate);
        dest.writeString(createdAt);
        // Stays null when desc is null, so writeStringList records a null list instead of an empty
        // one.
        List<String> descJson = null;
        if (desc != null) {
            descJson = new ArrayList<>();
            for (JsonElement e : desc) {
                // A null element is written as a null string so list positions are kept; any other
                // element is written as its JSON text from toString.
                descJson.add(e == null ? null : e.toString());
            }
        }
        dest.writeStringList(descJson);
        dest.writeString(fdCode);
        dest.writeString(name);
        dest.writeString(ifUndo);
        dest.writeString(orderId);
        dest.writeString(queryDate);
        dest.writeString(realRate);
        dest.writeString(status);
        dest.writeString(updatedAt);
        dest.writeString(volume);
    }

    protected PlanSaleRsp(Parcel in) {
        bankName = in.readString();
        bankcardNo = in.readString();
        channel = in.readString();
        confirmDate = in.readString();
        createdAt = in.readString();

        // The elements are carried as JSON strings and parsed back into a new list. If a null desc
        // was written, it reads back as an empty list.
        desc = new ArrayList<>();
        List<String> descJson = in.createStringArrayList();
        if (descJson != null) {
            for (String s : descJson) {
                // Each string is parsed by a fresh JsonParser; an element that was null on write
                // comes back as Java null, not as a JSON null element.
                desc.add(s == null ? null : new JsonParser().parse(s));
            }
        }

        fdCode = in.readString();
        name = in.readString();
        ifUndo = in.readString();
        orderId = in.readString();
        queryDate = in.readString();
        realRate = in.readString();
        status = in.readString();
        updatedAt = in.readString();
        volume = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
