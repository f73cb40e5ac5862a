/*
 * Observer whose update posts the activity's mUpdatePhoto runnable to the activity's handler.
 * Whatever thread sends the notification, the photo refresh runs on the handler's thread.
 */
package com.sollenex.android.view;

import java.util.Observable;
import java.util.Observer;

class UpdateUserInfoActivity$RemoteResourceManagerObserver implements Observer {
    final UpdateUserInfoActivity activity;

    UpdateUserInfoActivity$RemoteResourceManagerObserver(UpdateUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void update(Observable observable, Object data) {
        this.activity.handler.post(this.activity.mUpdatePhoto);
    }
}
