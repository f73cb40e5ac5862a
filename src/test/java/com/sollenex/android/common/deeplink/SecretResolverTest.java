/*
 * Resolves secret words from a plain host activity against the ApiServerRule stub, whose
 * /resolveSecretWord answer is a modal link. The tests watch the stub's recorded paths and the
 * activities started on the application. The offline tests clear the active network through the
 * ConnectivityManager shadow before resolving. They then restore the saved network and send the
 * connectivity broadcast, after which the resolve request must appear.
 */
package com.sollenex.android.common.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rensara.framework.state.StateManager;
import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A secret word that resolves to a "modal" link opens the notice dialog with the link's data; its close button closes it.
 * Offline, the resolver waits for the network to come back and then resolves, each time it is offline.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretResolverTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/resolveSecretWord",
            "{\"type\":\"modal\",\"url\":\"https://example.com/offer\",\"picurl\":\"https://example.com/offer.png\"}");

    @Test
    public void aModalLinkOpensTheNoticeDialog() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is the word sent as the secretWord query parameter; "w1" is checked
        // in the paths below.
        new SecretResolver("口令", "w1").resolve(host);
        // A one-element array lets the lambda keep the intent it found, since a lambda may only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // Polls the application's shadow until an activity start shows up.
        ApiServerRule.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.contains("secretWord=w1")));
        assertEquals(SecretOrderDialogActivity.class.getName(), started[0].getComponent().getClassName());
        // Building the dialog from the same intent gives it the link's url and picture from the
        // answer.
        SecretOrderDialogActivity dialog = Robolectric.buildActivity(SecretOrderDialogActivity.class, started[0]).setup().get();
        dialog.findViewById(R.id.ib_close).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void offlineItResolvesOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after being cleared.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // StateManager follows the activities of the application it first met; this test's is a new one
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(StateManager.INSTANCE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new SecretResolver("口令", "w2").resolve(host);
        // The condition never holds, so this only lets time pass for any request the resolver
        // might send before the check that none arrived.
        ApiServerRule.await(() -> false);
        // startsWith the path, not just the word, so no resolve request of any kind reached the
        // server while offline.
        assertTrue(server.paths.toString(), server.paths.stream().noneMatch(p -> p.startsWith("/resolveSecretWord")));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network info alone is silent; the broadcast is what announces that the
        // network is back.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ApiServerRule.await(() -> server.paths.stream().anyMatch(p -> p.contains("secretWord=w2")));
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.contains("secretWord=w2")));
    }

    @Test
    public void aSecondOfflineResolveAlsoResolvesOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(StateManager.INSTANCE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each word goes through its own offline-then-back round, so "w4" shows that a later
        // offline resolve also fires.
        for (String word : new String[]{"w3", "w4"}) {
            shadowOf(cm).setActiveNetworkInfo(null);
            new SecretResolver("口令", word).resolve(host);
            shadowOf(cm).setActiveNetworkInfo(online);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Each round waits for its own word before the next begins, so the request for "w3"
            // can't be mistaken for the one for "w4".
            ApiServerRule.await(() -> server.paths.stream().anyMatch(p -> p.contains("secretWord=" + word)));
        }
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.contains("secretWord=w4")));
    }
}
