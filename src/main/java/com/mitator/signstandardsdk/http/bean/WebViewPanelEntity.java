package com.mitator.signstandardsdk.http.bean;

/**
 * The signature board page's answer to "getPng": whether something is signed, and the drawing as
 * a data url ("data:image/png;base64,...").
 */
public class WebViewPanelEntity {
    private boolean sign;
    private String png;

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public String getPng() {
        return png;
    }

    public void setPng(String png) {
        this.png = png;
    }
}
