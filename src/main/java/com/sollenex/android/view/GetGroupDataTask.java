/*
 * Loads the existing groups off the main thread for the activity's group type, then adds them to
 * the activity's record list and builds one row per group. For user groups it copies each
 * friendship group's id, name and order into a generic group record; other types come straight
 * from the client. Any exception is kept and reported on the main thread in place of the result.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.BaseGroupInfo;
import com.sollenex.android.model.FriendshipGroupInfo;
import com.sollenex.android.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

class GetGroupDataTask extends AsyncTask<Void, Void, List<BaseGroupInfo>> {

    private Exception mReason;
    final ManageGroupInfoActivity activity;

    GetGroupDataTask(ManageGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<BaseGroupInfo> doInBackground(Void... params) {
        // Stays null when the user-group call returns nothing or an empty list, which
        // onPostExecute treats as nothing to show.
        List<BaseGroupInfo> list = null;
        try {
            SnowBallClient client = ((SnowBallApplication) activity
                    .getApplication()).getRequestManager();
            if (ManageGroupInfoActivity.GROUP_TYPE_USER == activity.mGrouptype) {
                List<FriendshipGroupInfo> uList = client.friendshipGroupService
                        .getGroups(-1L);
                if (uList != null && uList.size() > 0) {
                    list = new ArrayList<BaseGroupInfo>();
                    BaseGroupInfo tempInfo;
                    for (FriendshipGroupInfo info : uList) {
                        tempInfo = new BaseGroupInfo();
                        tempInfo.mId = info.mId;
                        tempInfo.mName = info.mName;
                        tempInfo.mOrderId = info.mOrder_id;
                        list.add(tempInfo);
                    }
                }
            } else {
                list = client.getStockGroups();
            }
        } catch (Exception e) {
            // Kept for onPostExecute, which reports it before looking at the list; the list is
            // dropped so no partial result is shown.
            mReason = e;
            list = null;
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<BaseGroupInfo> result) {
        // The add button is shown and the spinner hidden on every outcome, including errors and
        // empty results.
        activity.findViewById(R.id.add_group_info).setVisibility(
                View.VISIBLE);
        activity.findViewById(R.id.loading_view).setVisibility(
                View.GONE);
        if (mReason != null) {
            ErrorHandler.handle(
                    activity.mContext, mReason);
        } else {
            if (result != null && result.size() > 0) {
                activity.mGroupData.addAll(result);
                activity.initView(activity.mGroupData);
            }
        }
    }
}
