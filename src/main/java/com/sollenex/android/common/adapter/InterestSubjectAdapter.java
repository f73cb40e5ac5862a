/*
 * Shows a list of InterestSubject cells and keeps the selection on the subject objects themselves,
 * not in the adapter. toggleSelected flips one subject's flag and redraws the list.
 * getSelectedSubjects and hasSelectedSubject read those flags back by scanning the whole list. The
 * adapter sets no click listener, so the host must call toggleSelected on a tap.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.InterestSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the interest screen's subjects (InterestedSubjectFragment): each cell shows the
 * subject's name and is marked while chosen; a tap toggles it.
 */
public class InterestSubjectAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as passed, so toggling changes the caller's own InterestSubject objects.
     */
    private List<InterestSubject> subjects = new ArrayList<InterestSubject>();

    public InterestSubjectAdapter(Context context) {
        this.context = context;
    }

    public void setSubjects(List<InterestSubject> subjects) {
        this.subjects = subjects == null ? new ArrayList<InterestSubject>() : subjects;
        notifyDataSetChanged();
    }

    public void toggleSelected(int position) {
        // position must be within 0..getCount()-1, or List.get throws.
        InterestSubject subject = subjects.get(position);
        subject.setSelected(!subject.isSelected());
        notifyDataSetChanged();
    }

    public boolean hasSelectedSubject() {
        return !getSelectedSubjects().isEmpty();
    }

    public List<InterestSubject> getSelectedSubjects() {
        // Builds a fresh list on each call, in display order; it is empty when nothing is
        // selected.
        List<InterestSubject> selected = new ArrayList<InterestSubject>();
        for (InterestSubject subject : subjects) {
            if (subject.isSelected()) {
                selected.add(subject);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public InterestSubject getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_interest_subject, null);
        }
        InterestSubject subject = subjects.get(position);
        TextView name = convertView.findViewById(R.id.name);
        name.setText(subject.getName());
        // Puts the name view into the selected state so that any state-dependent styling follows
        // the choice. The mark image shows only for selected subjects and is removed from the
        // layout otherwise.
        name.setSelected(subject.isSelected());
        convertView.findViewById(R.id.image).setVisibility(subject.isSelected() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
