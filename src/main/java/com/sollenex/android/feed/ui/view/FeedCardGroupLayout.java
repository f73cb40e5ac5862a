/*
 * Fills the area below a feed status with optional attachments: a bonus card, one content card or
 * a tag view, a news-source line, and excellent comments, all chosen per Status in bindCard.
 * bindCard first hides the bonus card, every content card, the tag and the news line. It then
 * shows views based on the bonus flag, the card type, the feed type and the quote cards. Later
 * steps can override earlier ones; for example, the news line hides the tag. setMsgHandler passes
 * one dispatcher to the children that accept one.
 */
package com.sollenex.android.feed.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.status.ui.view.StatusCardBonus;
import com.sollenex.android.community.timeline.view.status.StatusCardCube;
import com.sollenex.android.community.timeline.view.status.StatusCardOriginalColumn;
import com.sollenex.android.status.ui.view.StatusCardPrivateFund;
import com.sollenex.android.status.ui.view.StatusCardRebalance;
import com.sollenex.android.status.ui.view.StatusCardStock;
import com.sollenex.android.base.util.ChartScaler;

public class FeedCardGroupLayout extends FrameLayout {

    @BindView(R.id.status_card_cube_id)
    StatusCardCube statusCardCube;
    @BindView(R.id.status_card_column_id)
    StatusCardOriginalColumn statusCardOriginalColumn;
    @BindView(R.id.status_card_rebalance_id)
    StatusCardRebalance statusCardRebalance;
    @BindView(R.id.status_card_id)
    StatusCardStock statusCardStock;
    @BindView(R.id.status_bonus)
    StatusCardBonus statusBonus;
    @BindView(R.id.status_card_private_equity_id)
    StatusCardPrivateFund statusCardPrivateFund;
    @BindView(R.id.newsInfo)
    TextView newsInfo;
    @BindView(R.id.card_tag)
    FeedCardTagView cardTag;
    @BindView(R.id.excellent_comment)
    FeedCardExcellentComment excellentComment;

    /**
     * Stored on each bindCard call and passed to the excellent-comment view.
     */
    private String feedType;

    private View contentView;

    public FeedCardGroupLayout(@NonNull Context context) {
        this(context, null);
    }

    public FeedCardGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedCardGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same order as the footer: inflate without a parent, add with MATCH_PARENT, then bind the
        // ids from this hierarchy.
        contentView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_card_group_v2, null);
        addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    /**
     * Passes the dispatcher to the card views and excellent comments. cardTag, newsInfo and the
     * cube and column cards (which take none) receive none.
     */
    public void setMsgHandler(MessageDispatcher handler) {
        statusCardRebalance.setMsgDispatcher(handler);
        statusCardStock.setMsgDispatcher(handler);
        statusBonus.setMsgDispatcher(handler);
        statusCardPrivateFund.setMsgDispatcher(handler);
        excellentComment.setMsgDispatcher(handler);
    }

    /**
     * router goes to the tag and private-fund views; position and the feed type go to the
     * excellent-comment view.
     */
    public void bindCard(ChartScaler router, Status status, int position, int lastCommentVisible, String type) {
        this.feedType = type;

        //reset
        statusBonus.setVisibility(View.GONE);

        statusCardCube.setVisibility(View.GONE);
        statusCardOriginalColumn.setVisibility(View.GONE);
        statusCardRebalance.setVisibility(View.GONE);
        statusCardStock.setVisibility(View.GONE);
        statusCardPrivateFund.setVisibility(GONE);

        cardTag.setVisibility(GONE);
        newsInfo.setVisibility(GONE);
        // Makes this layout visible again, even if a caller hid it earlier.
        setVisibility(View.VISIBLE);
        // The bonus card needs the bonus flag plus a non-null user and screen name, and it can
        // appear together with a content card.
        boolean hasNews = status.isBonus() && status.getUser() != null && status.getUser().getScreenName() != null;
        // A card is used only when mark is something other than 2 and card is present.
        boolean hasCard = status.getMark() != 2 && status.card != null;
        if (hasNews) {
            statusBonus.setVisibility(View.VISIBLE);
            statusBonus.bindData(status);
        }

        if (hasCard) {
            // hashtag and short_stock cards use the tag view on every feed type; other card types
            // depend on the feed-type check below.
            if ("hashtag".equals(status.card.type) || "short_stock".equals(status.card.type)) {
                cardTag.setVisibility(VISIBLE);
                cardTag.bind(router, status.card, status.getStatusId(), type);
            } else {
                //ptl、sktl、httl和cbtl页面不显示以下卡片
                if (!"ptl".equals(type) && !"sktl".equals(type) && !"httl".equals(type) && !"cbtl".equals(type)) {
                    // Card types not listed here show nothing; "stock" uses the tag view, not
                    // statusCardStock, which stays hidden.
                    switch (status.card.type) {
                        case "cube":
                            statusCardCube.setVisibility(View.VISIBLE);
                            // Casts the context to AppCompatActivity, so this layout must be
                            // created with such an activity, or a ClassCastException follows.
                            statusCardCube.bind(status.card, status.getStatusId(), (AppCompatActivity) getContext(), type);
                            break;
                        case "original":
                            statusCardOriginalColumn.setVisibility(View.VISIBLE);
                            statusCardOriginalColumn.bindCard(status.card);
                            break;
                        case "rebalancing":
                            statusCardRebalance.setVisibility(View.VISIBLE);
                            statusCardRebalance.bind(status.card);
                            break;
                        case "stock":
                            cardTag.setVisibility(VISIBLE);
                            cardTag.bind(router, status.card, status.getStatusId(), type);
                            break;
                        case "private_fund":
                            statusCardPrivateFund.setVisibility(View.VISIBLE);
                            statusCardPrivateFund.bind(router, status.card, status.getStatusId());
                            break;
                    }
                }
            }
        }
        // Needs at least one quote card and a source that differs from the literal shown; only the
        // first quote card is used.
        if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0 && !"公告".equals(status.getSource())) {
            newsInfo.setVisibility(VISIBLE);
            Uri uri = Uri.parse(status.getQuoteCards().get(0).getHost());
            // Shows only the host part of the parsed URI; Uri.getHost returns null when the string
            // has no host.
            newsInfo.setText(uri.getHost());
            // Hides the tag view even if the card branch above showed it.
            cardTag.setVisibility(GONE);
        }
        // Hidden for a null or empty list; otherwise the data is bound before the view is made
        // visible.
        if (status.getExcellentComments() == null || status.getExcellentComments().size() <= 0) {
            excellentComment.setVisibility(GONE);
        } else {
            excellentComment.bindExcellentComment(status, position, feedType);
            excellentComment.setVisibility(View.VISIBLE);
        }
    }
}
