/*
 * Robolectric test that initialises the app through AppInitializer and opens the account bind page
 * in mode 1002. It then checks the header label, the hint of the number field, and that the
 * country code cell is hidden, comparing against string resources.
 */
package com.sollenex.xueying.trade.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.xueying.trade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opened to verify the bound e-mail (mode 1002, as the security settings pass it), the page asks for the e-mail and hides the country code. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindActivityTest {

    @Test
    public void verifyingTheEmailAsksForTheEmail() {
        // The cast only succeeds when the test application is a SnowBallApplication, and
        // AppInitializer.init runs before the page is built.
        SnowBallApplication app = (SnowBallApplication) RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        // extra_mode is the only extra: no account or number is passed in.
        Intent intent = new Intent(app, AccountBindActivity.class).putExtra("extra_mode", 1002);

        AccountBindActivity activity = Robolectric.buildActivity(AccountBindActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.account_verify_email),
                ((TextView) activity.findViewById(R.id.account_login_header_label)).getText().toString());
        assertEquals(activity.getString(R.string.account_enter_email),
                ((TextView) activity.findViewById(R.id.account_login_number)).getHint().toString());
        // The country code cell is GONE in this mode, so only the e-mail field is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.account_login_country_cell).getVisibility());
    }
}
