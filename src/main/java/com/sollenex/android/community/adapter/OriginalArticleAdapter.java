/*
 * Fills a list of timeline articles through the convertView pattern: a row is inflated once, its
 * child views are stored in an ArticleViewHolder kept as the row's tag, and each later getView
 * call for a reused row takes that holder back and rebinds it. Binding turns the title and
 * description HTML into styled text, formats the publish time and view count, and shows or hides
 * the top tag, private icon and controversial tag for each item.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.User;

import java.util.Locale;

public class OriginalArticleAdapter extends BaseGroupAdapter<PublicTimelineStatus> {
    private Context context;
    private User user;

    /**
     * Holds one row's child views; inflateView fills every field before bind is first called.
     */
    public class ArticleViewHolder {
        TextView authorView;
        XmlCustomTextView controversialTag;
        TextView descriptionView;
        ImageView privateIcon;
        TextView titleView;
        TextView topTagView;
        TextView viewCountView;

        public void bind(PublicTimelineStatus publicTimelineStatus) {
            // When mark is 1 the top tag is shown and the title gets a prefix of spaces; any other
            // value hides the tag and sets the plain title. Both branches set visibility, so a
            // reused row never keeps the previous item's tag state.
            if (publicTimelineStatus.getMark() == 1) {
                this.topTagView.setVisibility(View.VISIBLE);
                this.titleView.setText(TextUtils.concat(new CharSequence[]{"            ", SNBHtmlUtil.toSpanned(publicTimelineStatus.getTitle(), OriginalArticleAdapter.this.getContext(), false)}));
            } else {
                this.topTagView.setVisibility(View.GONE);
                this.titleView.setText(SNBHtmlUtil.toSpanned(publicTimelineStatus.getTitle(), OriginalArticleAdapter.this.getContext(), false));
            }
            this.descriptionView.setText(SNBHtmlUtil.toSpanned(publicTimelineStatus.getDescription(), OriginalArticleAdapter.this.getContext(), false));
            // This view receives the relative publish time, not an author name, and Locale.CHINA
            // fixes the formatting whatever the device locale is.
            this.authorView.setText(String.format(Locale.CHINA, "发布于%s", new Object[]{publicTimelineStatus.getTimeBefore()}));
            CharSequence valueOf = String.valueOf(publicTimelineStatus.getViewCount());
            // Only counts strictly above 10000 are shown in units of ten thousand with one
            // decimal: 25300 gives 2.53, formatted as "2.5万", while exactly 10000 stays "10000".
            if (publicTimelineStatus.getViewCount() > 10000) {
                valueOf = String.format(Locale.CHINA, "%.1f万", new Object[]{Double.valueOf(((double) publicTimelineStatus.getViewCount()) / 10000.0d)});
            }
            this.viewCountView.setText(String.format(Locale.CHINA, "%s阅读", new Object[]{valueOf}));
            // The private icon and the controversial tag are both set either way on every bind,
            // because recycled rows would otherwise show the last item's state.
            if (publicTimelineStatus.isPrivate()) {
                this.privateIcon.setVisibility(View.VISIBLE);
            } else {
                this.privateIcon.setVisibility(View.GONE);
            }
            View view = this.controversialTag;
            int i = publicTimelineStatus.isControversial() ? View.VISIBLE : View.GONE;
            view.setVisibility(i);
        }
    }

    public OriginalArticleAdapter(Context context, User user) {
        super(context);
        this.context = context;
        this.user = user;
    }

    /**
     * A null itemView means a new row must be inflated; otherwise the holder that inflateView
     * stored as its tag is reused, which assumes every recycled row came from this adapter.
     */
    public View getView(int position, View itemView, ViewGroup viewGroup) {
        ArticleViewHolder articleViewHolder;
        if (itemView == null) {
            articleViewHolder = new ArticleViewHolder();
            itemView = inflateView(viewGroup, articleViewHolder);
        } else {
            articleViewHolder = (ArticleViewHolder) itemView.getTag();
        }
        articleViewHolder.bind((PublicTimelineStatus) getItem(position));
        return itemView;
    }

    /**
     * Inflates without attaching to the parent so the list can add the row itself, and stores the
     * holder as the tag so getView can recover it later.
     */
    private View inflateView(ViewGroup viewGroup, ArticleViewHolder articleViewHolder) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.cmy_original_article_item, viewGroup, false);
        articleViewHolder.titleView = (TextView) inflate.findViewById(R.id.original_title);
        articleViewHolder.descriptionView = (TextView) inflate.findViewById(R.id.original_description);
        articleViewHolder.authorView = (TextView) inflate.findViewById(R.id.original_author);
        articleViewHolder.viewCountView = (TextView) inflate.findViewById(R.id.original_view_count);
        articleViewHolder.topTagView = (TextView) inflate.findViewById(R.id.top_tag);
        articleViewHolder.privateIcon = (ImageView) inflate.findViewById(R.id.private_icon);
        articleViewHolder.controversialTag = (XmlCustomTextView) inflate.findViewById(R.id.controversial_tag);
        inflate.setTag(articleViewHolder);
        return inflate;
    }
}
