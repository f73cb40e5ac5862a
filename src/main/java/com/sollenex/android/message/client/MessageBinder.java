package com.sollenex.android.message.client;

import com.sollenex.gear.common.PayloadBinder;

/**
 * Binder of MessageService: callers take the service either as the payload or through getService.
 */
public class MessageBinder extends PayloadBinder<MessageService> {

    public MessageBinder(MessageService service) {
        super(service);
    }

    public MessageService getService() {
        return getPayload();
    }
}
