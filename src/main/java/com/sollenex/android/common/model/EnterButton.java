package com.sollenex.android.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * One of the public timeline's header buttons (PreferenceHelper.getEnterButtons): its name, its
 * day and night icons and where a tap leads.
 */
public class EnterButton {

    @SerializedName("button_name")
    private String buttonName;
    @SerializedName("image_link_3x")
    private String imageLink_3x;
    @SerializedName("image_link_3x_dark")
    private String imageLink_3x_dark;
    @SerializedName("target_url")
    private String targetUrl;

    public String getButtonName() {
        return buttonName;
    }

    public String getImageLink_3x() {
        return imageLink_3x;
    }

    public String getImageLink_3x_dark() {
        return imageLink_3x_dark;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
