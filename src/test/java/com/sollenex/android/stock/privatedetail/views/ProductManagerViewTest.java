/*
 * Binds one Article into ProductManagerView and reads it back through the list's adapter, which
 * confirms that the bound article reaches the list.
 */
package com.sollenex.android.stock.privatedetail.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.stock.privatedetail.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductManagerViewTest {

    @Test
    public void listsTheManagersArticles() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(R.style.AppTheme);
        ProductManagerView view = new ProductManagerView(app);
        ArrayList<Article> articles = new ArrayList<>();
        articles.add(new Article("", 12, "03-02", 30, "https://example.com/a/1", "基金经理", "二季度策略"));

        view.bindArticles("P000123", articles);

        RecyclerView list = view.findViewById(R.id.rv_content);
        // The adapter is cast to the view's own RecyclerAdapter type to reach getItem; the
        // assertion shows that the last Article constructor argument is what getTitle returns.
        assertEquals("二季度策略", ((Article) ((ProductManagerView.RecyclerAdapter) list.getAdapter()).getItem(0)).getTitle());
    }
}
