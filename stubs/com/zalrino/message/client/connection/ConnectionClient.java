/*
 * Stand-in for the chat server's connection client (com.zalrino.message.client.connection). Its
 * wire format is in no file of the tree, so it is an outside server: this client connects to
 * nothing. Asked to connect (or told the network changed) it reports the connection lost, the
 * state ConnectionListener names for "not connected"; no message ever arrives. Only the members
 * MessengerService calls.
 */
package com.zalrino.message.client.connection;

public class ConnectionClient {
    private ConnectionListener connectionListener;

    public ConnectionClient(String deviceId, long userId, String accessToken, String version, String channel) {
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void connect(String[] serverAddresses) {
        if (connectionListener != null) {
            connectionListener.onConnectionLost();
        }
    }

    /** No session starts without a connection. */
    public void startSession() {
    }

    public void onNetworkChanged(boolean lostConnectivity) {
        if (connectionListener != null) {
            connectionListener.onConnectionLost();
        }
    }

    public void stop() {
    }
}
