package com.sollenex.android.community.widget;

/**
 * Holder of the top notice bar's slide callback: TopNoticeBar reports an upward drag of 80px or
 * more (onSlideUp) and a release short of that (onSlideCancel) to the PlanDetailContract set on it.
 */
public interface NoticeBarController {

    interface PlanDetailContract {
        void onSlideUp();

        void onSlideCancel();
    }
}
