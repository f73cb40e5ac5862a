/*
 * Binds FAQ lists into FAQSView and checks two outcomes: a two-item list gives the list's adapter
 * two items, and an empty list hides the whole view.
 */
package com.sollenex.android.stock.privatedetail.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.stock.privatedetail.model.Faqs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FAQSViewTest {

    @Test
    public void listsTheQuestionsAndHidesWhenThereAreNone() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(R.style.AppTheme);
        FAQSView view = new FAQSView(app);
        ArrayList<Faqs> faqs = new ArrayList<>();
        faqs.add(new Faqs("按季度披露", "净值多久公布一次？", ""));
        faqs.add(new Faqs("100万元", "起投金额是多少？", ""));

        view.bind("P000123", faqs);
        RecyclerView list = view.findViewById(R.id.rv_content);
        // The count is read from the adapter, not from laid-out rows, so no measure or layout pass
        // is needed.
        assertEquals(2, list.getAdapter().getItemCount());

        // A fresh view is used for the empty case so that the earlier bind cannot affect the
        // visibility checked here.
        FAQSView empty = new FAQSView(app);
        empty.bind("P000123", new ArrayList<>());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
