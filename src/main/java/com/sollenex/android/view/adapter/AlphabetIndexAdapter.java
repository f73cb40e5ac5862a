/*
 * Adds an alphabet index to a grouped list whose rows are IAlphabetSortable items. Each item row
 * shows the item's showName and each group header shows its group title. toIndex records the first
 * flat position for each initial letter and sorts those letters into the sections array used by
 * the fast-scroll index. The index is rebuilt at construction and after every data change notice,
 * so it follows the current data.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.IAlphabetSortable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AlphabetIndexAdapter extends SeparatedGroupAdapter<String, IAlphabetSortable> implements
        SectionIndexer {
	/**
	 * Maps each uppercase initial letter to the first flat position that starts with it; filled by
	 * toIndex.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Initial letters in display order; getPositionForSection looks each one up in alphaIndexer.
	 */
	private String[] sections;
	protected int mItemViewId = 0;
	protected Context mContext = null;


	public AlphabetIndexAdapter(Context context, List<Pair<String, List<IAlphabetSortable>>> list, int viewId) {
		super(context, list);


		mContext = context;
		mItemViewId =viewId;

		// The index is built right away so getSections has data before any change notice arrives.
		toIndex();
	}

	public AlphabetIndexAdapter(Context context, List<Pair<String, List<IAlphabetSortable>>>  list) {
 		this(context,list,R.layout.alphabet_list_item_v2);
	}


	@Override
	public View getChildView(final int groupIndex, final int childIndex, View view,
                             ViewGroup parent) {
		ChildViewHolder holder = null;

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(mItemViewId, null);
			holder = new ChildViewHolder();
			holder.text = (TextView)view.findViewById(R.id.alphabet_content);
			view.setTag(holder);
		} else {
			holder = (ChildViewHolder)view.getTag();
		}

		IAlphabetSortable item = getChild(groupIndex, childIndex);
		holder.text.setText(item.showName());


		return view;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Turns a fast-scroll section into the first flat position of that letter through sections
		// and alphaIndexer.
		return (alphaIndexer != null)? alphaIndexer.get(sections[sectionIndex]) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		toIndex();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		toIndex();
	}

	@Override
	public View getGroupView(int section, View view, ViewGroup parent) {
		GroupViewHolder holder = null;

		if(view == null) {
			holder = new GroupViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.alphabet_list_item, null);	//loading the layout

			holder.mTextView = (TextView)view.findViewById(R.id.alphabet_content);
			view.setTag(holder);
		} else {
			holder = (GroupViewHolder)view.getTag();
		}

		// A group with a null title is shown under the fixed "匹配结果" label.
		String text = this.getGroup(section);//gets the title of the group at this section

		if(text == null) {
			text = "匹配结果";
		}

		holder.mTextView.setText(text);
		return view;
	}

	/**
	 * Walks every flat position, skips null items, and keeps the first position seen for each
	 * uppercase initial; an item with no alphabets is filed under a single space.
	 */
	protected void toIndex() {
		alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < this.getCount(); i++) {
			IAlphabetSortable item = this.getItem(i);
			
			if(item != null) {
				String key = " ";
				if(item.getAlphabets() != null && item.getAlphabets().length() > 0) {
					key = item.getAlphabets().substring(0, 1).toUpperCase();
				}
				if(!alphaIndexer.containsKey(key)) {
					alphaIndexer.put(key, i);
				}
			}
		}

		Set<String> keys = alphaIndexer.keySet();
		ArrayList<String> keyList = new ArrayList<String>(keys);
		// Letters and other ordinary characters sort by character value ahead of the special ones;
		// for example "B" comes before "3", and "3" before "7".
		Collections.sort(keyList, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				int result = 0;
				char lhsChar = lhs.charAt(0);
				char rhsChar = rhs.charAt(0);

				if(isSpecialCharacter(lhsChar) && isSpecialCharacter(rhsChar)) {
					if(rhsChar != lhsChar) {
						result = lhsChar - rhsChar;
					} else {
						result = lhsChar - rhsChar;
					}
				} else if(isSpecialCharacter(lhsChar)) {
					result = 1;
				} else if(isSpecialCharacter(rhsChar)) {
					result = -1;
				} else if(rhsChar != lhsChar) {
					result = lhsChar - rhsChar;
				}

				return result;
			}
		});

		sections = new String[keyList.size()];

		for (int i = 0; i < keyList.size(); i++) {
			sections[i] = keyList.get(i);
		}
	}

	/**
	 * Digits, underscore and hyphen count as special and are moved to the end of the section list.
	 */
	final boolean isSpecialCharacter(char c) {
		return c == '_' || c == '-' || (c <= '9' && c >= '0');
	}

	class ChildViewHolder {
		TextView text;
	}
	class GroupViewHolder {
		TextView mTextView;
	}
}
