/*
 * Pairs each clickable pankou panel action with the view id of its click target.
 */
package com.sollenex.android.stockchart.view.pankou;

import com.sollenex.android.stockchart.R;

public enum PanKouClickViewEnum {

    GETLEVEL2(R.id.tv_get_level2),
    SETMAINDEVICE(R.id.tv_get_level2),
    FULLPANKOU(R.id.ll_full_pankou),
    ALLTRANS(R.id.ll_all_transaction);

    public int viewId;

    PanKouClickViewEnum(int viewId){
        this.viewId = viewId;
    }
}
