/*
 * Contract for data given to DetailPage.setDetailData: a codes string and a color flag.
 */
package com.sollenex.android.stockmodule.fund.index.protocols;

public interface CodesParamProvider {

    public String getCodesParam();

    public boolean isNeedColor();
}
