/*
 * Stand-in for the chat server's newer connection (com.zalrino.message.io.net), whose wire format
 * is in no file of the tree, like the older ConnectionClient's: it connects to nothing, so it has
 * no session and answers every request with status 503 (CommandHandler reads a status other than
 * 200 as failed); no command ever arrives. Only the members CommandHandler calls.
 */
package com.zalrino.message.io.net;

import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;

import rx.Observable;

public class MessageConnection {

    public Observable<Response> send(Request request) {
        return Observable.just(new Response(503, request.getEndpoint(), null));
    }

    /** No session starts without a connection. */
    public String getSessionId() {
        return null;
    }
}
