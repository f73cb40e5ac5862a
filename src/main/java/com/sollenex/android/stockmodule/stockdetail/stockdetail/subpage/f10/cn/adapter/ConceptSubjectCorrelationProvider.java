/*
 * Renders a correlation item of the concept-subject list by handing it, together with an industry
 * label, to a custom correlation view. F10ConceptSubjectAdapter routes ConceptSubjectCorrelation
 * items here as type 1. A short-lived holder does the view lookup and the binding.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.f10.ConceptSubjectCorrelation;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNConceptSubjectCorrelationView;

public class ConceptSubjectCorrelationProvider extends BaseItemProvider<Object, BaseViewHolder> {
    @Override
    public int viewType() {
        // Matches the type that F10ConceptSubjectAdapter gives ConceptSubjectCorrelation items.
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.item_concept_subject_correlation;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        if (data instanceof ConceptSubjectCorrelation && data != null) {
            // A fresh holder wraps the row view on every bind and looks up the correlation view
            // again, so no state is kept between binds.
            new CorrelationViewHolder(helper.itemView).bindCorrelation((ConceptSubjectCorrelation) data);
        }
    }

    private class CorrelationViewHolder extends BaseViewHolder {

        private F10CNConceptSubjectCorrelationView correlationView;

        public CorrelationViewHolder(View view) {
            super(view);
            correlationView = view.findViewById(R.id.correlation_view);
        }

        void bindCorrelation(ConceptSubjectCorrelation correlation) {
            // Null or empty industry names fall back to "--".
            String desc = TextUtils.isEmpty(correlation.getIndName()) ? "--" : correlation.getIndName();
            correlationView.bind(correlation, desc, false);
        }
    }
}
