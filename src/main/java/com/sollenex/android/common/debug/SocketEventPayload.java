/*
 * Wraps a tracked event with server and device IDs for SocketManager to emit as JSON; every field
 * is marked @Expose.
 */
package com.sollenex.android.common.debug;

import com.google.gson.annotations.Expose;
import com.sollenex.android.event.TrackEvent;

public class SocketEventPayload {
	
	@Expose
	String serverId;
	
	@Expose
	String deviceId;
	
	@Expose
	TrackEvent event;
	
	public SocketEventPayload(String serverId, String deviceId, TrackEvent event) {
		this.serverId = serverId;
		this.deviceId = deviceId;
		this.event = event;
	}
}
