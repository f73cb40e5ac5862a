/*
 * Shows the users followed by one user and sends follow and unfollow requests for single users.
 * start asks for the first page of 15 users, and updateCounts hands the list, or null on failure,
 * to the view. The follow calls only log their results or toast errors and do not touch the view.
 * Each listener casts the view to Liveness.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.profile.UserListCallbacks;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;
import com.rensara.framework.log.debug.LogManager;

import java.util.ArrayList;

public class FollowPresenter implements UserListCallbacks.UserListBaseCallback {


    private UserListCallbacks.UserListCallback view;
    /**
     * Set once by the constructor; every list request is made for this id.
     */
    private int userId = 0;

    public FollowPresenter(UserListCallbacks.UserListCallback view, int userId) {
        this.view = view;
        this.userId = userId;
    }

    @Override
    public void updateCounts(int userId, final int count, final int page, final boolean isRefresh) {
        // The list request uses the userId field, a fixed 0, and the page and count as given.
        ApiManager.getHttpClient().getFollowedUsers(this.userId, 0, page, count, new HostBoundListener<ArrayList<User>>((Liveness) view) {
            @Override
            public void onResponse(ArrayList<User> response) {
                LogManager.instance.d("onResponse response = " + response);
                view.showUsers(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.d("onErrorResponse error = " + error);

                ToastUtils.showError(error);
                // The view is notified on failure too, with null instead of a list.
                view.showUsers(null);
            }
        });
    }

    @Override
    public void onFollow(long userId) {
        ApiManager.getInstance();
        // onFollow sends an unfollowUser request for the given id; errors show a toast.
        ApiManager.getHttpClient().unfollowUser(userId, new HostBoundListener<RequestResult2>((Liveness) view) {
            @Override
            public void onResponse(RequestResult2 response) {
                LogManager.instance.d("un follow User onResponse response = " + response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
                LogManager.instance.d("un follow User onErrorResponse error = " + error);

            }
        });
    }


    @Override
    public void onUnfollow(long userId) {
        ApiManager.getInstance();
        // onUnfollow sends a followUser request for the given id.
        ApiManager.getHttpClient().followUser(userId, new HostBoundListener<RequestResult2>((Liveness) view) {
            @Override
            public void onResponse(RequestResult2 response) {
                LogManager.instance.d("onResponse isSuccess = " + response.getSuccess());
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
                LogManager.instance.d("onErrorResponse error = " + error);
            }
        });
    }

    @Override
    public void start() {
        // Page 1 with 15 users; isRefresh is false.
        updateCounts(userId, 15, 1, false);
    }

    @Override
    public void destroy() {

    }
}
