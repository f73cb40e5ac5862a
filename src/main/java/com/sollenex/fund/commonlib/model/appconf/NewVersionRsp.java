/*
 * Response telling whether a newer app build exists, with version, feature text, upgrade URL, show
 * level and client OS, each read from the snake_case key named in SerializedName.
 */
package com.sollenex.fund.commonlib.model.appconf;

import com.google.gson.annotations.SerializedName;

public class NewVersionRsp {

    @SerializedName("id")
    public int id;
    @SerializedName("version")
    public String version;
    @SerializedName("feature")
    public String feature;
    @SerializedName("upgrade_url")
    public String upgradeUrl;
    /**
     * Gson leaves this false when has_new_version is absent.
     */
    @SerializedName("has_new_version")
    public boolean hasNewVersion;
    @SerializedName("created_at")
    public long createdAt;
    @SerializedName("updated_at")
    public long updatedAt;
    @SerializedName("comment")
    public String comment;
    @SerializedName("show_level")
    public int showLevel;
    @SerializedName("client_os")
    public String clientOs;
}
