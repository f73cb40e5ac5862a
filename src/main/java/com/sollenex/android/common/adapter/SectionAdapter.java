/*
 * Shows sections as one flat list where each section is a header row followed by its item rows.
 * getPosition turns a flat row into a section and item index, with item -1 meaning the header, and
 * the count, item, view, enabled and view-type methods all rely on it. Every read goes through
 * getActiveData, which the filter redirects to a single section of matching items.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionAdapter<T, S> extends BaseAdapter implements Filterable {

    private List<Pair<T, List<S>>> filteredData = null;
    private List<Pair<T, List<S>>> data;

    private SectionFilter filter = null;

    public SectionAdapter(Context context, List<Pair<T, List<S>>> data) {
        this.data = data;
    }

    @Override
    public final int getCount() {
        // Sections of 2 and 3 items give 2 headers plus 5 items, so 7 rows; a section with a null
        // list adds only its header.
        int c = getActiveData().size();
        for (Pair<T, List<S>> d : getActiveData()) {
            c += (d.second == null ? 0 : d.second.size());
        }
        return c;
    }

    @Override
    public final S getItem(int position) {
        Position pos = getPosition(position);
        if (pos.item == -1) {
            return null;
        }
        return getActiveData().get(pos.section).second.get(pos.item);
    }

    @Override
    public final long getItemId(int position) {
        // Every row returns 0, which agrees with hasStableIds returning false.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Position pos = getPosition(position);
        if (pos.item == -1) {
            return getHeaderView(pos.section, convertView, parent);
        } else {
            return getChildView(pos.section, pos.item, convertView, parent);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers get type 1 and items type 0, both inside the two types declared by
        // getViewTypeCount.
        if (isHeader(position)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    private boolean isHeader(int position) {
        Position pos = getPosition(position);
        return pos.item == -1;
    }

    /**
     * Maps a flat list position to its section and the item inside it;
     * every section takes one extra row for its header.
     */
    public final Position getPosition(int position) {
        Position pos = new Position();
        int n = getActiveData().size();
        int p = 0;

        for (int i = 0; i < n; i++) {
            pos.section = i;
            // A section with a null item list takes only its header row.
            if (getActiveData().get(i).second == null) {
                if (p >= position) {
                    break;
                }
                p += 1;
                continue;
            }

            int s = getActiveData().get(i).second.size();
            // With sections of 2 and 3 items and position 4, section 0 fails 0 + 2 >= 4 so p
            // becomes 3, then section 1 passes 3 + 3 >= 4 and item = 4 - 3 - 1 = 0; position 3
            // gives item -1, the header of section 1.
            if (p + s >= position) {
                pos.item = position - p - 1;
                break;
            } else {
                p += s + 1;
            }
        }

        // A position past the last row leaves section at the last index with item -1, so it reads
        // as that section's header; with no sections the result is section 0, item -1.
        return pos;
    }

    public final S getItemAt(int section, int item) {
        if (section >= getActiveData().size()) {
            return null;
        }
        // An index at or past the end yields null, as does any exception from the final lookup.
        if (item >= getActiveData().get(section).second.size()) {
            return null;
        }
        try {
            return getActiveData().get(section).second.get(item);
        } catch (Exception e) {
            return null;
        }
    }

    public final T getSection(int position) {
        return getActiveData().get(position).first;
    }

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);
    public abstract View getChildView(int section, int position, View convertView, ViewGroup parent);

    private List<Pair<T, List<S>>> getActiveData() {
        // An empty filter result counts as no filter, so a constraint matching nothing shows the
        // full data.
        return (filteredData != null && filteredData.size() > 0) ? filteredData : data;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused for every later getFilter call.
        if (filter == null) {
            filter = new SectionFilter();
        }
        return filter;
    }

    private class SectionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // An empty or null constraint returns no results, which publishResults takes as
            // clearing the filter.
            if (TextUtils.isEmpty(constraint)) return null;

            List<S> list = new ArrayList<S>();
            for (Pair<T, List<S>> p : data) {
                if (p.second == null) continue;
                for (int c = 0; c < p.second.size(); c++) {
                    S s = p.second.get(c);
                    // Matching is a case-sensitive substring test on each item's toString, across
                    // all sections.
                    if (s.toString().contains(constraint)) {
                        list.add(s);
                    }
                }
            }

            FilterResults r = new FilterResults();
            r.values = list;
            r.count = list.size();
            return r;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null) {
                // All matches go into one section with a null header key, so getSection(0) returns
                // null while filtered; three matches give 4 rows.
                Pair<T, List<S>> d = Pair.create(null, (List<S>)results.values);
                filteredData = new ArrayList<>();
                filteredData.add(d);
            } else {
                filteredData = null;
            }

            notifyDataSetChanged();
        }
    }

    public static class Position {
        public int section;
        /** -1 marks the section header. */
        public int item = -1;
    }
}
