/*
 * Stand-in for the chat connection layer's session store (com.zalrino.message.session), which no
 * file of the tree holds: the stand-in connection (ConnectionClient) starts no session, so there is
 * nothing to keep. Only the members MessengerService calls.
 */
package com.zalrino.message.session;

public class SessionStore {
    public SessionStore open() {
        return this;
    }

    public void close() {
    }
}
