package com.sollenex.android.common.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A secret word that resolves to a "modal" link opens the notice dialog with the link's data; its close button closes it. */
@RunWith(RobolectricTestRunner.class)
public class SecretResolverTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/resolveSecretWord",
            "{\"type\":\"modal\",\"url\":\"https://example.com/offer\",\"picurl\":\"https://example.com/offer.png\"}");

    @Test
    public void aModalLinkOpensTheNoticeDialog() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new SecretResolver("口令", "w1").resolve(host);
        Intent[] started = new Intent[1];
        ApiServerRule.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertTrue(server.paths.toString(), server.paths.get(0).contains("secretWord=w1"));
        assertEquals(SecretOrderDialogActivity.class.getName(), started[0].getComponent().getClassName());
        SecretOrderDialogActivity dialog = Robolectric.buildActivity(SecretOrderDialogActivity.class, started[0]).setup().get();
        dialog.findViewById(R.id.ib_close).performClick();
        assertTrue(dialog.isFinishing());
    }
}
