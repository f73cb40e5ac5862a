/*
 * Groups the contracts between a tactic push list view and its presenter: the listener takes push
 * lists, empty and loading states, and refresh status.
 */
package com.sollenex.android.tactic.callback;

import com.sollenex.android.tactic.model.TacticPush;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;

public interface TacticPushCallbacks {

    interface TacticPushListener {
        void setPushes(ArrayList<TacticPush> pushes, boolean isClean);

        void setPushes(ArrayList<TacticPush> pushes);

        void showEmpty();

        void showLoading();

        void setRefreshing(boolean isRefreshing);
    }

    interface TacticPushCallbackBase extends Presenter {
    }
}
