/*
 * Bundles two separately set results, a SmartIndexItemRsp and an ExtraGainRsp, into one DetailData
 * object. Each part stays null until its own setter is called.
 */
package com.sollenex.android.index.model;

import com.sollenex.android.index.protocols.DetailData;

public class IndexEnhanceDetailRsp implements DetailData {

    SmartIndexItemRsp smartIndexItemRsp;

    public ExtraGainRsp getExtraGainRsp() {
        return extraGainRsp;
    }

    ExtraGainRsp extraGainRsp;

    /**
     * Returns null, as ExtraGainRsp does, rather than a class-based tag.
     */
    public String getTypeName() {
        return null;
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }

    public void setExtraGainRsp(ExtraGainRsp extraGainRsp) {
        this.extraGainRsp = extraGainRsp;
    }

    public SmartIndexItemRsp getSmartIndexItemRsp() {
        return smartIndexItemRsp;
    }

    public void setSmartIndexItemRsp(SmartIndexItemRsp smartIndexItemRsp) {
        this.smartIndexItemRsp = smartIndexItemRsp;
    }
}
