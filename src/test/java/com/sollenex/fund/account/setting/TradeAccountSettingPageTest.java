/*
 * Opens trade account page 4 twice against a MockWebServer. The first time every request is
 * refused, and the test checks the default online time text and that both lock switches are off.
 * The second time a bank-card answer opens the trade account but lists no cards, and the test
 * checks that the card count shows zero.
 */
package com.sollenex.fund.account.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.db.lock.LockDaoHelper;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The trade account page (4) lays out with its lock switches off and the default online time. */
@RunWith(RobolectricTestRunner.class)
public class TradeAccountSettingPageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void laysOutWithTheLocksOff() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        };
        // a user with no lock set (the lock store keeps what a test before set for its user)
        LockDaoHelper.getInstance().deleteLock(LoginManager.getInstance().getUid());
        // Opened only after the lock is deleted, so the switches reflect an empty lock store for
        // this uid.
        View root = FundPages.open(server, dispatcher, new Intent().putExtra("key_page_id", 4)).getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // Measures the window at a fixed 480 × 800 before the text and switches are checked.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The default online time text is expected even though every request gets a 404.
        assertNotNull(FundPages.findText(root, "180分钟"));
        assertFalse(((CompoundButton) root.findViewById(R.id.lock_password)).isChecked());
        assertFalse(((CompoundButton) root.findViewById(R.id.lock_fingerprint)).isChecked());
    }

    @Test
    public void anOpenTradeAccountWithoutACardListShowsNoCards() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/account/bankcards")) {
                    // The answer sets openTrade to true and carries no card list at all.
                    return new MockResponse().setBody("{\"user\":{\"openTrade\":true}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        View root = FundPages.open(server, dispatcher, new Intent().putExtra("key_page_id", 4)).getWindow().getDecorView();
        // the card count row of the account the page loads on showing
        for (int i = 0; i < 100 && FundPages.findText(root, "0\u5f20") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(FundPages.findText(root, "0\u5f20"));
    }
}
