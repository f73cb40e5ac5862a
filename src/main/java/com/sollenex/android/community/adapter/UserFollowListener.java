package com.sollenex.android.community.adapter;

/** Listeners of the recommendation cards of the public timeline. */
public class UserFollowListener {

    /**
     * The elements of the card with this id changed (a user followed, one dropped): dataType is
     * the card's new elements as a JSON array, an empty one removing the card.
     */
    public interface OnElementsChangedListener {
        void onElementsChanged(long dataId, String dataType);
    }
}
