package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of the live-state request of an anchor.
 */
public class AnchorLiveState {

    @Expose
    private LiveState data;

    public AnchorLiveState() {
    }

    public LiveState getData() {
        return data;
    }

}
