/*
 * Mixes correlation entries and text points in one list. Correlations go to
 * ConceptSubjectCorrelationProvider, and everything else goes to ConceptSubjectPointProvider.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.sollenex.android.stockmodule.model.f10.ConceptSubjectCorrelation;

import java.util.ArrayList;
import java.util.List;

public class F10ConceptSubjectAdapter extends MultipleItemRvAdapter<Object, BaseViewHolder> {

    public F10ConceptSubjectAdapter() {
        super(new ArrayList<>());
        finishInitialize();
    }

    @Override
    public void setNewData(@Nullable List<Object> data) {
        super.setNewData(data);
        // Repeats the provider setup after the list is replaced.
        finishInitialize();
    }

    @Override
    protected int getViewType(Object t) {
        // Null and any non-correlation object fall to type 2.
        if (t instanceof ConceptSubjectCorrelation) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new ConceptSubjectCorrelationProvider());
        mProviderDelegate.registerProvider(new ConceptSubjectPointProvider());
    }
}
