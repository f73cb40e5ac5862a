/*
 * Callback for the signed-in user's group request: the reply is saved through UserStore under the
 * application context, and failures go to ErrorHandler with that same context.
 */
package com.sollenex.android;

import com.android.volley.VolleyError;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.model.Group;
import com.sollenex.android.util.ErrorHandler;

final class MyGroupListener extends ResponseListener {
	final SnowBallApplication application;

	MyGroupListener(SnowBallApplication application) {
		this.application = application;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		ErrorHandler.handleError(application.getApplicationContext(), error);
	}

	@Override
	public final void onResponse(Object response) {
		// A reply of any other type throws ClassCastException here.
		Group myGroup = (Group) response;
		UserStore.getInstance(application.getApplicationContext()).saveGroup(myGroup);
	}
}
