/*
 * Turns a list of Status posts into feed cards for a stock detail feed, built on BaseQuickAdapter.
 * Each status first gets a cached PreparedShowObj holding its formatted date, body, title and
 * source label. addData, setNewData and refresh all run that preparation, and refresh then asks
 * for a full rebind. Binding runs from convert to bindItem, then to updateDivider and bindViews,
 * which show or hide each sub-view of the holder and pass it the status with the shared cardType,
 * source, page tag and click handler. After each bind an exposure event may be sent, chosen from
 * the source and the row index.
 */
package com.sollenex.android.stock.stockdetail.status;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.logging.core.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.util.CommentImageUtil;
import com.sollenex.android.base.util.DateFormatter;
import com.sollenex.android.base.util.DisplayUtil2;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.data.store.local.status.StatusStore;
import com.sollenex.android.feed.ui.view.FeedCardContent;
import com.sollenex.android.feed.ui.view.FeedCardFoot;
import com.sollenex.android.feed.ui.view.FeedCardGroupLayout;
import com.sollenex.android.feed.ui.view.FeedCardHeaderView;
import com.sollenex.android.feed.ui.view.FeedCardImages;
import com.sollenex.android.feed.ui.view.FeedCardRelay;
import com.sollenex.android.status.ui.view.StatusCardAd;
import com.sollenex.android.status.ui.view.StatusCardMore;
import com.sollenex.android.status.ui.view.StatusCardTitle;
import com.sollenex.base.ClickHandler;
import com.sollenex.temp.AppBaseActivity;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class StockDetailStatusAdapter extends BaseQuickAdapter<Status, BaseViewHolder> {
    /**
     * Card style passed to the content, relay and group views, and used to pick the body text
     * color in prepareShowObject.
     */
    private int cardType;
    private int relayType;
    /**
     * Feed source string: it chooses which exposure events trackExposure sends, and it is passed
     * to most sub-views and to formatDescription.
     */
    private String source;
    /**
     * Only tested for emptiness: highlighting runs when highlightKeyword is set and this is
     * non-empty.
     */
    private String keyword;
    private AppBaseActivity activity;
    private ClickHandler clickHandler;
    private String pageName;
    private boolean hideFirstDivider;
    private boolean highlightKeyword;
    private MsgCenter msgCenter;

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    protected void convert(BaseViewHolder baseViewHolder, Status status) {
        // The cast requires every holder this adapter binds to be a
        // StockDetailStatusItemViewHolder; any other holder type throws ClassCastException here.
        bindItem((StockDetailStatusItemViewHolder) baseViewHolder, status);
    }

    protected StockDetailStatusAdapter() {
        super(0);
    }

    /**
     * Non-static inner holder that looks up each card sub-view by id once, when the row view is
     * created, so every later bind reuses those references.
     */
    public class StockDetailStatusItemViewHolder extends BaseViewHolder {
        private MessageDispatcher msgDispatcher;
        StatusCardTitle titleView;
        FeedCardHeaderView headerView;
        FeedCardContent contentView;
        FeedCardImages imagesView;
        StatusCardAd adView;
        FeedCardRelay relayView;
        FeedCardGroupLayout groupLayout;
        FeedCardFoot footView;
        StatusCardMore moreView;
        View divider;
        View dividerFoot;

        // The dispatcher is attached only once per holder.
        void attachMsgCenter(MsgCenter msgCenter) {
            if (this.msgDispatcher == null) {
                this.msgDispatcher = msgCenter.msgDispatcher;
                // The six views below share the one dispatcher; the content, ad and more views get
                // none here.
                this.titleView.setMsgDispatcher(this.msgDispatcher);
                this.headerView.setMsgDispatcher(this.msgDispatcher);
                this.imagesView.setMsgDispatcher(this.msgDispatcher);
                this.relayView.setMsgDispatcher(this.msgDispatcher);
                this.groupLayout.setMsgHandler(this.msgDispatcher);
                this.footView.setMsgDispatcher(this.msgDispatcher);
            }
        }

        public StockDetailStatusItemViewHolder(View view) {
            super(view);
            this.titleView = (StatusCardTitle) view.findViewById(R.id.status_card_title_id);
            this.headerView = (FeedCardHeaderView) view.findViewById(R.id.status_card_header_id);
            this.contentView = (FeedCardContent) view.findViewById(R.id.status_container);
            this.imagesView = (FeedCardImages) view.findViewById(R.id.status_image_layout);
            this.adView = (StatusCardAd) view.findViewById(R.id.ad_card_container);
            this.relayView = (FeedCardRelay) view.findViewById(R.id.reStatusView);
            this.groupLayout = (FeedCardGroupLayout) view.findViewById(R.id.trade_opportunity);
            this.footView = (FeedCardFoot) view.findViewById(R.id.status_card_foot_id);
            this.moreView = (StatusCardMore) view.findViewById(R.id.status_card_more_id);
            this.divider = view.findViewById(R.id.divider);
            this.dividerFoot = view.findViewById(R.id.divider_foot);
        }
    }

    protected void bindItem(StockDetailStatusItemViewHolder statusItemViewHolder, Status status) {
        // Subtracts header rows so the index matches getData(); with one header, a holder at
        // layout position 4 maps to data index 3.
        int layoutPosition = statusItemViewHolder.getLayoutPosition() - getHeaderLayoutCount();
        // A failure in divider or view binding is logged and swallowed, so one bad status leaves a
        // partly bound row instead of a crash, and exposure tracking below still runs.
        try {
            updateDivider(layoutPosition, status, statusItemViewHolder.getView(R.id.divider));
            bindViews(layoutPosition, statusItemViewHolder, status);
        } catch (Exception e) {
            Logger.error(e);
        }
        trackExposure(layoutPosition);
    }

    /**
     * Sends at most one event per bind. htl fires at rows 0 and 3, sktl_new and sktl_hot at row 3,
     * and any other source never. The sktl_hot test is written negated: the null branch takes
     * every source but sktl_hot and every row but 3. Because this runs on every bind, a row
     * scrolled back into view fires again.
     */
    private void trackExposure(int position) {
        TrackEvent exposureEvent;
        if ("htl".equals(this.source)) {
            if (position == 0) {
                exposureEvent = new TrackEvent(1001, 3);
            } else if (position == 3) {
                exposureEvent = new TrackEvent(1001, 4);
            } else {
                exposureEvent = null;
            }
        } else if ("sktl_new".equals(this.source) && position == 3) {
            exposureEvent = new TrackEvent(1001, 5);
        } else if (!"sktl_hot".equals(this.source) || position != 3) {
            exposureEvent = null;
        } else {
            exposureEvent = new TrackEvent(1001, 6);
        }
        if (exposureEvent != null) {
            EventTracker.track(exposureEvent);
        }
    }

    public void refresh() {
        // Preparation must come before notifyDataSetChanged so rebound rows find their show
        // objects; statuses already prepared keep their cached objects.
        prepareShowObjects();
        notifyDataSetChanged();
    }

    @Override
    public void addData(@NonNull Collection<? extends Status> collection) {
        // The base class stores the items first, so getData() includes them when
        // prepareShowObjects walks the list in the same call.
        super.addData(collection);
        prepareShowObjects();
    }

    @Override
    public void setNewData(@Nullable List<Status> list) {
        super.setNewData(list);
        prepareShowObjects();
    }

    public Context getActivityContext() {
        return this.activity;
    }

    public String getSource() {
        return this.source;
    }

    public String getPageTag() {
        // Maps known page names to fixed tag strings that go to the header, relay and ad views;
        // any other page name, null included, yields null.
        if ("HomeFragment".equals(this.pageName)) {
            return "0x10";
        }
        if ("StockDetailFragment热帖".equals(this.pageName)) {
            return "0x12";
        }
        if ("StockDetailFragment新帖".equals(this.pageName)) {
            return "0x13";
        }
        return null;
    }

    private void updateDivider(int position, Status status, View divider) {
        // With hideFirstDivider set, the first row's divider hides whatever the status.
        if (position == 0 && this.hideFirstDivider) {
            divider.setVisibility(View.GONE);
        } else if (CommentImageUtil.shouldHideDivider(status)) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    public void bindViews(int position, StockDetailStatusItemViewHolder statusItemViewHolder, Status status) {
        statusItemViewHolder.attachMsgCenter(this.msgCenter);
        // pageTag may be null for unrecognised page names and is passed on unchanged.
        String pageTag = getPageTag();
        if (CommentImageUtil.shouldShowTitle(status)) {
            statusItemViewHolder.titleView.setVisibility(View.VISIBLE);
            statusItemViewHolder.titleView.bind(status);
        } else {
            statusItemViewHolder.titleView.setVisibility(View.GONE);
        }
        // Ad cards show only the header and the ad view.
        if (status.getMark() == 2) {
            // Every view is set explicitly because a recycled holder may last have shown a normal
            // card; the early return keeps the normal-card binders from running.
            statusItemViewHolder.contentView.setVisibility(View.GONE);
            statusItemViewHolder.groupLayout.setVisibility(View.GONE);
            statusItemViewHolder.imagesView.setVisibility(View.GONE);
            statusItemViewHolder.relayView.setVisibility(View.GONE);
            statusItemViewHolder.titleView.setVisibility(View.GONE);
            statusItemViewHolder.moreView.setVisibility(View.GONE);
            statusItemViewHolder.footView.setVisibility(View.GONE);
            statusItemViewHolder.headerView.setVisibility(View.VISIBLE);
            statusItemViewHolder.adView.setVisibility(View.VISIBLE);
            statusItemViewHolder.headerView.bindStatus(this.activity, status, pageTag, position, this.source);
            statusItemViewHolder.adView.bindStatus(status, pageTag);
            return;
        }
        // Views are made visible again because a recycled holder may have been hidden by the ad
        // branch; titleView is left as set by the title check above.
        statusItemViewHolder.adView.setVisibility(View.GONE);
        statusItemViewHolder.headerView.setVisibility(View.VISIBLE);
        statusItemViewHolder.contentView.setVisibility(View.VISIBLE);
        statusItemViewHolder.imagesView.setVisibility(View.VISIBLE);
        statusItemViewHolder.contentView.bindStatus(status, this.cardType);
        statusItemViewHolder.imagesView.bindStatus(status, this.source);
        statusItemViewHolder.relayView.setVisibility(View.VISIBLE);
        statusItemViewHolder.groupLayout.setVisibility(View.VISIBLE);
        statusItemViewHolder.footView.setVisibility(View.VISIBLE);
        statusItemViewHolder.moreView.setVisibility(View.VISIBLE);
        statusItemViewHolder.headerView.bindStatus(this.activity, status, pageTag, position, this.source);
        statusItemViewHolder.relayView.bind(this.activity, status, pageTag, this.cardType, this.relayType, position, this.source);
        statusItemViewHolder.groupLayout.bindCard(this.clickHandler, status, this.cardType, position, this.source);
        statusItemViewHolder.footView.bindStatus(status, this.source);
        statusItemViewHolder.moreView.bind(status);
    }

    private void prepareShowObjects() {
        // Walks the whole list but prepares only statuses with no cached show object, so repeated
        // calls never rebuild an existing one.
        for (Status status : getData()) {
            if (status.getPreparedShowObj() == null) {
                prepareShowObject(status);
            }
        }
    }

    /**
     * Builds and stores the display data for one status. The body starts from topicDesc when it is
     * non-empty, else from description. It is then reformatted for answers and for news-sourced
     * statuses and converted from HTML in the card-type color. A retweeted status is prepared
     * recursively and, unlike in prepareShowObjects, is always rebuilt.
     */
    public void prepareShowObject(Status status) {
        Status.PreparedShowObj showObj = new Status.PreparedShowObj();
        showObj.createDateLabel = getCreateDateLabel(status);
        String text = CommentImageUtil.formatDescription(
                TextUtils.isEmpty(status.getTopicDesc()) ? status.getDescription() : status.getTopicDesc(),
                status.getStatusId(), this.source);
        if (status.isAnswer()) {
            text = CommentImageUtil.formatAnswer(text, status.isRefused(), getActivityContext());
        }
        // News formatting applies only when the source equals this literal; the title wrapper is
        // added when either the topic title or the title is present.
        if ("新闻".equals(status.getSource())) {
            text = CommentImageUtil.formatNews(status.getStatusId(), text);
            if (!TextUtils.isEmpty(status.getTopicTitle()) || !TextUtils.isEmpty(status.getTitle())) {
                text = CommentImageUtil.formatNewsTitle(text, status.getSource());
            }
        }
        int textColor = DisplayUtil2.getTextColor(this.cardType);
        // Highlighting needs both the flag and a non-empty keyword; the same test gates the title
        // below.
        if (this.highlightKeyword && !TextUtils.isEmpty(this.keyword)) {
            showObj.textFromHtml = SNBHtmlUtil.fromHtml((CharSequence) SNBHtmlUtil.highlight(text), getActivityContext(), true, textColor);
        } else {
            showObj.textFromHtml = SNBHtmlUtil.fromHtml((CharSequence) text, getActivityContext(), true, textColor);
        }
        // The topic title takes precedence over the plain title.
        if (!TextUtils.isEmpty(status.getTopicTitle())) {
            if (this.highlightKeyword && !TextUtils.isEmpty(this.keyword)) {
                showObj.titleFromHtml = Html.fromHtml(SNBHtmlUtil.highlight(status.getTopicTitle()));
            } else {
                showObj.titleFromHtml = Html.fromHtml(status.getTopicTitle());
            }
        } else if (!TextUtils.isEmpty(status.getTitle())) {
            if (this.highlightKeyword && !TextUtils.isEmpty(this.keyword)) {
                showObj.titleFromHtml = Html.fromHtml(SNBHtmlUtil.highlight(status.getTitle()));
            } else {
                showObj.titleFromHtml = Html.fromHtml(status.getTitle());
            }
        }
        // A null source leaves the label unset; otherwise the formatted source fills the
        // R.string.source template.
        if (status.getSource() != null) {
            showObj.sourceLabel = String.format(getActivityContext().getString(R.string.source),
                    CommentImageUtil.formatSource(status.getSource()));
        }
        if (status.getRetweetedStatus() != null) {
            prepareShowObject(status.getRetweetedStatus());
        }
        status.setPreparedShowObj(showObj);
    }

    private String getCreateDateLabel(Status status) {
        Date createdAt = status.getCreatedAt();
        // A missing creation date yields an empty label.
        return createdAt == null ? "" : DateFormatter.format(createdAt, getActivityContext());
    }

    public void removeItem(int position) {
        try {
            // Deletes from the local StatusStore before removing the item from the list. An
            // out-of-range position throws at get, so neither is touched and the error is only
            // logged.
            StatusStore.getInstance().delete(getData().get(position).getStatusId());
            getData().remove(position);
            // Rebinds every row, not just the ones after the removed item.
            refresh();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void updateClientFollow(String cardParam, int clientFollow) {
        for (Status status : getData()) {
            // Keeps statuses whose card and card param are non-null and equal cardParam, so a null
            // cardParam matches none; every matching status is updated, not just the first.
            if (!(status.card == null || status.card.param == null || !status.card.param.equals(cardParam))) {
                status.card.clientFollow = clientFollow;
            }
        }
        // Cached show objects are kept, so the rebind only reflects the new follow state on the
        // cards.
        refresh();
    }
}
