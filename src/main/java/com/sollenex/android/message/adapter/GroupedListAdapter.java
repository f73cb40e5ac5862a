/*
 * Flattens an ordered list of sections into one run of positions for a sticky-header list.
 * getCount adds up the item counts of all sections. getItem walks the sections subtracting sizes,
 * and findSection walks them adding sizes, so both map a flat position to the same section.
 * setSections sorts the sections by ascending sortKey before storing them, and that key also
 * serves as the header id, so the rows of one section share a header. Title highlighting needs
 * both setHighlight(true) and a non-null keyword before rows are bound.
 */
package com.sollenex.android.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 带section的列表
 */
public class GroupedListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount returns 0 until setSections is called.
	 */
	private List<Section> sections;

	private int headerLayoutId;
	private int itemLayoutId;

	private int headerTextId;
	private int avatarId;
	private int titleId;
	private int subtitleId;

	private boolean highlight;
	private String keyword;

	public GroupedListAdapter(Context context, int headerLayoutId, int itemLayoutId, int headerTextId, int avatarId, int titleId, int subtitleId) {
		this.context = context;
		this.headerLayoutId = headerLayoutId;
		this.itemLayoutId = itemLayoutId;

		this.headerTextId = headerTextId;
		this.avatarId = avatarId;
		this.titleId = titleId;
		this.subtitleId = subtitleId;

		this.inflater = LayoutInflater.from(this.context);
		this.sections = new ArrayList<Section>();
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public View getHeaderView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(headerLayoutId, viewGroup, false);
			HeaderViewHolder holder = new HeaderViewHolder();
			holder.titleView = (TextView) view.findViewById(headerTextId);
			view.setTag(holder);
		}
		final HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
		Section section = findSection(position);
		holder.titleView.setText(section.getTitle());
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the section's sortKey, so two sections with equal keys would merge
		// under one header.
		Section section = findSection(position);
		return section.getSortKey();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Section section : sections) {
			count += section.getItems().size();
		}
		return count;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Shifts pos into each section's local range in turn. With section sizes [2,3] and
		// position 3, the first section fails (3 >= 2), pos becomes 1, and the second section
		// returns its item 1.
		int pos = position;
		for (Section section : sections) {
			if (pos >= 0 && pos < section.getItems().size()) {
				return section.getItems().get(pos);
			}
			pos -= section.getItems().size();
		}
		// A position past the end gives null, and getView then leaves the row's old contents in
		// place.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The holder is built only when a view is freshly inflated; a recycled view is assumed to
		// carry one already.
		if (view == null) {
			view = inflater.inflate(itemLayoutId, parent, false);
			ItemViewHolder holder = new ItemViewHolder();
			holder.avatar = (NetImageView) view.findViewById(avatarId);
			holder.titleView = (TextView) view.findViewById(titleId);
			holder.subtitleView = (TextView) view.findViewById(subtitleId);
			view.setTag(holder);
		}
		final ItemViewHolder holder = (ItemViewHolder) view.getTag();
		ChildItem item = (ChildItem)getItem(position);
		if (item != null) {
			ImageLoader.displayImage(holder.avatar, item.getImageUrl());
			// Highlighting wraps the title through DensityUtils.highlightKeyword; otherwise the
			// title text is shown unchanged.
			if (highlight && keyword != null) {
				holder.titleView.setText(DensityUtils.highlightKeyword(item.getTitle(), keyword));
			} else {
				holder.titleView.setText(item.getTitle());
			}
			holder.subtitleView.setText(item.getSubtitle());
		}
		return view;
	}

	/**
	 * Keeps a running start offset. With sizes [2,3] and position 3, the first section spans
	 * [0,2), so pos becomes 2, and the second section spans [2,5) and is returned.
	 */
	private Section findSection(int position) {
		int pos = 0;
		for (Section section : sections) {
			if (position >= pos && position < pos + section.getItems().size()) {
				return section;
			}
			pos += section.getItems().size();
		}
		// A position beyond every section falls back to the last section, so callers need at least
		// one section here.
		return sections.get(sections.size() - 1);
	}

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		// Sorts the caller's list in place and stores that same list: keys 5, 1, 3 become 1, 3, 5.
		// Later edits by the caller show up in the adapter.
		Collections.sort(sections, new Comparator() {

			@Override
			public int compare(Object o, Object o2) {
				return compareSections((Section) o, (Section) o2);
			}

			public int compareSections(Section lhs, Section rhs) {
				return lhs.getSortKey() - rhs.getSortKey();
			}
		});
		this.sections = sections;
	}

	private class HeaderViewHolder {

		public TextView titleView;
	}

	private class ItemViewHolder {
		public NetImageView avatar;
		public TextView titleView;
		public TextView subtitleView;
	}

	public static class Section {

		private String title;
		private int sortKey;
		/**
		 * The adapter reads the sizes of these lists live on every call, so adding items here
		 * changes the counts and position mapping straight away.
		 */
		private List<ChildItem> items = new ArrayList<ChildItem>();

		public List<ChildItem> getItems() {
			return items;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getSortKey() {
			return sortKey;
		}

		public void setSortKey(int sortKey) {
			this.sortKey = sortKey;
		}
	}

	public static class ChildItem {

		private String imageUrl;
		private String title;
		private String subtitle;
		/**
		 * Free-form data kept for the caller; it is never shown in the row.
		 */
		private Object tag;

		public ChildItem() {
		}

		public ChildItem(String imageUrl, String title, String subtitle) {
			this.imageUrl = imageUrl;
			this.title = title;
			this.subtitle = subtitle;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}
	}
}
