/*
 * An ArrayAdapter of strings in which a row can act as a letter header, showing the uppercase
 * first letter of its string instead of the string. Header rows are built by inflating
 * alphabet_list_item_v2 and are disabled, while other rows use the given layout and ArrayAdapter's
 * own text binding. pickSections maps each uppercase initial to its first position and sorts those
 * initials for the SectionIndexer; it only runs when a data change is notified.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AlphabetListView extends ArrayAdapter<String> implements SectionIndexer {
	protected static final int TAG_KEY_THEME = R.string.view_tag_key_theme;


	protected final int mResource;
	private LayoutInflater mInflater;
	private HashMap<String, Integer> alphaIndexer;
	private List<String> sections;
	/**
	 * Theme value passed in by the caller; nothing in this class reads it.
	 */
	protected int mTheme = 2;

	public AlphabetListView(Context context, int resource, int textViewResourceId, List<String> objects, int theme) {
		super(context, resource, textViewResourceId, objects);
		mResource = resource;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTheme = theme;
	}

	/**
	 * Records the first position of each uppercase initial and sorts the initials, so for "apple",
	 * "avocado", "bean" it gives A at 0 and B at 2.
	 */
	private void pickSections() {
		alphaIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < this.getCount(); i++) {
                String item = this.getItem(i);
                String key = item.substring(0, 1).toUpperCase();
                if (!alphaIndexer.containsKey(key)) {
                	alphaIndexer.put(key, i);
                }
        }

        Set<String> keys = alphaIndexer.keySet();
        sections = new ArrayList<String>(keys);
        Collections.sort(sections);
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		pickSections();
	}

	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		pickSections();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if(getItemViewType(position) == 1) {
			// Header rows are inflated fresh each time and show only the uppercase first letter.
			view = mInflater.inflate(R.layout.alphabet_list_item_v2, parent, false);
			((TextView)view.findViewById(R.id.alphabet_content)).setText(getItem(position).substring(0, 1).toUpperCase());
        } else {
        	if(convertView == null) {
        		// Inflates the given layout when there is no view to reuse, then lets ArrayAdapter
        		// bind the text into it.
        		convertView = mInflater.inflate(mResource, parent, false);
	        }

			view = super.getView(position, convertView, parent);
        }

		return view;
    }

	@Override
	public int getPositionForSection(int section) {
		// Depends on pickSections having run after a change notice to fill both alphaIndexer and
		// sections.
		return alphaIndexer.get(sections.get(section));
	}

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	private static final int TYPE_SECTION_HEADER = 1;
	private static final int TYPE_SECTION_COUNT = 2;

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public String getItem(int position) {
		// A header row reports its uppercase first letter instead of the whole string.
		if(getItemViewType(position) == 1) {
			return super.getItem(position).substring(0, 1).toUpperCase();
		} else {
			return super.getItem(position);
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public int getItemViewType(int position) {
        // 读取原始数据，getItem() 本身依赖于此方法
        char curChar = super.getItem(position).toUpperCase().charAt(0);
        // Position 0 is always a header.
        return (position != 0 && curChar == super.getItem(position).toUpperCase().charAt(0)) ? 2 : TYPE_SECTION_HEADER;
    }

	@Override
	public int getViewTypeCount() {
		return TYPE_SECTION_COUNT;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
}
