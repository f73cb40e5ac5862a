/*
 * One callback interface extending Presenter that carries follow and mute state, a refresh and an
 * error signal.
 */
package com.sollenex.android.community.profile;

import com.sollenex.temp.classes.Presenter;

public interface ToggleCallbacks {

    interface ToggleCallback extends Presenter {
        void setFollowed(boolean followed);
        void setMuted(boolean muted);
        void onRefresh();
        void onError();
    }

}
