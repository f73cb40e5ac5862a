package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.commonlib.fundwindow.WindowController;

/**
 * Callbacks a plan detail page gives the views at its bottom.
 */
public interface PlanGroupCallbacks {

    interface PlanDetailListener {

        /** The like button was tapped: liked is the new state. */
        void onLikeChanged(boolean liked);

        /** The discussion entry was tapped. */
        void onCommentClick();

        /** The plan description header was tapped. */
        void onPlanDescClick();

        /** The common questions entry was tapped. */
        void onCommonQuestionClick();

        /** The window the page lives in, for links inside rich text. */
        WindowController getHost();
    }
}
