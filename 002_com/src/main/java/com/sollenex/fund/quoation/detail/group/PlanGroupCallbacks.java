package com.sollenex.fund.quoation.detail.group;

/**
 * Callbacks a plan detail page gives the views at its bottom.
 */
public interface PlanGroupCallbacks {

    interface PlanDetailListener {

        /** The like button was tapped: liked is the new state. */
        void onLikeChanged(boolean liked);

        /** The discussion entry was tapped. */
        void onCommentClick();
    }
}
