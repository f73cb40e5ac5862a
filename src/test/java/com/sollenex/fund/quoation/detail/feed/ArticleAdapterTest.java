/*
 * Creates ArticleAdapter holders on a bare FrameLayout and binds Article objects directly. In the
 * first test, an empty title hides the title view and html in the description shows as plain text.
 * The reply count gets a "评论" suffix, source 0 shows " · 示例", and a row click posts a UrlEvent
 * with the article's url on the default EventBus. The second test binds an article with a reply
 * count and a source, then one with an empty reply count and no source, and expects both texts
 * cleared.
 */
package com.sollenex.fund.quoation.detail.feed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sollenex.fund.djbasiclib.model.event.UrlEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager's article rows: texts from the article, html description as plain text, an empty
 * title hidden, and a click posting the article's url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ArticleAdapterTest {
    /**
     * Filled by onUrl for each posted UrlEvent and read after the click.
     */
    private final List<String> urls = new ArrayList<>();

    /**
     * The test registers only around the click, so the list holds only the event that click posts.
     */
    @Subscribe
    public void onUrl(UrlEvent event) {
        urls.add(event.url);
    }

    @Test
    public void bindsAnArticleAndAClickPostsItsUrl() {
        ArticleAdapter adapter = new ArticleAdapter();
        ArticleAdapter.ArticleHolder holder = (ArticleAdapter.ArticleHolder)
                adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()));
        ArticleAdapter.Article article = new ArticleAdapter.Article();
        article.title = "";
        article.description = "<b>净值</b>上涨";
        article.replyNum = "12";
        article.source = 0;
        article.pushDate = "03-01";
        article.url = "https://example.org/a/1";
        adapter.bindViewHolder(holder, article);

        assertEquals(View.GONE, holder.titleView.getVisibility());
        assertEquals("净值上涨", holder.contentView.getText().toString());
        assertEquals("12评论", holder.replyCountView.getText().toString());
        assertEquals(" · 示例", holder.sourceView.getText().toString());
        assertEquals("03-01", holder.timeView.getText().toString());

        // Unregistering in finally keeps the default bus from holding this test instance even if
        // the click throws.
        EventBus.getDefault().register(this);
        try {
            holder.itemView.performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, urls.size());
        assertEquals("https://example.org/a/1", urls.get(0));
    }

    @Test
    public void aReusedRowShowsNoReplyCountOfTheArticleBefore() {
        ArticleAdapter adapter = new ArticleAdapter();
        ArticleAdapter.ArticleHolder holder = (ArticleAdapter.ArticleHolder)
                adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()));
        ArticleAdapter.Article first = new ArticleAdapter.Article();
        first.replyNum = "12";
        first.source = 0;
        adapter.bindViewHolder(holder, first);
        // The second article sets no source and an empty reply count, so nothing from the first
        // article may survive the rebind.
        ArticleAdapter.Article second = new ArticleAdapter.Article();
        second.replyNum = "";
        adapter.bindViewHolder(holder, second);

        assertEquals("", holder.replyCountView.getText().toString());
        assertEquals("", holder.sourceView.getText().toString());
    }
}
