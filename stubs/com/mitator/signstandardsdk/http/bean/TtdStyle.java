// Stand-in for the Mitator e-sign SDK (com.mitator.signstandardsdk), which no registry serves:
// the colours of the SDK's buttons.
package com.mitator.signstandardsdk.http.bean;

public class TtdStyle {
    private String btnBgColorEnable;
    private String btnBgColorDisable;

    public void setBtnBgColorEnable(String btnBgColorEnable) {
        this.btnBgColorEnable = btnBgColorEnable;
    }

    public void setBtnBgColorDisable(String btnBgColorDisable) {
        this.btnBgColorDisable = btnBgColorDisable;
    }
}
