/*
 * A horizontal segmented button group. The constructor reads the titles from XML attributes and
 * the left, middle and right segment backgrounds from the theme, then builds the buttons.
 * populateButtons inflates one Button per title and tags it with its Integer index. A click feeds
 * that tag back into setCurrentItem, which marks that button selected, deselects the rest, swaps
 * every background and notifies the listener. The titles field is shared with
 * updateButtonBackground, which uses it to find the last segment.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;

public class SNBTabSwitchButtonGroup extends LinearLayout implements View.OnClickListener {

    private CharSequence[] titles;

    private Drawable leftBackground;// 左侧的背景色
    private Drawable midBackground;// 中间的背景色
    private Drawable rightBackground;// 右侧的背景色

    /**
     * Holds the last index that setCurrentItem accepted; it starts at 0 before any buttons exist.
     */
    private int currentItem = 0;// 当前选中的
    private OnSwitchButtonClickListener listener;


    public SNBTabSwitchButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SNBTabSwitchButtonGroup, 0, 0);
        titles = a.getTextArray(R.styleable.SNBTabSwitchButtonGroup_switch_button_titles);
        a.recycle();

        // These attributes come from the context theme, not from the XML tag, and indexes 0, 1 and
        // 2 follow the order of this array.
        int[] attrs2 = {R.attr.attr_swb_left_bg, R.attr.attr_swb_mid_bg,
                R.attr.attr_swb_right_bg};
        TypedArray a2 = context.obtainStyledAttributes(attrs2);
        leftBackground = a2.getDrawable(0);
        midBackground = a2.getDrawable(1);
        rightBackground = a2.getDrawable(2);
        a2.recycle();

        setGravity(Gravity.CENTER);

        // 初始化
        setTitles(titles);
    }

    public void setTitles(CharSequence[] titles) {
        populateButtons(titles, 0);
    }

    /**
     * Existing children are replaced here: each call leaves one button per title, and the
     * selection starts at index.
     */
    public void populateButtons(CharSequence[] titles, int index) {
        // A null or empty array returns early and leaves the existing buttons and titles
        // unchanged.
        if (titles == null || titles.length == 0) {
            return;
        }

        this.titles = titles;
        removeAllViews();

        setWeightSum(titles.length);
        for (int i = 0; i < titles.length; i++) {
            Button item = (Button) LayoutInflater.from(getContext()).inflate(R.layout.widget_switch_button_item, this, false);

            // Only with four or more titles does each button get weight 1 against a weight sum
            // equal to the count, so 5 titles get a fifth of the width each; fewer titles keep the
            // params from the item layout.
            if (titles.length >= 4) {
                LayoutParams layoutParams = (LayoutParams) item.getLayoutParams();
                layoutParams.weight = 1;
                item.setLayoutParams(layoutParams);
            }

            this.addView(item);
            // The index 0 test comes first, so a single button gets the left background.
            if (i == 0) {
                item.setBackgroundDrawable(leftBackground);
            } else if (i == titles.length - 1) {
                item.setBackgroundDrawable(rightBackground);
            } else {
                item.setBackgroundDrawable(midBackground);
            }

            // The Integer tag is what onClick casts back to pick the selection.
            item.setTag(i);
            item.setText(titles[i]);
            item.setOnClickListener(this);
        }

        // The constructor reaches this line before any listener exists, so no callback fires then;
        // later calls fire the listener when a listener is set.
        setCurrentItem(index);
    }

    public void setCurrentItem(int index) {
        int childCount = getChildCount();
        // An index past the last child is ignored and currentItem stays as it was. A negative
        // index passes this check: every button is deselected and currentItem takes the negative
        // value.
        if (index > childCount - 1) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            final Button button = (Button) getChildAt(i);

            if (index == i) {
                button.setSelected(true);

                this.updateButtonBackground(i, button, true);

                // This fires on every accepted call, including a re-click of the selected button.
                // It runs before currentItem is updated, so getCurrnetItem returns the old index
                // inside the callback.
                if (listener != null) {
                    listener.onSwitchButtonClick(button.getText().toString(), index);
                }
            } else {
                button.setSelected(false);
                this.updateButtonBackground(i, button, false);
            }
        }
        this.currentItem = index;
    }

    public int getCurrnetItem() {
        return currentItem;
    }

    @Override
    public void onClick(View v) {
        setCurrentItem((Integer) v.getTag());
    }

    public void setOnSwitchButtonClickListener(OnSwitchButtonClickListener listener) {
        this.listener = listener;
    }

    private void updateButtonBackground(int index, Button button, boolean isSelected) {
        // The first segment always keeps the left background. The last segment uses the right
        // background when selected and the themed right_round drawable otherwise. Middle segments
        // switch between swb_mid_round_selected and the themed mid_round drawable.
        if (index == 0) {
            button.setBackgroundDrawable(leftBackground);
        } else if (index == titles.length - 1) {
            if (isSelected) {
                button.setBackgroundDrawable(rightBackground);
            } else {
                button.setBackgroundDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_swb_right_round, getContext().getTheme()));
            }
        } else {
            if (isSelected) {
                button.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.swb_mid_round_selected));
            } else {
                button.setBackgroundDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_swb_mid_round, getContext().getTheme()));
            }
        }
    }

    /**
     * The listener receives the button's text and its index.
     */
    public interface OnSwitchButtonClickListener {
        void onSwitchButtonClick(String title, int index);
    }
}
