package com.sollenex.android.common.contract;

import com.sollenex.android.model.BaseGroupInfo;

import java.util.List;

/**
 * Callbacks the group-management screen receives from its presenter.
 */
public interface GroupContract {
    /**
     * Something in Activity need to be changed
     */
    interface View2 {
        /**
         * remove the group from the view
         */
        void onGroupRemoved(BaseGroupInfo groupInfo);

        /**
         * Update the group name
         */
        void onGroupRenamed(BaseGroupInfo groupInfo);

        void onGroupAdded(BaseGroupInfo groupInfo);

        /**
         * Called after a move or reorder request ends, whether it succeeded or failed.
         */
        void onStocksMoved();

        void onGroupsLoaded(List<BaseGroupInfo> groupInfos);
    }

    interface Presenter extends com.sollenex.temp.classes.Presenter{

    }
}
