/*
 * Base for detail pages built on a FrameLayout. It stores an orientation value and a host activity
 * for subclasses to use. Each subclass must accept a DetailCallback and receive its data as a
 * CodesParamProvider through the two abstract setters.
 */
package com.sollenex.android.stockmodule.fund.index.protocols;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.sollenex.temp.AppBaseActivity;

public abstract class DetailPage extends FrameLayout {
    /**
     * Stays 1000 until setViewOriention is called.
     */
    private int viewOrientation = 1000;
    /**
     * Null until setHostActivity is called, so subclasses must not rely on it earlier.
     */
    protected AppBaseActivity hostActivity;

    public DetailPage(@NonNull Context context) {
        super(context);
    }

    public void setViewOriention(int orientation){
        viewOrientation = orientation;
    }

    public int getViewOriention(){
        return viewOrientation;
    }

    public void setHostActivity(AppBaseActivity hostActivity) {
        this.hostActivity = hostActivity;
    }

    public abstract void setCallback(DetailCallback callback);
    public abstract void setDetailData(CodesParamProvider args);

}
