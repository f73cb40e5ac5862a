/*
 * A horizontal row of buttons, one for each title, where clicking a button selects it. The titles
 * come from the first styleable attribute, and the left, middle and right backgrounds come from
 * theme attributes. populate inflates the buttons, tags each one with its index and then selects
 * the default item. selectItem marks the chosen button selected and all others unselected, updates
 * the backgrounds, notifies the listener and records currentItem.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;

public class SNBTabSwitchButtonGroup extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Index of the last item selected through selectItem; it starts at 0.
	 */
	private int currentItem = 0;

	private SwitchButtonClickListener switchClickListener;

	private Drawable leftBgDrawable, midBgDrawable, rightBgDrawable;

	/**
	 * updateItemBackground uses its length to find the last button.
	 */
	private CharSequence[] subtitles;

	public SNBTabSwitchButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setOrientation(LinearLayout.HORIZONTAL);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SNBTabSwitchButtonGroup, 0, 0);

		// Index 0 is the first attribute of the SNBTabSwitchButtonGroup styleable; if it is unset,
		// this is null and populate does nothing.
		subtitles = a.getTextArray(0);

		a.recycle();
		TypedArray b = context.obtainStyledAttributes(new int[] {
				R.attr.attr_swb_left_bg, R.attr.attr_swb_mid_bg,
				R.attr.attr_swb_right_bg });

		leftBgDrawable = b.getDrawable(0);
		midBgDrawable = b.getDrawable(1);
		rightBgDrawable = b.getDrawable(2);
		b.recycle();

		// init
		setTitles(subtitles);
	}

	public void setTitles(CharSequence[] titles) {
		populate(titles, 0);
	}

	/**
	 * 填充内容
	 * 
	 * @param titles
	 * @param defaultItem 选中第几个item
	 */
	public void populate(CharSequence[] titles, int defaultItem) {
		// A null or empty array is ignored. Existing children are not removed, so the new buttons
		// are added after any that are already present.
		if (titles != null && titles.length != 0) {
			subtitles = titles;
			this.setWeightSum(titles.length);

			for (int i = 0; i < titles.length; i++) {
				Button swbItem = (Button) LayoutInflater.from(getContext())
						.inflate(R.layout.widget_switch_button_item, this,
								false);
				addView(swbItem);

				// The first button gets the left background, the last gets the right and the rest
				// get the middle; a single title takes the left background.
				if (i == 0) {
					swbItem.setBackgroundDrawable(leftBgDrawable);
				} else if (i == titles.length - 1) {
					swbItem.setBackgroundDrawable(rightBgDrawable);
				} else {
					swbItem.setBackgroundDrawable(midBgDrawable);
				}

				// onClick casts this Integer tag back to find the index to select.
				swbItem.setTag(i);
				swbItem.setText(titles[i]);
				swbItem.setOnClickListener(this);
			}
			// No listener is set yet when this runs from the constructor, so no callback fires
			// there.
			selectItem(defaultItem);
		}
	}

	public void selectItem(int index) {
		int childCount = getChildCount();
		// An index past the last child is ignored, while a negative index unselects every child
		// and is still stored in currentItem.
		if (index <= childCount - 1) {

			for (int i = 0; i < childCount; i++) {
				Button child = (Button) getChildAt(i);
				if (index == i) {
					child.setSelected(true);
					updateItemBackground(i, child, true);

					if (switchClickListener != null) {
						// The listener fires even when the clicked item was already selected.
						switchClickListener.onSwitch(child.getText().toString(), index);
					}

				} else {
					child.setSelected(false);
					updateItemBackground(i, child, false);
				}
			}

			currentItem = index;
		}
	}

	public int getCurrnetItem() {
		return currentItem;
	}

	@Override
	public void onClick(View v) {
		this.selectItem((Integer) v.getTag());
	}

	public void setOnSwitchButtonClickListener(
			SwitchButtonClickListener clickListener) {
		switchClickListener = clickListener;
	}

	private void updateItemBackground(int index, Button swbItem, boolean isSeleted) {
		// The end buttons keep their fixed drawables whether or not they are selected; only middle
		// buttons switch between the selected drawable and the themed unselected one.
		if (index == 0) {
			swbItem.setBackgroundDrawable(leftBgDrawable);
		} else if (index == subtitles.length - 1) {
			swbItem.setBackgroundDrawable(rightBgDrawable);
		} else {
			if (isSeleted) {
				swbItem.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.swb_mid_round_selected));
			} else {
				swbItem.setBackgroundDrawable(ResourceUtil.getDrawable(R.attr.attr_swb_mid_round, getContext().getTheme()));
			}
		}
	}

	public static interface SwitchButtonClickListener {
		public void onSwitch(String label, int index);
	}
}
