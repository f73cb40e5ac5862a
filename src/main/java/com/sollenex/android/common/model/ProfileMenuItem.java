package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "me" page menu, as the server configures it: its name (DRAFT, COLUMN ...), the
 * title and icon shown, the link it opens and its badge.
 */
public class ProfileMenuItem {

    @Expose
    private String name;
    @Expose
    private String title;
    @Expose
    private String icon;
    @Expose
    @SerializedName("icon_night")
    private String iconNight;
    @Expose
    private String url;
    @Expose
    private boolean badge;
    @Expose
    @SerializedName("badge_msg")
    private String badgeMsg;
    @Expose
    @SerializedName("need_login")
    private boolean needLogin;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconNight() {
        return iconNight;
    }

    public String getUrl() {
        return url;
    }

    public boolean isBadge() {
        return badge;
    }

    public String getBadgeMsg() {
        return badgeMsg;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }
}
