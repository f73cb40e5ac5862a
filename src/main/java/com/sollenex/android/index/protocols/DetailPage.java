/*
 * Base for a framed view that shows one DetailData and reports through a DetailCallback.
 * Subclasses supply both setters, while this class only stores an orientation int.
 */
package com.sollenex.android.index.protocols;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

public abstract class DetailPage extends FrameLayout {
    /**
     * Holds 1000 until setViewOriention is called.
     */
    private int viewOrientation = 1000;
    public abstract void setCallback(DetailCallback callback);
    public abstract void setDetailData(DetailData data);
    public DetailPage(@NonNull Context context) {
        super(context);
    }

    public void setViewOriention(int viewOriention){
        this.viewOrientation = viewOriention;
    }
    public int getViewOriention(){
        return viewOrientation;
    }
}
