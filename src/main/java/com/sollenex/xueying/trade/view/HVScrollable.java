package com.sollenex.xueying.trade.view;

/**
 * A list whose rows scroll sideways together: the fixed column stays, the scroll view of every row
 * (and of the pinned section) follows one offset.
 */
public interface HVScrollable {

    void setFixViewId(int fixViewId);

    void setScrollViewId(int scrollViewId);

    void setScrollContainerId(int scrollContainerId);

    void setIsPinnedSectionNotItem(boolean isPinnedSectionNotItem);

    void setOnHorizontalScrollChangedListener(OnHorizontalScrollChangedListener listener);

    void setOnTouchActionListener(OnTouchActionListener listener);

    interface OnHorizontalScrollChangedListener {
        void onHorizontalScrollChanged(String tag, int offset);
    }

    interface OnTouchActionListener {
        void onActionDown();

        void onActionUp();
    }

    /** An adapter whose rows keep the offset of the tag they were drawn for. */
    interface ScrollableAdapter {
        String getScrollTag();

        void prepare();
    }
}
