/*
 * Declares an empty Presenter-derived interface and callbacks that show a user and a float score,
 * then signal completion.
 */
package com.sollenex.android.community.profile;

import com.sollenex.android.community.model.User;
import com.sollenex.temp.classes.Presenter;

public interface ScoreCallbacks {

    interface ScoreBaseCallback extends Presenter {

    }

    interface ScoreCallback {

        void showUser(User user);

        void showScore(float score);

        void onComplete();
    }

}
