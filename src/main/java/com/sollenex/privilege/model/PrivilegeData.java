/*
 * Holds one status code per market privilege, read from JSON under the keys named in the
 * SerializedName annotations; UserPrivilegeManager compares each code against 1, -2, -3 and -4.
 */
package com.sollenex.privilege.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 权限数据实体类，映射API返回的权限JSON数据
 */
public class PrivilegeData {
    @Expose @SerializedName("US_L1") public PrivilegeStatus usLv1;
    @Expose @SerializedName("HK_L2") public PrivilegeStatus hkLv2;
    @Expose @SerializedName("CN_L2") public PrivilegeStatus cnLv2;
    @Expose @SerializedName("SH_L2") public PrivilegeStatus shLv2;
    @Expose @SerializedName("SZ_L2") public PrivilegeStatus szLv2;
    @Expose @SerializedName("US_OPTION") public PrivilegeStatus usOption;
    @Expose @SerializedName("FUTURES") public PrivilegeStatus futures;

    /**
     * Every field starts as a status-0 instance, so lookups on a fresh object find status 0 rather
     * than null, and keys missing from the JSON keep this default because Gson builds the object
     * through this no-arg constructor.
     */
    public PrivilegeData() {
        usLv1 = new PrivilegeStatus();
        hkLv2 = new PrivilegeStatus();
        cnLv2 = new PrivilegeStatus();
        shLv2 = new PrivilegeStatus();
        szLv2 = new PrivilegeStatus();
        usOption = new PrivilegeStatus();
        futures = new PrivilegeStatus();
    }

    public class PrivilegeStatus {
        @Expose public int status;
        public PrivilegeStatus() { status = 0; }
    }
}
