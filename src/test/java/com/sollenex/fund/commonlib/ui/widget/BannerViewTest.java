/*
 * Gives BannerView a banner with no cover image and checks that the view stays usable. The pager
 * gets no pages and the indicator is hidden.
 */
package com.sollenex.fund.commonlib.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.model.Banner;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerViewTest {

    @Test
    public void bannersWithoutACoverImageLeaveAnEmptyBannerInsteadOfACrash() {
        BannerView view = new BannerView(RuntimeEnvironment.getApplication());

        // The Banner is built with no fields set, and 2.5f is the ratio passed along with it.
        view.setData(2.5f, Collections.singletonList(new Banner()));

        // The pager's adapter has no pages, and the indicator is INVISIBLE rather than showing
        // dots.
        assertEquals(0, ((ViewPager) view.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.indicator).getVisibility());
    }
}
