/*
 * Gson bean holding two boolean privilege flags, read from keys that match the field names; a key
 * missing from the JSON leaves its flag false. The fields are package-private, so code in this
 * package can read them without going through the accessors.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

public class Privilege {

    /**
     * 原创者
     */
    @Expose
    boolean is_original_user;

    /**
     * 私募权益
     */
    @Expose
    boolean is_private_fund_user;

    public boolean isIs_original_user() {
        return is_original_user;
    }

    public void setIs_original_user(boolean is_original_user) {
        this.is_original_user = is_original_user;
    }

    public boolean isIs_private_fund_user() {
        return is_private_fund_user;
    }

    public void setIs_private_fund_user(boolean is_private_fund_user) {
        this.is_private_fund_user = is_private_fund_user;
    }

    @Override
    public String toString() {
        return "Privilege{" +
                "is_original_user=" + is_original_user +
                ", is_private_fund_user=" + is_private_fund_user +
                '}';
    }
}
