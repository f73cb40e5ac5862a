/*
 * Opens the add-card page with an empty argument bundle, types a card number and polls until the
 * bank line appears. The dispatcher answers the card-number lookup with a bank serial, and the
 * supported-bank list with one bank of that serial. The page can then join the two into one line
 * holding the bank name and both limits.
 */
package com.sollenex.fund.account.opentrade;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.ui.widget.InputItem;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The add-card page (/add/bank, 104) names the bank of a typed card number with its payment limits. */
@RunWith(RobolectricTestRunner.class)
public class AddBankPageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aTypedCardNumberShowsItsBankAndLimits() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The lookup's query must carry the whole typed number for this prefix to match.
                if (request.getPath().startsWith("/account/bankcard/bin?card_no=6222021234567890")) {
                    return new MockResponse().setBody("{\"cardBin\":{\"bankserial\":\"002\"}}");
                }
                if (request.getPath().startsWith("/bank/support/list")) {
                    // Serial 002 matches the lookup's bankserial; both limits are sent as "0".
                    return new MockResponse().setBody("[{\"name\":\"Harbor Bank\",\"serial\":\"002\",\"onceLimit\":\"0\",\"dayLimit\":\"0\"}]");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_page_id", 104).putExtra("key_data", new Bundle()));
        View root = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        EditText card = ((InputItem) root.findViewById(com.sollenex.fund.account.R.id.input_bank)).getContentEditText();
        card.setText("6222021234567890");
        // Limits sent as "0" are expected to read as the no-limit wording in this line, not as a
        // number.
        String limits = "Harbor Bank 单笔无限额 单日无限额";
        // Up to 60 rounds of 100 ms looper time and 50 ms real sleep while both lookups run.
        for (int i = 0; i < 60 && FundPages.findText(root, limits) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(FundPages.findText(root, limits));
    }
}
