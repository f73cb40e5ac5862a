package com.zalrino.message.client;

import android.os.Binder;

/**
 * What MessengerService hands a component that binds to it: the service itself.
 */
public class MessengerBinder extends Binder {
    final MessengerService service;

    public MessengerBinder(MessengerService service) {
        this.service = service;
    }
}
