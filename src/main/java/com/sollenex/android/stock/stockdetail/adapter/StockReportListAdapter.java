/*
 * Lists a stock's research reports in a quick adapter. Each row shows the title, rating, target
 * price, publisher and date, plus comment, repost and like counters. The rating's text colour and
 * background tint come from ratingColors, keyed by the rating text and by the rating text plus
 * "b". Every action turns the report into a minimal Status whose author is named after the quote.
 * The row click opens the detail screen, and the other buttons repost, comment or toggle the like.
 * Anonymous sessions are sent to login for reposting, posting a comment and liking. A like toggle
 * calls the HTTP client, updates the report on success and redraws the whole list.
 */
package com.sollenex.android.stock.stockdetail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.CommentRewardHelper;
import com.sollenex.android.base.util.RatingPrompt;
import com.sollenex.android.base.util.StatusRetweetHelper;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.model.StockReport;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个股详情-研报 适配器
 */

public class StockReportListAdapter extends BaseQuickAdapter<StockReport, StockReportListAdapter.ViewHolder> {

    /**
     * Used to start activities and cast to Activity for login and the rating prompt, so it must be
     * an Activity for those paths.
     */
    private Context context;
    private List<StockReport> reports;
    private StockQuote quote;

    /**
     * The empty map created here is replaced by the constructor's argument.
     */
    private Map<String, Integer> ratingColors = new HashMap<>();

    public StockReportListAdapter(Context context, StockQuote quote, Map<String, Integer> ratingColors) {
        super(R.layout.item_stock_detail_report);
        this.context = context;
        this.ratingColors = ratingColors;
        this.quote = quote;
    }

    /**
     * Keeps a reference to the list and hands the same list to the quick adapter as its data.
     */
    public void setReports(List<StockReport> reports) {
        this.reports = reports;
        setNewData(reports);
    }

    @Override
    protected void convert(ViewHolder holder, StockReport item) {
        bindReport(holder, item);
    }

    protected void bindReport(ViewHolder holder, StockReport report) {
        holder.titleView.setText(report.getTitle());

        holder.ratingView.setText(report.getRatingDesc());

        // The target price is shown only when both ends exist; equal ends show one value, e.g. min
        // 10 and max 10 give the label with 10, while 10 and 12 give the label with 10-12.
        if (report.getTargetPriceMax() == null || report.getTargetPriceMin() == null) {
            holder.targetPriceView.setVisibility(View.GONE);
        } else {
            holder.targetPriceView.setVisibility(View.VISIBLE);
            if (TextUtils.equals(report.getTargetPriceMax(), report.getTargetPriceMin())) {
                holder.targetPriceView.setText(String.format("目标价：%s", report.getTargetPriceMin()));
            } else {
                holder.targetPriceView.setText(String.format("目标价：%s-%s", report.getTargetPriceMin(), report.getTargetPriceMax()));
            }
        }

        // pubDate is read as epoch milliseconds and formatted in the device's default time zone,
        // e.g. a report from 5 March shows 2024-03-05 style text.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sf.format(new Date(report.getPubDate()));
        holder.companyView.setText(String.format("%s·%s", report.getRptComp(), date));

        Integer color = ratingColors.get(report.getRatingDesc());
        // A rating with no entry restores the view's default text color and clears the tint.
        if (color != null) {
            holder.ratingView.setTextColor(color);
        } else {
            holder.ratingView.setTextColor(holder.defaultRatingColors);
        }

        // The background tint uses a second key, e.g. rating text R looks up "Rb"; MULTIPLY tints
        // the existing drawable, and clearing the filter keeps a recycled row from keeping an old
        // tint.
        Integer backgroundColor = ratingColors.get(report.getRatingDesc() + "b");
        if (backgroundColor != null) {
            holder.ratingView.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.ratingView.getBackground().clearColorFilter();
        }

        // A zero count shows the action's word instead of "0"; other counts are formatted by
        // TextFormatter.formatAmount.
        holder.commentCountView.setText(report.getReplyCount() == 0 ? ResourceUtil.getText(R.string.comment) : TextFormatter.formatAmount(report.getReplyCount()));
        holder.retweetCountView.setText(report.getRetweetCount() == 0 ? ResourceUtil.getText(R.string.repost) : TextFormatter.formatAmount(report.getRetweetCount()));
        holder.likeCountView.setText(report.getLikeCount() == 0 ? ResourceUtil.getText(R.string.status_detail_liked) : TextFormatter.formatAmount(report.getLikeCount()));

        bindActions(holder, report);
    }

    private void bindActions(final ViewHolder holder, final StockReport report) {
        holder.itemWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Status status = toStatus(report);
                Intent intent = new Intent(context, StatusDetailActivity.class);
                intent.putExtra("extra_be_from_stock", quote.symbol);
                intent.putExtra("status", status);
                intent.putExtra("extra_source", "sktl");
                context.startActivity(intent);
                TrackEvent event = new TrackEvent(1600, 11);
                event.addProperty("symbol", quote.symbol);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                event.addProperty("type", String.valueOf(quote.type));
                // The position excludes header rows, e.g. layout position 3 with one header
                // reports 2.
                event.addProperty("pos", String.valueOf(holder.getLayoutPosition() - getHeaderLayoutCount()));
                EventFacade.report(event);
            }
        });

        holder.retweetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repostReport(report);
                logRepostEvent(report.getStatusId());
            }
        });

        holder.commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no replies yet, the comment button opens the comment composer instead of
                // the comment list; the comment event is logged either way.
                if (report.getReplyCount() == 0) {
                    shareReport(report);
                } else {
                    openComments(report);
                }
                logCommentEvent(report.getStatusId());
            }
        });

        // Index 0 is the normal like icon and index 1 the liked icon; a missing attribute gives
        // resource 0.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                new int[] { R.attr.attr_icon_toolbar_like, R.attr.attr_icon_toolbar_liked });
        if (report.isLiked()) {
            holder.likeIconView.setImageResource(typedArray.getResourceId(1, 0));
        } else {
            holder.likeIconView.setImageResource(typedArray.getResourceId(0, 0));
        }

        // The animation plays once: a successful like sets the flag, and it is cleared as soon as
        // the animation starts, so later rebinds do not replay it.
        if (report.isShowLikeAnim() && report.isLiked()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.like_click_anim);
            holder.likeIconView.startAnimation(animation);
            report.setShowLikeAnim(false);
        }
        // Recycled after both icon lookups, since the array is not read again.
        typedArray.recycle();

        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountSession.getInstance().isAnonymous()) {
                    LoginHelper.requestLogin((Activity) context);
                } else {
                    toggleLike(report);
                }
            }
        });
    }

    /**
     * Repost, comment and like events differ only in their event code, and each carries the
     * quote's symbol and type with the status id.
     */
    public void logRepostEvent(long statusId) {
        TrackEvent event = new TrackEvent(1000, 63);
        event.addProperty("symbol", quote.symbol);
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("type", String.valueOf(quote.type));
        EventFacade.report(event);
    }

    public void logCommentEvent(long statusId) {
        TrackEvent event = new TrackEvent(1000, 64);
        event.addProperty("symbol", quote.symbol);
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("type", String.valueOf(quote.type));
        EventFacade.report(event);
    }

    public void logLikeEvent(long statusId) {
        TrackEvent event = new TrackEvent(1000, 65);
        event.addProperty("symbol", quote.symbol);
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("type", String.valueOf(quote.type));
        EventFacade.report(event);
    }

    /**
     * Reposting requires a logged-in account; anonymous users are sent to login and nothing else
     * happens.
     */
    public void repostReport(final StockReport report) {
        if (AccountSession.getInstance().isAnonymous()) {
            LoginHelper.requestLogin((Activity) context);
            return;
        }

        Status status = toStatus(report);
        StatusRetweetHelper.Companion.startRetweet(status, context);
    }

    /**
     * Despite its name, this opens the comment composer for the report's status, and it requires
     * login.
     */
    public void shareReport(final StockReport report) {
        if (AccountSession.getInstance().isAnonymous()) {
            LoginHelper.requestLogin((Activity) context);
            return;
        }

        Status status = toStatus(report);
        CommentRewardHelper.openPostComment(status, context);
    }

    /**
     * Only the id, creation time, title and a user are set; the screen name combines quote name
     * and symbol, e.g. name N and symbol S give "N(S)".
     */
    private Status toStatus(final StockReport report) {
        Status status = new Status();
        status.setStatusId(report.getStatusId());
        status.setCreatedAt(new Date(report.getPubDate()));
        status.setTitle(report.getTitle());
        User user = new User();
        user.setScreenName(quote.name + "(" + quote.symbol + ")");
        status.setUser(user);

        return status;
    }

    /**
     * The report changes only after the server answers successfully; on error a toast is shown and
     * the liked state and count stay as they were.
     */
    private void toggleLike(final StockReport report) {
        if (report.isLiked()) {
            ApiManager.getInstance().getHttpClient().unlikeStatus(report.getStatusId(), new ResponseListener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    handleResponse(response);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error, true);
                }

                public void handleResponse(JsonObject response) {
                    report.setLiked(false);
                    // Unliking keeps the count from going below zero.
                    if (report.getLikeCount() > 0) {
                        report.setLikeCount(report.getLikeCount() - 1);
                    } else {
                        report.setLikeCount(0);
                    }
                    report.setShowLikeAnim(false);
                    notifyDataSetChanged();
                }
            });
        } else {
            // The like hook runs and the like event is logged when the request is sent, whatever
            // the server's answer.
            StatusUtil.onLikeAction();
            ApiManager.getInstance().getHttpClient().likeStatus(report.getStatusId(), new ResponseListener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    handleResponse(response);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error, true);
                }

                // A successful like sets the animation flag so the next bind plays the like
                // animation, then redraws every row.
                public void handleResponse(JsonObject response) {
                    report.setLiked(true);
                    report.setLikeCount(report.getLikeCount() + 1);
                    report.setShowLikeAnim(true);
                    notifyDataSetChanged();
                    RatingPrompt.maybeShowRatingPrompt((Activity) context);
                }
            });
            logLikeEvent(report.getStatusId());
        }
    }

    /**
     * Sets the comment-position flag on the detail intent; unlike the row click, it sends no stock
     * symbol or source extras.
     */
    public void openComments(StockReport status) {
        Intent intent = new Intent(context, StatusDetailActivity.class);
        intent.putExtra("status", toStatus(status));
        intent.putExtra("extra_position_to_comment", true);
        context.startActivity(intent);
    }

    public static class ViewHolder extends BaseViewHolder {

        private View itemWrapper;

        private TextView titleView;
        private TextView ratingView;
        private ColorStateList defaultRatingColors;
        private TextView targetPriceView;
        private TextView companyView;
        private TextView retweetCountView;
        private TextView commentCountView;

        private ImageView likeIconView;
        private TextView likeCountView;

        private View retweetView;
        private View commentView;
        private View likeView;

        public ViewHolder(View view) {
            super(view);

            itemWrapper = view.findViewById(R.id.itemWrapper);
            titleView = (TextView) view.findViewById(R.id.contentView);
            ratingView = (TextView) view.findViewById(R.id.eventTypeView);
            // Captured before any rating colour is applied, so rows whose rating has no colour
            // entry can return to the layout's colours.
            defaultRatingColors = ratingView.getTextColors();
            targetPriceView = (TextView) view.findViewById(R.id.eventPriceView);
            companyView = (TextView) view.findViewById(R.id.eventTradeCompanyView);
            retweetCountView = (TextView) view.findViewById(R.id.retweet_count);
            commentCountView = (TextView) view.findViewById(R.id.comment_count);
            likeIconView = (ImageView) view.findViewById(R.id.iv_like);
            likeCountView = (TextView) view.findViewById(R.id.reward_snowcoin);
            retweetView = view.findViewById(R.id.retweet_count_view);
            commentView = view.findViewById(R.id.comment_count_view);
            likeView = view.findViewById(R.id.reward_count_view);
        }

    }
}
