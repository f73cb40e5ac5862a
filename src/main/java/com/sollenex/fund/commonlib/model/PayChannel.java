/*
 * Holds the list of payment channels offered for a trade plus three account flags, and finds
 * channels in that list by code, by flags or by a letter in the code. Lookups scan the list in
 * order and return the first match, so list order decides which entry wins. A null or empty list
 * gives null or false. The static helpers work on any channel list or code. PayChannel and each
 * Channel pass through a Parcel in one fixed order that the write and read sides must share.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class PayChannel implements Parcelable {
    public boolean multi_account;
    public boolean multi_xjb_account;
    public boolean need_extend_pay_way;
    public List<Channel> list;

    /**
     * Matches the channel code ignoring case, so "ABC" finds an entry "abc"; a null or empty
     * argument matches nothing, so the scan ends and null is returned.
     */
    public Channel getChannel(String channel) {
        if (list == null || list.size() == 0) {
            return null;
        }
        for (Channel c : list) {
            if (!TextUtils.isEmpty(channel) && c.channel.equalsIgnoreCase(channel)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the first entry that is both usable and marked first. The argument is not compared
     * with any entry; it only forces null when it is null or empty. With a non-empty argument the
     * result equals getFirst(list).
     */
    public Channel getDefaultChannel(String channel) {
        if (list == null || list.size() == 0) {
            return null;
        }
        for (Channel c : list) {
            if (!TextUtils.isEmpty(channel) && c.if_usable && c.if_first) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the list's first element whatever its flags are, or null for a null or empty list.
     */
    public Channel getFirstBankChannel() {
        if (list == null || list.size() == 0) {
            return null;
        }
        for (Channel c : list) {
            return c;
        }
        return null;
    }

    /**
     * Same selection as getDefaultChannel, but on any list and with no argument; a list where no
     * entry is both first and usable gives null.
     */
    public static Channel getFirst(List<Channel> channels) {
        if (channels == null || channels.size() == 0) {
            return null;
        }
        for (Channel c : channels) {
            if (c.if_first && c.if_usable) {
                return c;
            }
        }
        return null;
    }

    /**
     * Uses the argument as the receiver, so an entry whose code is null simply counts as no match;
     * matching ignores case.
     */
    public boolean hasChannel(String channel) {
        if (!TextUtils.isEmpty(channel) && list != null) {
            for (Channel c : list) {
                if (channel.equalsIgnoreCase(c.channel)) {
                    return true;
                }
            }
        }
        return false;
    }

    // cash channel contains "c"
    public static boolean isCashChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        // A plain case-sensitive substring test: "xc" and "cash" give true, "C" gives false; a
        // null or empty code has already returned false.
        return channel.contains("c");
    }

    public static boolean isRemittanceChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        // Same test with the letter "r": "rb" counts, "R" does not. A code holding both letters,
        // such as "cr", counts as both cash and remittance.
        return channel.contains("r");
    }

    /**
     * Applies the same lowercase "c" rule to a Channel's code; a null Channel gives false.
     */
    public static boolean isCashChannel(Channel channel) {
        if (channel == null) {
            return false;
        }
        return channel.channel.contains("c");
    }

    /**
     * Returns the first entry whose code contains "c"; a later cash entry in the list is never
     * returned.
     */
    public static Channel getCashChannel(List<Channel> channels) {
        if (channels == null || channels.size() == 0) {
            return null;
        }
        for (Channel channel : channels) {
            if (isCashChannel(channel)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Needs both the cash rule and a case-insensitive code match; a null selectedChannel matches
     * nothing, so the result is null.
     */
    public static Channel getSelectCashChannel(List<Channel> channels, String selectedChannel) {
        if (channels == null || channels.size() == 0) {
            return null;
        }
        for (Channel channel : channels) {
            if (isCashChannel(channel) && channel.channel.equalsIgnoreCase(selectedChannel)) {
                return channel;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first and the three flags follow as single bytes, 1 for true and 0 for
        // false; the Parcel constructor reads them in this order and treats any nonzero byte as
        // true.
        dest.writeTypedList(this.list);
        dest.writeByte(this.multi_account ? (byte) 1 : (byte) 0);
        dest.writeByte(this.multi_xjb_account ? (byte) 1 : (byte) 0);
        dest.writeByte(this.need_extend_pay_way ? (byte) 1 : (byte) 0);
    }

    public PayChannel() {
    }

    protected PayChannel(Parcel in) {
        // createTypedArrayList rebuilds each Channel through Channel.CREATOR; a null list written
        // by writeTypedList comes back null.
        this.list = in.createTypedArrayList(Channel.CREATOR);
        this.multi_account = in.readByte() != 0;
        this.multi_xjb_account = in.readByte() != 0;
        this.need_extend_pay_way = in.readByte() != 0;
    }

    public static final Creator<PayChannel> CREATOR = new Creator<PayChannel>() {
        @Override
        public PayChannel createFromParcel(Parcel source) {
            return new PayChannel(source);
        }

        @Override
        public PayChannel[] newArray(int size) {
            return new PayChannel[size];
        }
    };

    /**
     * One payment option; if_open and volume are boxed so that null, meaning no value, survives
     * parceling through writeValue and readValue.
     */
    public static class Channel implements Parcelable {
        public String channel;
        public String explain;
        public boolean if_usable;
        public boolean if_first;
        public double amount;
        public boolean master;
        public String name;
        public String alert;
        public String alert_url;
        public long card_id;
        public String telephone;
        public Boolean if_open;
        public boolean speed_tag;
        public String bank_serial;
        public Double volume;
        public String highlight;
        public String transaction_account_id;

        public Channel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order here differs from the declarations, with amount before the flags and speed_tag
            // last; the Parcel constructor mirrors it exactly, so change both together.
            dest.writeString(this.channel);
            dest.writeString(this.explain);
            dest.writeDouble(this.amount);
            dest.writeByte(this.if_usable ? (byte) 1 : (byte) 0);
            dest.writeByte(this.if_first ? (byte) 1 : (byte) 0);
            dest.writeString(this.bank_serial);
            dest.writeByte(this.master ? (byte) 1 : (byte) 0);
            dest.writeString(this.name);
            dest.writeLong(this.card_id);
            dest.writeString(this.alert);
            dest.writeString(this.alert_url);
            dest.writeString(this.telephone);
            dest.writeValue(this.if_open);
            dest.writeValue(volume);
            dest.writeString(highlight);
            dest.writeString(transaction_account_id);
            dest.writeByte(this.speed_tag ? (byte) 1 : (byte) 0);
        }

        protected Channel(Parcel in) {
            this.channel = in.readString();
            this.explain = in.readString();
            this.amount = in.readDouble();
            this.if_usable = in.readByte() != 0;
            this.if_first = in.readByte() != 0;
            this.bank_serial = in.readString();
            this.master = in.readByte() != 0;
            this.name = in.readString();
            this.card_id = in.readLong();
            this.alert = in.readString();
            this.alert_url = in.readString();
            this.telephone = in.readString();
            this.if_open = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.volume = (Double) in.readValue(Double.class.getClassLoader());
            this.highlight = in.readString();
            this.transaction_account_id = in.readString();
            this.speed_tag = in.readByte() != 0;
        }

        public static final Creator<Channel> CREATOR = new Creator<Channel>() {
            @Override
            public Channel createFromParcel(Parcel source) {
                return new Channel(source);
            }

            @Override
            public Channel[] newArray(int size) {
                return new Channel[size];
            }
        };
    }
}
