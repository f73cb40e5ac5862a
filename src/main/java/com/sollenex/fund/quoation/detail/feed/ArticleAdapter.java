/*
 * Renders article rows in a RecyclerView through the ItemDelegate base. createViewHolder inflates
 * the row layout into an ArticleHolder that caches its child views, and bindViewHolder hands each
 * Article to fillArticle. Article is a Gson-mapped record whose serialized names tie its fields to
 * JSON keys. fillArticle writes those fields into the cached views and, on a tap, posts the
 * article URL on the default EventBus, so whichever subscriber handles UrlEvent performs the
 * navigation.
 */
package com.sollenex.fund.quoation.detail.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.SerializedName;
import com.sollenex.fund.commonlib.adapter.ItemDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.sns.SNBHtmlUtil;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;
import com.sollenex.fund.quoation.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds Article items. bindViewHolder casts without checking, so only Article data and holders
 * from createViewHolder may reach it.
 */
public class ArticleAdapter extends ItemDelegate {

    /**
     * Passes Article.class to the base delegate as the item type this adapter is built for.
     */
    public ArticleAdapter() {
        super(Article.class);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createArticleHolder(parent);
    }

    public ArticleHolder createArticleHolder(ViewGroup parent) {
        // Inflates against the parent so the layout's root params resolve, with attachToParent
        // false because RecyclerView attaches the view itself.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_manager_article, parent, false);
        return new ArticleHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        fillArticle((ArticleHolder) holder, (Article) data);
    }

    /**
     * A null item returns early and leaves the holder showing whatever a previous bind put there.
     */
    public void fillArticle(ArticleHolder holder, Article data) {
        if (data == null) {
            return;
        }
        final Article article = data;
        // Title and description collapse to GONE when empty, while the reply count and source
        // below keep their views visible and only blank their text.
        if (!FundStringUtil.isEmpty(article.title)) {
            holder.titleView.setText(article.title);
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        if (!FundStringUtil.isEmpty(article.description)) {
            // SNBHtmlUtil converts the description into a Spanned, and it is given the application
            // context rather than the row's own context.
            holder.contentView.setText(SNBHtmlUtil.toSpanned(article.description, holder.itemView.getContext().getApplicationContext(), true));
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.GONE);
        }
        if (!FundStringUtil.isEmpty(article.replyNum)) {
            holder.replyCountView.setText(article.replyNum + "评论");
        } else {
            holder.replyCountView.setText("");
        }
        // source is a boxed Integer, so a missing JSON key stays null; only 0 gets the suffix, and
        // any other value or null gives empty text.
        if (article.source != null) {
            holder.sourceView.setText(article.source == 0 ? " · 示例" : "");
        } else {
            holder.sourceView.setText("");
        }
        holder.timeView.setText(article.pushDate);
        // A new listener is set on every bind, replacing the one from the holder's previous item;
        // it captures the final article, so a tap posts this item's URL.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UrlEvent(article.url));
            }
        });
    }

    public static class Article {

        @SerializedName("status")
        public int status;

        @SerializedName("source")
        public Integer source;

        @SerializedName("push_date_str")
        public String pushDate;

        @SerializedName("reply_num")
        public String replyNum;

        @SerializedName("article_title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("article_xq_id")
        public String articleId;

        @SerializedName("plan_name")
        public String planName;

        @SerializedName("plan_code")
        public String planCode;

        @SerializedName("article_url")
        public String url;
    }

    public static class ArticleHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public TextView sourceView;
        public TextView replyCountView;
        public View lineView;

        public ArticleHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            timeView = itemView.findViewById(R.id.tv_time);
            sourceView = itemView.findViewById(R.id.tv_source);
            replyCountView = itemView.findViewById(R.id.tv_reply_count);
            lineView = itemView.findViewById(R.id.v_line);
        }
    }
}
