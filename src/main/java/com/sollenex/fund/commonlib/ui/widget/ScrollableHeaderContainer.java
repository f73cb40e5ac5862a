/*
 * A horizontally scrolling row of text tabs built from a Builder. The private constructor inflates
 * the scroll container and then adds one centered TextView per text, in list order, each tagged
 * with its index. Tapping a tab reports its index to the listener, gives it the selected color and
 * typeface, and returns every other tab to the normal style, so one tab looks selected after each
 * tap. The public constructor inflates only the empty container and adds no tabs.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.sollenex.fund.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollableHeaderContainer extends FrameLayout {
    HorizontalScrollView horizontalScroll;
    LinearLayout tabContainer;
    /**
     * This starts at 0 and changes only inside a tab click, and only when a listener is set.
     */
    int selectedIndex = 0;

    public int getCurrentSelectedIndex() {
        return selectedIndex;
    }

    public static class Builder {
        List<String> texts = new ArrayList<>();
        /**
         * Values that are never set stay 0: a text size of 0 sp and color 0, which is fully
         * transparent.
         */
        int textSize, normalTextColor, selectedTextColor;
        Typeface normalTypeface = Typeface.DEFAULT, selectedTypeface = Typeface.DEFAULT;
        @NonNull
        Context context;
        /**
         * No builder setter assigns this, so it stays 0 and the first tab starts in the selected
         * style.
         */
        int selectedIndex;
        /**
         * When given, this one params object is shared by every tab.
         */
        LinearLayout.LayoutParams itemLayoutParams;
        OnTabSelectedListener tabSelectedListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setTexts(List<String> texts) {
            this.texts = texts;
            return this;
        }

        public Builder setTextSize(int size) {
            this.textSize = size;
            return this;
        }

        public Builder setNormalStyle(@ColorInt int normalTextColor, Typeface typeface) {
            this.normalTextColor = normalTextColor;
            this.normalTypeface = typeface;
            return this;
        }

        public Builder setSelectedStyle(@ColorInt int selectedTextColor, Typeface typeface) {
            this.selectedTextColor = selectedTextColor;
            this.selectedTypeface = typeface;
            return this;
        }

        public Builder setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
            this.tabSelectedListener = tabSelectedListener;
            return this;
        }

        public Builder setLayoutParams(LinearLayout.LayoutParams params) {
            this.itemLayoutParams = params;
            return this;
        }

        public ScrollableHeaderContainer build() {
            return new ScrollableHeaderContainer(this);
        }
    }

    public ScrollableHeaderContainer(@NonNull Context context) {
        super(context);
        initViews();
    }

    private ScrollableHeaderContainer(Builder builder) {
        super(builder.context);
        // initViews must run first so that tabContainer exists before tabs are added to it.
        initViews();
        for (int i = 0; i < builder.texts.size(); i++) {
            String text = builder.texts.get(i);
            TextView textView = new TextView(builder.context);
            textView.setGravity(Gravity.CENTER);
            // The tag holds the tab's index; the click handler uses it to report the position and
            // to tell the tabs apart.
            textView.setTag(i);
            // The builder size is read in sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,builder.textSize);
            if (i == builder.selectedIndex) {
                textView.setTextColor(builder.selectedTextColor);
                textView.setTypeface(builder.selectedTypeface);
            } else {
                textView.setTextColor(builder.normalTextColor);
                textView.setTypeface(builder.normalTypeface);
            }
            textView.setText(text);
            if (builder.itemLayoutParams != null) {
                textView.setLayoutParams(builder.itemLayoutParams);
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.tabSelectedListener != null) {
                        // The listener runs before selectedIndex is updated, so
                        // getCurrentSelectedIndex called inside the callback still returns the
                        // previous tab.
                        builder.tabSelectedListener.onTabSelected((int) v.getTag());
                        selectedIndex = (int) v.getTag();
                    }
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(builder.selectedTextColor);
                        ((TextView) v).setTypeface(builder.selectedTypeface);
                    }
                    // Tabs whose tag differs from the clicked one get the normal style; for
                    // example, tapping tab 2 of four restyles tabs 0, 1 and 3.
                    for (int j = 0; j < tabContainer.getChildCount(); j++) {
                        if (tabContainer.getChildAt(j).getTag() != v.getTag() && tabContainer.getChildAt(j) instanceof TextView) {
                            ((TextView) tabContainer.getChildAt(j)).setTextColor(builder.normalTextColor);
                            ((TextView) tabContainer.getChildAt(j)).setTypeface(builder.normalTypeface);
                        }
                    }
                }
            });
            tabContainer.addView(textView);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.scrollable_container_header_container, this, true);
        horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_container);
        tabContainer = (LinearLayout) findViewById(R.id.horizontal_linear_container);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int selectedPosition);
    }
}
