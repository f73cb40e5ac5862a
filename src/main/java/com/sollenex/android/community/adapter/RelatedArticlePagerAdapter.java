/*
 * Pages through the related articles in a status's recommend card, one inflated card per article,
 * each showing title or description, author and comment count. The article list and page count are
 * fixed when the adapter is built. Inflated pages are cached by position and never taken out of
 * the pager's container, so each position is inflated and bound once. Tapping a page opens the
 * article's status detail when it has a target.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.sollenex.android.R;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.RecommendCard;
import com.sollenex.android.community.model.Status;

import java.util.Locale;

/**
 * 相关文章分页适配器
 */
public class RelatedArticlePagerAdapter extends PagerAdapter {

    private Context context;
    private Status status;
    private RecommendCard<Status> card;
    /**
     * Taken once from the card's element count; later changes to the card do not change it.
     */
    private int count;
    private final SparseArray<View> pages = new SparseArray<>();

    public RelatedArticlePagerAdapter(Context context, Status status) {
        this.context = context;
        this.status = status;
        // The status must carry a recommend card with an element list, both read here.
        card = status.getRecommendStatusCard();
        count = card.getElements().size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // destroyItem removes nothing, so a page once added stays in the container. When a child
        // was already added for this position, it is returned as is instead of being inflated again.
        if (pages.get(position) == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cmy_status_related_article_item, container, false);
            // The first page loses its left padding, and also its right one when it is the only
            // page; the last page loses its right padding. With 3 pages, page 0 keeps only right
            // padding, page 1 keeps both, and page 2 keeps only left.
            if (position == 0) {
                if (count == 1) {
                    view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
                } else {
                    view.setPadding(0, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                }
            } else if (position == count - 1) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 0, view.getPaddingBottom());
            }
            bindArticleView(view, card.getElements().get(position), position);
            container.addView(view);
            pages.put(position, view);
        } else {
            view = pages.get(position);
        }
        return view;
    }

    private void bindArticleView(View view, final Status article, final int position) {
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView authorView = (TextView) view.findViewById(R.id.tv_author);
        TextView commentCountView = (TextView) view.findViewById(R.id.tv_comment_count);
        // An empty or null title falls back to the description.
        if (!TextUtils.isEmpty(article.getTitle())) {
            titleView.setText(article.getTitle());
        } else {
            titleView.setText(article.getDescription());
        }
        if (article.getUser() != null) {
            authorView.setText(article.getUser().getScreenName());
        }
        // A zero count hides the label; since each page is bound once, it stays hidden.
        if (article.getCommentsCount() > 0) {
            commentCountView.setText(String.format(Locale.CHINA, "%d评", article.getCommentsCount()));
        } else {
            commentCountView.setVisibility(View.GONE);
        }
        view.setOnClickListener((View v) -> openStatus(article, v));
    }

    private void openStatus(Status article, View view) {
        // Articles with an empty target ignore taps; otherwise the detail screen gets the status
        // id and the fixed source "st_rec".
        if (!TextUtils.isEmpty(article.getTarget())) {
            Intent intent = new Intent(context, StatusDetailActivity.class);
            intent.putExtra("extra_long_id", article.getStatusId());
            intent.putExtra("extra_source", "st_rec");
            context.startActivity(intent);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
