/*
 * Debug-only singleton that opens a Socket.IO connection to a host and port read from preferences.
 * It then installs itself as the EventFacade interceptor, so each tracked event is sent to that
 * server as JSON. sendEvent relies on connect having created the socket, and the three socket
 * listeners are empty.
 */
package com.sollenex.android.common.debug;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * 调试用 Socket Manager 
 */
public class SocketManager {
	
	/**
	 * Replaced on each connect, after any previous socket has been disconnected.
	 */
	private Socket socket = null;
	
	/**
	 * The instance is created when Holder is first initialized, which happens on the first
	 * getInstance call.
	 */
	private static class Holder {
		  private static final SocketManager INSTANCE = new SocketManager();
	}

	public static SocketManager getInstance() {
		return Holder.INSTANCE;
	}

	public void connect() {
		if (socket != null) {
			socket.disconnect();
		}
		// Host and port come from preferences keyed by string resources, with built-in defaults
		// when unset.
		String ip = SnowballPrefs.getInstance().getString(ResourceUtil.getString(R.string.event_debug_config_ip), "192.168.17.35");
		String port = SnowballPrefs.getInstance().getString(ResourceUtil.getString(R.string.event_debug_config_port), "3000");
		try {
			socket = IO.socket(String.format("http://%s:%s", ip, port));
			socket
				.on("connect", SocketManager::onConnectEvent)
				.on("event", SocketManager::onEventReceived)
				.on("disconnect", SocketManager::onDisconnectEvent);
			socket.connect();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Installed only after a socket exists, so while this interceptor is active, sendEvent has
		// a socket to use.
		EventFacade.setInterceptor(this::sendEvent);
	}
	
	public void disconnect() {
		if (socket != null) {
			socket.disconnect();
			EventFacade.setInterceptor(null);
		}
	}
	
	public void sendEvent(TrackEvent event) {
		// The server id is read from preferences on every event, with a default when it is unset.
		String id = SnowballPrefs.getInstance().getString(ResourceUtil.getString(R.string.event_debug_config_id), "5423");
		SocketEventPayload payload = new SocketEventPayload(id, NetworkUtil.getDeviceId(), event);
		// Events arriving while disconnected are not emitted; the call starts a reconnect instead.
		if (socket.connected()) {
			socket.emit("event", (GsonHolder.GsonProvider.getGson()).toJson(payload));
		} else {
			socket.connect();
		}
	}
	
	/**
	 * Registered as connect, event and disconnect handlers, but they do nothing.
	 */
	private static void onConnectEvent(Object... args) {

	}
	
	private static void onEventReceived(Object... args) {
		
	}
	
	private static void onDisconnectEvent(Object... args) {
		
	}

}
