/*
 * Fetches current comment and repost counts for every status shown in the home list and writes
 * them into those Status objects. doInBackground collects the ids from the adapter's group and
 * calls getCommentAndRepostCounts. onPostExecute matches each returned object to a status by id
 * and then notifies the adapter. The fragment is held weakly, and failures are kept in mReason and
 * reported after the background step.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.view.adapter.StatusListAdapter;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  异步刷新当前所有微博的评论数和转发数
 */
class RefreshCommentAndRepostCountTask extends AsyncTask<Void, Void, JSONArray> {

    private WeakReference<HomeFragment> mFragmentWr = null;
    
    private Exception mReason;

    RefreshCommentAndRepostCountTask(WeakReference<HomeFragment> fragmentWr) {
        mFragmentWr = fragmentWr;
        
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        
        try {
            
            HomeFragment fragment = mFragmentWr.get();
            // Nothing is requested when the fragment is gone, its list is missing or the list is
            // empty; the null result makes onPostExecute return early.
            if (fragment != null && fragment.mSWListView != null && fragment.mSWListView.dataSize() != 0) {
                
                SnowBallClient requestManager = ((SnowBallApplication) (fragment.getActivity().getApplication())).getRequestManager();
                
                Group<com.sollenex.android.model.Status> statuses = fragment.mSWListView.getAdapter().getGroup();
                long[] ids = new long[statuses.size()];
                for (int i = 0; i < statuses.size(); i++) {
                    ids[i] = statuses.get(i).getStatusId();
                }
                
                return requestManager.statusApi.getCommentAndRepostCounts(ids);
            }

        } catch (Exception e) {
            mReason = e;
        }
        return null;

    }

    @Override
    protected void onPostExecute(JSONArray json) {
        

        if (mReason != null) {
            // An UnknownHostException is dropped without a report; any other exception goes to
            // ErrorHandler if the fragment still exists.
            if (mReason instanceof UnknownHostException) {
                return;
            }
            HomeFragment fragment = mFragmentWr.get();
            if (fragment != null) {
                ErrorHandler.handle(fragment.getContext(), mReason);
            }
        } else {
            HomeFragment fragment = mFragmentWr.get();
            if (isCancelled() || json == null || fragment == null) {
                return;
            }
            try {
                if (json.length() > 0) {
                    StatusListAdapter adapter = (StatusListAdapter) fragment.mSWListView.getAdapter();
                    Group<com.sollenex.android.model.Status> data = adapter.getGroup();
                    // Matching is by id against the adapter's current group, since it may have
                    // changed after the ids were collected. Statuses missing from the response
                    // keep their old counts; for 20 statuses and 20 objects this is at most 400
                    // comparisons.
                    for (int i=0; i<data.size(); i++) {
                        
                        com.sollenex.android.model.Status oldStatus = data.get(i);
                        for (int j=0; j<json.length(); j++) {
                            JSONObject jsonObject = json.getJSONObject(j);
                            if (oldStatus.getStatusId() == jsonObject.getLong("id")) {
                                oldStatus.setRetweetsCount(jsonObject.getInt("retweet_count"));
                                oldStatus.setCommentsCount(jsonObject.getInt("reply_count"));
                                break;
                            }
                        }
                        
                    }
                    
                    // One notification after all counts are updated redraws the list once.
                    adapter.notifyDataSetChanged();
                }
                
                
            } catch (Exception e) {
                ErrorHandler.handle(fragment.getContext(), e);
            }
        }
    
    }
}
