/*
 * Pairs a SmartIndexItemRsp with an ExtraGainRsp, each set and read through its own accessors. It
 * provides no codes string and no type name of its own.
 */
package com.sollenex.android.stockmodule.fund.index.model;

import com.sollenex.android.stockmodule.fund.index.protocols.CodesParamProvider;

public class IndexEnhanceDetailRsp implements CodesParamProvider {

    SmartIndexItemRsp smartIndexItemRsp;
    ExtraGainRsp extraGainRsp;

    public void setExtraGainRsp(ExtraGainRsp extraGainRsp) {
        this.extraGainRsp = extraGainRsp;
    }

    public SmartIndexItemRsp getSmartIndexItemRsp() {
        return smartIndexItemRsp;
    }

    public void setSmartIndexItemRsp(SmartIndexItemRsp smartIndexItemRsp) {
        this.smartIndexItemRsp = smartIndexItemRsp;
    }

    public ExtraGainRsp getExtraGainRsp() {
        return extraGainRsp;
    }

    @Override
    public String getCodesParam() {
        return null;
    }

    public String getTypeName() {
        return null;
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }
}
