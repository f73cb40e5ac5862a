/*
 * Opens GuoJinKaiHuWebViewActivity with a URL extra and then hands it a cancelled activity result
 * with request code 1 and no data, at a point where no file chooser has been opened. The only
 * outcome checked is that the activity is not finishing afterwards.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account-opening page takes an activity result that no file chooser is waiting for. */
@RunWith(RobolectricTestRunner.class)
public class GuoJinKaiHuWebViewActivityTest {

    @Test
    public void aResultWithNoPendingChooserIsIgnored() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuoJinKaiHuWebViewActivity.class)
                .putExtra("extra_url_path", "https://open.example/");
        GuoJinKaiHuWebViewActivity activity = Robolectric.buildActivity(GuoJinKaiHuWebViewActivity.class, intent).setup().get();

        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);

        assertFalse(activity.isFinishing());
    }
}
