/*
 * Loads a user's profile and an amount for the replier profile screen and passes both to the view.
 * From the profile it records whether the user is real-name verified. Each request uses a listener
 * bound to the view cast to ReplierProfileActivity, so the view passed in must be that activity.
 */
package com.sollenex.android.community.presenter;

import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.community.ReplierProfileActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.profile.ScoreCallbacks;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.util.JsonFieldReader;

/**
 * Presenter for the replier profile screen. Requests run only from start and only in mode 1.
 */
public class ReplierProfilePresenter implements ScoreCallbacks.ScoreBaseCallback {

    private ScoreCallbacks.ScoreCallback view; //传进来的是 ReplierProfileActivity

    private boolean verifiedRealName = false;
    private int mode;
    private long userId;

    public ReplierProfilePresenter(ScoreCallbacks.ScoreCallback view, long userId, int mode) {

        this.view = view;
        this.mode = mode;
        this.userId = userId;
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(long userId) {

        LogManager.INSTANCE.d("getUserInfo userId = " + userId);

        HostBoundListener listener = new HostBoundListener((ReplierProfileActivity) view) {

            @Override
            public void onResponse(Object response) {
                handleUser((User) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            void handleUser(User user) {
                handleUserInfo(user);
            }
        };

        ApiManager.getInstance().getHttpClient().getUser(userId, listener);
    }

    /**
     * 处理用户信息
     */
    private void handleUserInfo(User user) {

        LogManager.INSTANCE.d("handleUserInfoResponse user.isVerifiedRealName = " + user.isVerifiedRealName());

        // Both branches call onComplete, so the only difference is the flag, which is already set
        // by the time showUser runs.
        if (user.isVerifiedRealName()) { //是否实名认证
            verifiedRealName = true;
            view.onComplete();
        } else {
            verifiedRealName = false;
            view.onComplete();
        }
        view.showUser(user);
    }


    /**
     * Returns false until a user response has been handled.
     */
    public boolean isVerified() {
        return verifiedRealName;
    }

    /**
     * 加载金额
     */
    public void loadAmount(long userId) {

        HostBoundListener listener = new HostBoundListener((ReplierProfileActivity) view) {

            @Override
            public void onResponse(Object response) {
                handleAmount((JsonObject) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            void handleAmount(JsonObject response) {
                // The amount is read as a float and shown only when the field is present;
                // otherwise the view is not called.
                if (!JsonFieldReader.isAbsent(response, "amount")) {
                    float amount = response.get("amount").getAsFloat();
                    view.showScore(amount);

                }
            }
        };
        // The user id is sent as a string here, unlike in getUser.
        ApiManager.getInstance().getHttpClient().fetchAmount(String.valueOf(userId), listener);
    }

    @Override
    public void start() {

        // In any other mode start loads nothing.
        if (mode == 1) {
            getUserInfo(userId);
            loadAmount(userId);
        }
    }

    @Override
    public void destroy() {

    }
}
