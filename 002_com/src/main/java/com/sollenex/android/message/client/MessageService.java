package com.sollenex.android.message.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.temp.stock.IMessageService;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;

import java.io.IOException;

import rx.Observable;

/**
 * The service that owns the message connection; screens bind to it (MessageBinder) and send
 * requests and commands through it. The connection itself (com.zalrino.message.io.net) is not
 * part of this tree: until one is open, requests fail with an IOException and commands are
 * dropped.
 */
public class MessageService extends Service implements IMessageService {

    /** True between onCreate and onDestroy; AlarmReceiver starts the service when it is false. */
    public static volatile boolean isRunning = false;

    private final MessageBinder binder = new MessageBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        close();
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public Observable<Response> sendRequest(Request request) {
        return Observable.error(new IOException("message connection is not open: " + request.description()));
    }

    @Override
    public void sendCommand(Command command) {
        LogManager.instance.warn("message connection is not open, command dropped: " + command.description());
    }

    @Override
    public void close() {
    }
}
