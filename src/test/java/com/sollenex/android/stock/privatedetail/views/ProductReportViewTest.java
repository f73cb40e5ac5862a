/*
 * Checks that binding an empty report list into ProductReportView shows the empty placeholder and
 * hides the more link.
 */
package com.sollenex.android.stock.privatedetail.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductReportViewTest {

    @Test
    public void anEmptyReportListShowsOnlyThePlaceholder() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(R.style.AppTheme);
        ProductReportView view = new ProductReportView(app);

        // Only the empty-list case is bound, and both visibility checks below follow from this one
        // call.
        view.bindReports("P000123", new ArrayList<>());

        assertEquals(View.VISIBLE, view.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tv_more).getVisibility());
    }
}
