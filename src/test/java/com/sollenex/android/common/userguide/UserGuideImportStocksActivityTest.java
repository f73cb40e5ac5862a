/*
 * Initialises AppContext with the test application, builds the guide activity and clicks its skip
 * view. It then expects the skip preference to read true and the activity to be finishing.
 */
package com.sollenex.android.common.userguide;

import static org.junit.Assert.assertTrue;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Skipping the stock import is remembered and closes the guide page. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideImportStocksActivityTest {

    @Test
    public void skipIsRemembered() throws Exception {
        // Done before the activity is built, so the shared context is ready when setup runs.
        AppContext.init(RuntimeEnvironment.getApplication());
        UserGuideImportStocksActivity activity = Robolectric.buildActivity(UserGuideImportStocksActivity.class).setup().get();

        activity.findViewById(R.id.tv_skip).performClick();

        assertTrue(SnowballPrefs.getUserSkipImportStock(activity, false));
        assertTrue(activity.isFinishing());
    }
}
