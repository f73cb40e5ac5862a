/*
 * Controls a verification view: visibility, enablement, title, button text, loading and cancelable
 * state, tips, error display, reset, dismissal and finishing.
 */
package com.android.dazhihui.trade.mobileVerfied;

public interface MobileVerifyView {
    void dismiss();

    void setVisible(boolean b);

    void setEnabled(boolean b);

    void setTitle(String s);

    void setButtonText(String s);

    void setLoading(boolean b);

    void setCancelable(boolean b);

    void showTips(String... s);

    void showError(int checkResultPhoneCount, String checkResultPhoneDefault);

    void reset();

    void finishView();
}
