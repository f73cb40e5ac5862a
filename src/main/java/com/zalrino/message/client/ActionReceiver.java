package com.zalrino.message.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the local broadcasts that MessengerService registers it for. A logout stops the service
 * for good (no restart); a reconnect connects the client again to the known servers. The other
 * actions (send a message, typing, read, history, sessions ...) are requests to the chat
 * connection, which takes none here.
 */
class ActionReceiver extends BroadcastReceiver {
    private final MessengerService service;

    ActionReceiver(MessengerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (MessengerService.INTENT_ACTION_LOGOUT.equals(action)) {
            service.stopService(new Intent(service, MessengerService.class).putExtra("extra_restart", false));
        } else if (MessengerService.INTENT_ACTION_RECONNECT.equals(action)) {
            service.clientHandler.post(new Runnable() {
                @Override
                public void run() {
                    MessengerService.messageClient.connect(MessengerService.serverAddresses);
                    MessengerService.messageClient.startSession();
                }
            });
        }
    }
}
