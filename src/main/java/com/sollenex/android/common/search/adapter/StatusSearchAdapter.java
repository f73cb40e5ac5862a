/*
 * Shows status search results. addStatuses gives each status that lacks one a PreparedShowObj: a
 * date label, HTML content with anchors stripped and the keyword colored, an optional title and a
 * source label, built the same way for any retweeted status. Binding passes the status to the
 * content and footer views, shows the bonus card when allowed, and shows the retweeted text with a
 * tap that opens its detail page.
 */
package com.sollenex.android.common.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.common.widget.StatusSearchContent;
import com.sollenex.android.common.widget.StatusSearchFooter;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.timeline.view.status.StatusCardBonus;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.util.Date;
import java.util.List;

public class StatusSearchAdapter extends BaseQuickAdapter<Status, StatusSearchAdapter.ViewHolder> {

    /**
     * On by default; each prepared object keeps the value in force when it was built.
     */
    private boolean highlight = true;
    private String keyword;
    private Context context;
    /**
     * Fixed at 1 here; TextSizeUtil converts it into the content text size.
     */
    private int fontSize = 1;
    private boolean showOriginContent = false;

    public StatusSearchAdapter(Context context) {
        super(R.layout.item_search_status);

        this.context = context;
    }

    /**
     * Stores the escaped form, which the footer, the replaceAll pattern and highlightKeyword all
     * receive.
     */
    public void setKeyword(String keyword) {
        this.keyword = TextFormatter.escapeRegex(keyword);
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }


    public void setShowOriginContent(boolean showOriginContent) {
        this.showOriginContent = showOriginContent;
    }

    /**
     * The holder is a StatusSearchAdapter.ViewHolder: the adapter's holder type, which the base
     * adapter builds for each row.
     */
    @Override
    protected void convert(ViewHolder helper, Status item) {
        bindStatus(helper, item);
    }

    protected void bindStatus(final ViewHolder holder, final Status status) {
        holder.contentView.showStatus(status);
        holder.footerView.bindStatus(status);
        holder.footerView.setHashTag(keyword);

        // The bonus card needs isBonus plus a user with a non-null screen name. The conditions
        // short-circuit, so a null user is never dereferenced.
        boolean showBonus = status.isBonus() && status.getUser() != null && status.getUser().getScreenName() != null;
        if (showBonus) {
            holder.bonusView.setVisibility(View.VISIBLE);
            // The adapter's context must be an Activity here, or the cast fails.
            holder.bonusView.bindStatus(status, (Activity) context);
        } else {
            holder.bonusView.setVisibility(View.GONE);
        }

        // Every branch resets visibility because holders are reused. The original text shows only
        // when the retweet exists and its parsed text is non-empty.
        if (status.getRetweetedStatus() != null) {
            Spanned spanned = buildOriginText(status.getRetweetedStatus());
            if (TextUtils.isEmpty(spanned)) {
                holder.originContentView.setVisibility(View.GONE);
            } else {
                holder.originContentView.setVisibility(View.VISIBLE);
                holder.originContentView.setText(spanned);
                holder.originContentView.setOnClickListener(view ->
                        onOriginClick(status, view));
            }
        } else {
            holder.originContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the detail page of the retweeted status, not of the tapped one, passing its id and a
     * fixed source tag.
     */
    private void onOriginClick(final Status status, View view) {
        // 前往转发的原文
        Intent intent = new Intent(context, StatusDetailActivity.class);
        intent.putExtra("extra_long_id", status.getRetweetedStatus().getStatusId());
        intent.putExtra("extra_source", "sstl");
        context.startActivity(intent);
    }

    /**
     * A non-empty topicDesc wins and goes through Html.fromHtml; otherwise SNBHtmlUtil parses the
     * description.
     */
    private Spanned buildOriginText(Status status) {
        Spanned retrieveSource;
        if (TextUtils.isEmpty(status.getTopicDesc())) {
            retrieveSource = SNBHtmlUtil.parseHtml(status.getDescription(), context, true);
        } else {
            retrieveSource = Html.fromHtml(status.getTopicDesc());
        }
        return retrieveSource;
    }

    /**
     * Preparing before addData means the rows created by the insertion already find their prepared
     * objects.
     */
    public void addStatuses(List<Status> data) {
        prepareShowObjects(data);
        super.addData(data);
    }

    /**
     * Statuses that already hold a prepared object are skipped, so a later keyword or highlight
     * change does not update them.
     */
    private void prepareShowObjects(List<Status> objects) {
        for (Status obj : objects) {
            if (obj.getPreparedShowObj() == null) {
                prepareShowObject(obj);
            }
        }
    }

    /**
     * 预处理状态的展示数据
     */
    public void prepareShowObject(Status target) {
        // Always builds a new object, replacing any existing one; only prepareShowObjects skips
        // statuses that are already prepared.
        Status.PreparedShowObj preparedObj = new Status.PreparedShowObj();
        // 生成创建时间的标签
        preparedObj.createDateLabel = formatCreateDate(target);
        // 处理内容
        String content = TextUtils.isEmpty(target.getTopicDesc()) ? target.getDescription() : target.getTopicDesc();
        content = StatusUtil.addStatusIdAndSource(content, target.getStatusId(), null);
        if (target.isAnswer()) {
            content = StatusUtil.getStatusStrWithRefused(content, target.isRefused(), context);
        }
        // 处理新闻内容
        if ("新闻".equals(target.getSource())) {
            content = StatusUtil.addStatusIdToUrl(target.getStatusId(), content);
            // News items are summarized only when a topic title or a title exists; with neither,
            // the id-tagged content stays as is.
            if (TextUtils.isEmpty(target.getTopicTitle()) && TextUtils.isEmpty(target.getTitle())) {
                // do nothing
            } else {
                content = StatusUtil.getSummarizeText(content, target.getSource());
            }
        }
        int contentFontSize = (int) TextSizeUtil.toContentTextSize(fontSize);
        // Example: content "x <a href=y>abc</a> z" with keyword "abc" first loses its anchor tags
        // to give "x abc z". It then becomes "x <font color=#FF7700>abc</font> z" before parsing
        // at the computed size.
        if (highlight && !TextUtils.isEmpty(keyword)) {
            content = content.replaceAll("<a\\/?[^\\>]+>", "");
            content = content.replaceAll("</a>", "");
            content = content.replaceAll(keyword, "<font color=#FF7700>" + keyword + "</font>");
            preparedObj.textFromHtml = SNBHtmlUtil.parseHtmlWithTextSize(content, context, true, contentFontSize);
        } else {
            preparedObj.textFromHtml = SNBHtmlUtil.parseHtmlWithTextSize(content, context, true, contentFontSize);
        }

        // topicTitle takes precedence over title. With highlighting on, the title passes through
        // formatTitle before HTML parsing. With neither title, titleFromHtml is not assigned.
        if (!TextUtils.isEmpty(target.getTopicTitle())) {
            if (highlight && !TextUtils.isEmpty(keyword)) {
                preparedObj.titleFromHtml = Html.fromHtml(SNBHtmlUtil.formatTitle(target.getTopicTitle()));
            } else {
                preparedObj.titleFromHtml = Html.fromHtml(target.getTopicTitle());
            }
        } else if (!TextUtils.isEmpty(target.getTitle())) {
            if (highlight && !TextUtils.isEmpty(keyword)) {
                preparedObj.titleFromHtml = Html.fromHtml(SNBHtmlUtil.formatTitle(target.getTitle()));
            } else {
                preparedObj.titleFromHtml = Html.fromHtml(target.getTitle());
            }
        }

        // 高亮关键词
        if (highlight && !TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(preparedObj.titleFromHtml)) {
            // This runs when a title exists and highlighting is on, using the stored escaped keyword.
            preparedObj.titleFromHtml = DensityUtils.highlightKeyword(preparedObj.titleFromHtml.toString(), keyword);
        }

        // 转换来源文本
        preparedObj.sourceLabel = String.format(context.getString(R.string.source),
                target.getSource());
        // 调整转发
        if (target.getRetweetedStatus() != null) {
            // Retweets are prepared recursively and unconditionally, so a retweeted status is
            // rebuilt even if it already had a prepared object.
            prepareShowObject(target.getRetweetedStatus());
        }

        // Attached last; prepareShowObjects checks for it to skip this status next time.
        target.setPreparedShowObj(preparedObj);
    }

    private String formatCreateDate(Status status) {
        Date mAtDate = status.getCreatedAt();

        // A missing creation date gives an empty label.
        if (mAtDate == null) {
            return "";
        } else {
            return DateUtil.formatDate(mAtDate, context);
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        StatusSearchContent contentView;
        TextView originContentView;
        StatusSearchFooter footerView;
        StatusCardBonus bonusView;

        public ViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.search_content);
            bonusView = itemView.findViewById(R.id.bonus);
            originContentView = itemView.findViewById(R.id.origin_content);
            footerView = itemView.findViewById(R.id.footer);
        }
    }
}
