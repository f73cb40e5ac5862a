/*
 * Renders a titled text point whose body expands and collapses when tapped.
 * F10ConceptSubjectAdapter sends every item that is not a correlation here, but convert binds only
 * ConceptSubjectPoint items. Each bind wraps the row view in a short-lived holder.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.f10.ConceptSubjectPoint;
import com.sollenex.android.stockmodule.view.ExpandableTextView;

public class ConceptSubjectPointProvider extends BaseItemProvider<Object, BaseViewHolder> {
    @Override
    public int viewType() {
        // F10ConceptSubjectAdapter returns 2 for every non-correlation item, so this provider can
        // also receive objects of other classes.
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.item_concept_subject_point;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        // Objects of other classes get the inflated layout but no text, since nothing is bound.
        if (data instanceof ConceptSubjectPoint) {
            new PointViewHolder(helper.itemView).bindPoint((ConceptSubjectPoint) data);
        }
    }

    private class PointViewHolder extends BaseViewHolder {

        private TextView titleView;
        private ExpandableTextView contentView;

        public PointViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.concept_subject_point_title);
            contentView = view.findViewById(R.id.concept_subject_point_content);
        }

        void bindPoint(ConceptSubjectPoint point) {
            titleView.setText(point.getTitle());
            contentView.setText(point.getContent());
            // The listener is reassigned on each bind, so a recycled row holds a single listener,
            // and it toggles the same expandable view.
            contentView.setOnClickListener(this::onContentClick);
        }

        private void onContentClick(View view) {
            contentView.toggle();
        }
    }
}
