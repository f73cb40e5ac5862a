package com.sollenex.android.live.superplayer.bean;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/**
 * A fund or fund-portfolio product shown in a live room: cardType "fund" (a mutual fund) or
 * "plan" (a fund portfolio), with its manager, code and name, label, net value and the pages it
 * links to. cardTypeValue is the shown name of its type.
 */
public class ProductCubeModule {
    @Expose
    @SerializedName("card_type")
    private String cardType;
    @Expose
    @SerializedName("card_type_value")
    private String cardTypeValue;
    @Expose
    private String management;
    @Expose
    @SerializedName("fund_code")
    private String fundCode;
    @Expose
    @SerializedName("fund_name")
    private String fundName;
    @Expose
    @SerializedName("card_label")
    private String cardLabel;
    @Expose
    private String nav;
    @Expose
    @SerializedName("nav_name")
    private String navName;
    @Expose
    @SerializedName("target_url")
    private String targetUrl;
    @Expose
    @SerializedName("notice_url")
    private String noticeUrl;

    public String getCardType() {
        return cardType;
    }

    public String getCardTypeValue() {
        return cardTypeValue;
    }

    public String getManagement() {
        return management;
    }

    public String getFundCode() {
        return fundCode;
    }

    public String getFundName() {
        return fundName;
    }

    public String getCardLabel() {
        return cardLabel;
    }

    public String getNav() {
        return nav;
    }

    public String getNavName() {
        return navName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }
}
