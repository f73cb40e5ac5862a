package com.sollenex.android.message.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.temp.stock.IMessageService;
import com.zalrino.message.io.net.MessageConnection;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;

import rx.Observable;

/**
 * The service that owns the message connection; screens bind to it (MessageBinder) and send
 * requests and commands through it, and the commands the connection receives go to its
 * CommandHandler. Requests go to the connection (com.zalrino.message.io.net, a stand-in that
 * answers as a chat server for one user); commands are dropped and none arrives.
 */
public class MessageService extends Service implements IMessageService {

    /** True between onCreate and onDestroy; AlarmReceiver starts the service when it is false. */
    public static volatile boolean isRunning = false;

    private final MessageBinder binder = new MessageBinder(this);

    private final MessageConnection connection = new MessageConnection();

    /** Handles the commands the connection receives. */
    CommandHandler commandHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        commandHandler = new CommandHandler(this, connection);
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
        return connection.send(request);
    }

    @Override
    public void sendCommand(Command command) {
        LogManager.instance.warn("the message connection takes no command, dropped: " + command.description());
    }

    @Override
    public void close() {
    }
}
