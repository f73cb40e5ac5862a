/*
 * Abstract generic base over BaseQuickAdapter that only passes the row layout resource id up to
 * it.
 */
package com.sollenex.android.community.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class BaseNewsFlashItemAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    public BaseNewsFlashItemAdapter(int layoutResId) {

        super(layoutResId);
    }
}
