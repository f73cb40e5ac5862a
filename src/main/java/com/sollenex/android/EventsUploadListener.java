/*
 * Upload callback for buffered tracking events: a successful reply empties the application's whole
 * pending list, and an error leaves it untouched for a later flush.
 */
package com.sollenex.android;

import com.android.volley.VolleyError;
import com.sollenex.android.api.ResponseListener;

final class EventsUploadListener extends ResponseListener {
	final SnowBallApplication application;

	EventsUploadListener(SnowBallApplication application) {
		this.application = application;
	}

	@Override
	public final void onResponse(Object response) {
		application.pendingEvents.clear();
	}

	@Override
	public final void onErrorResponse(VolleyError error) {

	}
}
