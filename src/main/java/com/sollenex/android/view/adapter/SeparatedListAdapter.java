/*
 * Chains several section adapters into one list and puts a header row before each section. Each
 * header view comes from a separate header adapter, at that section's index. Every added section
 * gets an observer that passes its change and invalidation events on to this adapter's own
 * observers. Position lookups walk the sections in order and subtract each section's count plus
 * one for its header.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.sollenex.android.model.SnowBallType;

import java.util.ArrayList;
import java.util.List;

/**
 * 组列表适配器
 */
public class SeparatedListAdapter extends BaseGroupAdapter<SnowBallType> {

	public final List<Adapter> sections = new ArrayList<Adapter>();
	public final Adapter mHeaderAdapter;

	public static final int TYPE_SECTION_HEADER = 0;

	public SeparatedListAdapter(Context context, Adapter headerAdapter) {
		super(context);
		mHeaderAdapter = headerAdapter;
	}

	/**
	 * 添加列表项
	 *
	 * @param adapter
	 */
	public void addSection(Adapter adapter) {
		// Without this forwarding, changes inside a section would not refresh the combined list.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}

			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

		});

		sections.add(adapter);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int i) {
		// A header row returns the section adapter itself. With section counts [2, 1], position 0
		// is section A, 1 to 2 are its items, 3 is section B and 4 is its item; positions past the
		// end give null.
		for (Adapter section : this.sections) {
			int size = section.getCount() + 1;

			if (i == 0)
				return section;
			if (i < size)
				return section.getItem(i - 1);

			i -= size;
		}

		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : this.sections)
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// One type for headers plus every section's own types, so each section gets its own range
		// of types.
		int total = 1;
		for (Adapter adapter : this.sections)
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Each section's types are offset by those of earlier sections: if section A has 2 types
		// it uses 1 to 2, and section B's type t becomes 3 + t. An out-of-range position gives -1.
		int type = 1;

		for (Adapter adapter : this.sections) {
			final int size = adapter.getCount() + 1;

			if (position == 0)
				return TYPE_SECTION_HEADER;

			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			position -= size;
			type += adapter.getViewTypeCount();
		}

		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int indexpos = 0;
		for (Adapter adapter : this.sections) {
			int size2 = adapter.getCount() + 1;
			// Header views are built with no reused view, and indexpos tells the header adapter
			// which section the header belongs to.
			if (position == 0)
				return mHeaderAdapter.getView(indexpos, null, parent);

			if (position < size2)
				return adapter.getView(position - 1, convertView, parent);

			position -= size2;
			indexpos++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Adapter getHeaderAdapter() {
		return mHeaderAdapter;
	}

	public List<Adapter> getSections() {
		return sections;
	}

}
