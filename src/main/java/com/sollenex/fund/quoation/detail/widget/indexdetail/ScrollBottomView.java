/*
 * Reports whether the scroll view has reached its bottom by checking each scroll step in
 * overScrollBy before the superclass applies it.
 */
package com.sollenex.fund.quoation.detail.widget.indexdetail;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.fund.commonlib.ui.widget.SBScrollView;

public class ScrollBottomView extends SBScrollView {
    public ScrollBottomView(Context context) {
        super(context);
    }

    public ScrollBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnScrollBottomListener listener;


    public void setScrollBottomEasyListener(OnScrollBottomListener listener) {
        this.listener = listener;
    }

    public interface OnScrollBottomListener {
        void onBottomChanged(boolean isBottom);
    }


    /**
     * The target position is scrollY + deltaY, and bottom means past scrollRangeY + maxOverScrollY
     * - 20. With a range of 1000 and no overscroll, scrolling from 975 by 10 gives 985 > 980, so
     * true. The listener hears every step, not just changes, and is skipped when the target is
     * exactly 0.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        int resultY = scrollY + deltaY;
        boolean isBottom = resultY > scrollRangeY + maxOverScrollY -20; // 距底部20px以内视为到达底部
        if (listener != null && resultY != 0) {
            listener.onBottomChanged(isBottom);
        }
        // 再调父方法重绘界面
        return super.overScrollBy(deltaX, deltaY,
                scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

}
