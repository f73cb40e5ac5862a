/*
 * Checks that binding a Banner into a BannerView puts the Banner's first constructor argument into
 * the title view and leaves that view visible.
 */
package com.sollenex.android.stock.privatedetail.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.privatedetail.model.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerViewTest {

    @Test
    public void showsTheConfigNameAsTitle() {
        Application app = RuntimeEnvironment.getApplication();
        // The view is built from the application context, so the theme is set on the application
        // first so that the view is built under that theme.
        app.setTheme(R.style.SNB_Theme);
        BannerView view = new BannerView(app);

        view.bind("P000123", new Banner("路演回放", "https://example.com/b/1", 1, ""));

        TextView title = view.findViewById(R.id.tv_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("路演回放", title.getText().toString());
    }
}
