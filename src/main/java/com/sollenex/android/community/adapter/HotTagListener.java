package com.sollenex.android.community.adapter;

import com.sollenex.android.community.model.HotTag;

/** Listeners of the hot tag row of the public timeline. */
public class HotTagListener {

    /** A hot tag was chosen: the timeline is refreshed for it. */
    public interface OnHotTagClickListener {
        void onHotTagClick(HotTag hotTag);
    }
}
