/*
 * Stand-in for the chat server's connection layer (com.zalrino.message.client.connection), whose
 * wire format is in no file of the tree: the state callbacks MessengerService takes.
 */
package com.zalrino.message.client.connection;

public interface ConnectionListener {
    void onConnectionLost();

    void onConnectionLoading();

    void onConnectionReady();
}
