/*
 * Declares the group contract: GroupView extends Presenter and adds nothing, and GroupCallback
 * receives the results of sorting, adding, loading, deleting and updating groups.
 */
package com.sollenex.android.stockmodule.portfolio.contract;

import com.sollenex.android.stockmodule.model.manageportfolio.BaseGroupInfo;
import com.sollenex.temp.classes.Presenter;

import java.util.List;

public interface GroupContract {
    /**
     * Declares nothing beyond Presenter.
     */
    interface GroupView extends Presenter {
    }

    interface GroupCallback {
        /**
         * 分组编辑（排序）完成
         */
        void onEditFinished();

        /**
         * 添加分组成功
         */
        void addGroup(BaseGroupInfo groupInfo);

        /**
         * 获取分组成功
         */
        void showGroups(List<BaseGroupInfo> retList);

        /**
         * 删除分组成功
         */
        void removeGroup(BaseGroupInfo baseGroupInfo);

        /**
         * 变更分组信息
         */
        void updateGroup(BaseGroupInfo baseGroupInfo);
        
    }
}
