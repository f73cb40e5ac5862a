/*
 * Stand-in for the chat server's newer connection (com.zalrino.message.io.net), whose wire format
 * is in no file of the tree, like the older ConnectionClient's: it connects to nothing, so it has
 * no session and every request fails with an IOException; no command ever arrives. Only the
 * members its callers (CommandHandler, MessageService) use.
 */
package com.zalrino.message.io.net;

import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;

import java.io.IOException;

import rx.Observable;

public class MessageConnection {

    public Observable<Response> send(Request request) {
        return Observable.error(new IOException("message connection is not open: " + request.description()));
    }

    /** No session starts without a connection. */
    public String getSessionId() {
        return null;
    }
}
