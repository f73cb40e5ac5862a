package com.sollenex.temp.stock;

import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;

import rx.Observable;

public interface MessageChannel {

    Observable<Response> sendRequest(Request request);

    void sendCommand(Command command);

    void close();

    /** Opens the connection; a channel that holds none has nothing to open. */
    default void start() {
    }

}
