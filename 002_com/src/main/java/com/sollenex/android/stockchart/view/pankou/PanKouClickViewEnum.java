package com.sollenex.android.stockchart.view.pankou;

import com.sollenex.android.stockchart.ChartResources;

public enum PanKouClickViewEnum {

    /**
     * GETLEVEL2 and SETMAINDEVICE share one view id, so viewId alone cannot tell them apart.
     */
    GETLEVEL2(ChartResources.ResourceIds.tv_get_level2),
    SETMAINDEVICE(ChartResources.ResourceIds.tv_get_level2),
    FULLPANKOU(ChartResources.ResourceIds.ll_full_pankou),
    ALLTRANS(ChartResources.ResourceIds.ll_all_transaction);

    public int viewId;

    PanKouClickViewEnum(int viewId){
        this.viewId = viewId;
    }
}
