/*
 * Groups an empty interface extending Presenter with a one-method callback for signalling that an
 * action is done.
 */
package com.sollenex.android.community.profile;

import com.sollenex.temp.classes.Presenter;

public class ActionCallbacks {

    public interface ActionBaseCallback extends Presenter {

    }

    public interface ActionCallback {
        void onDone();
    }

}
