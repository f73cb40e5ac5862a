/*
 * Feeds MiPushReceiver two register command results and checks where the token and the error go,
 * through a channel registered with PushManager. A result code of 0 with one argument stores that
 * argument as the Mi token and passes it to onToken. A non-zero code leaves the stored token as it
 * is and reports code and reason through onError. Both results reach the channel's
 * onCommandResult.
 */
package com.sollenex.gear.push.xiaomi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sollenex.gear.push.PushConfig;
import com.sollenex.gear.push.PushManager;
import com.sollenex.gear.push.common.PushStorage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiPushReceiverTest {

    @Test
    public void aRegisterResultStoresTheTokenOrReportsTheError() {
        Channel channel = new Channel();
        PushManager.start(new PushConfig().addHandler(channel));
        Context context = RuntimeEnvironment.getApplication();
        MiPushReceiver receiver = new MiPushReceiver();

        receiver.onCommandResult(context, register(0, Collections.singletonList("token-1"), null));
        assertEquals("token-1", PushStorage.getMiToken());
        assertEquals(Collections.singletonList("token-1"), channel.tokens);

        // Code 70000001 with empty arguments and reason network: token-1 stays stored and the
        // error text is 70000001 network.
        receiver.onCommandResult(context, register(70000001, new ArrayList<>(), "network"));
        assertEquals("token-1", PushStorage.getMiToken());
        assertEquals(Collections.singletonList("70000001 network"), channel.errors);
        // Two results give two onCommandResult calls, success and failure alike.
        assertEquals(2, channel.commands);
    }

    /**
     * Builds a register command result; on success the test's token is carried in the command
     * arguments.
     */
    private static MiPushCommandMessage register(long code, List<String> args, String reason) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand("register");
        message.setResultCode(code);
        message.setCommandArguments(args);
        message.setReason(reason);
        return message;
    }

    /**
     * Channel that counts command results and records tokens and errors; its other callbacks do
     * nothing.
     */
    private static class Channel extends AbstractMiPushChannel {
        final List<String> tokens = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        int commands;

        @Override public void onToken(String token) { tokens.add(token); }
        @Override public void onError(long code, String error) { errors.add(code + " " + error); }
        @Override public void onRegisterResult(Context context, MiPushCommandMessage commandMessage) { }
        @Override public void onMessageArrived(Context context, MiPushMessage message) { }
        @Override public void onMessageClicked(Context context, MiPushMessage message) { }
        @Override public void onPassThroughMessage(Context context, MiPushMessage message) { }
        @Override public void onCommandResult(Context context, MiPushCommandMessage commandMessage) { commands++; }
    }
}
