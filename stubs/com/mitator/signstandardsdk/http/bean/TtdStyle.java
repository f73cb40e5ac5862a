// Stand-in for the Mitator e-sign SDK (com.mitator.signstandardsdk), which no registry serves:
// the colours of the SDK's buttons (Utils.setBtnDrawable paints them).
package com.mitator.signstandardsdk.http.bean;

public class TtdStyle {
    private String btnBgColorEnable;
    private String btnBgColorDisable;

    public String getBtnBgColorEnable() {
        return btnBgColorEnable;
    }

    public void setBtnBgColorEnable(String btnBgColorEnable) {
        this.btnBgColorEnable = btnBgColorEnable;
    }

    public String getBtnBgColorDisable() {
        return btnBgColorDisable;
    }

    public void setBtnBgColorDisable(String btnBgColorDisable) {
        this.btnBgColorDisable = btnBgColorDisable;
    }
}
