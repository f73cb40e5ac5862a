package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.model.CountryCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The country code picker lists the countries of its asset, the frequent ones first, and hands the
 * picked one back to the phone screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeSelectActivityTest {

    @Test
    public void pickingACountryReturnsItsCode() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        CountryCodeSelectActivity activity = Robolectric.buildActivity(CountryCodeSelectActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.country_code_list);

        // Row 0 is the frequent section's header; row 1 its first country.
        CountryCode first = (CountryCode) list.getAdapter().getItem(1);
        assertEquals("中国", first.cnName);
        list.performItemClick(null, 2, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("中国香港", result.getStringExtra("extra_country_name"));
        assertEquals("852", result.getStringExtra("extra_country_code"));
    }
}
