/*
 * Holds each kind of attachment a timeline status can carry and chooses which ones to show for one
 * status. bindStatus first hides the children, then shows the bonus block, a card tag or one typed
 * card, a news source line for quote cards, and the highlighted comment, each according to the
 * status data and its source string. The steps run in a fixed order, and a later step can hide
 * what an earlier one showed: a quote card hides the card tag. The source string is stored and
 * passed to the child views that are bound.
 */
package com.sollenex.android.community.timeline.view.status;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.business.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;
import com.sollenex.util.PrivilegeConfig;

public class StatusCardGroupLayout extends FrameLayout {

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
    StatusCardTagView cardTag;

    @BindView(R.id.excellent_comment)
    StatusCardExcellentComment excellentComment;

    private View contentView;
    private String from;

    public StatusCardGroupLayout(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentView = LayoutInflater.from(context).inflate(R.layout.timeline_status_card_group, null);
        addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bindStatus(PrivilegeConfig privilegeConfig, Status item, int textSizeLevelIndex, AppCompatActivity statusActivity) {
        from = item.getFrom();
        // Everything is hidden first because the layout may be reused for another status; each
        // later step only turns on its own view.
        statusBonus.setVisibility(View.GONE);
        statusCardCube.setVisibility(View.GONE);
        statusCardOriginalColumn.setVisibility(View.GONE);
        statusCardRebalance.setVisibility(View.GONE);
        statusCardStock.setVisibility(View.GONE);
        statusCardPrivateFund.setVisibility(View.GONE);
        cardTag.setVisibility(View.GONE);
        newsInfo.setVisibility(View.GONE);
        setVisibility(VISIBLE);

        // The bonus block needs a user with a screen name as well as the bonus flag.
        boolean needDisplayBonus = item.isBonus() && item.getUser() != null && item.getUser().getScreenName() != null;
        boolean needDisplayCard = item.getMark() != 2 && item.card != null;

        if (needDisplayBonus) {
            statusBonus.setVisibility(View.VISIBLE);
            statusBonus.bindStatus(item, statusActivity);
        }
        // This runs before the card branch, so a hashtag or private fund card can rebind the tag
        // and keep it. Example: for a hashtag card with a new card set, the card is not a stock
        // type, so bindCardTag hides the tag; the branch below then shows it, bound to the hashtag
        // card.
        bindCardTag(privilegeConfig, item);
        if (needDisplayCard) {
            if("hashtag".equals(item.card.type)||"new_private_fund".equals(item.card.type)){
                cardTag.setVisibility(View.VISIBLE);
                cardTag.bindCard(privilegeConfig, item.card, item.getStatusId(), from);
            }else if(!"ptl_recommend".equals(from)&&!"sktl".equals(from)&&!"httl".equals(from)&&!"cbtl".equals(from)){
                // Types with no case, including the stock types, show no typed card here; the
                // stock card view is only hidden in this method.
                switch (item.card.type) {
                    case "rebalancing":
                        statusCardRebalance.setVisibility(View.VISIBLE);
                        statusCardRebalance.bindCard(item.card, from);
                        break;
                    case "cube":
                        statusCardCube.setVisibility(View.VISIBLE);
                        statusCardCube.bind(item.card, item.getStatusId(), statusActivity, from);
                        break;
                    case "original":
                        statusCardOriginalColumn.setVisibility(View.VISIBLE);
                        statusCardOriginalColumn.bindCard(item.card);
                        break;
                    case "private_fund":
                        statusCardPrivateFund.setVisibility(View.VISIBLE);
                        statusCardPrivateFund.bindCard(privilegeConfig, item.card, item.getStatusId());
                        break;
                }
            }
        }
        // Only the first quote card is used, and the line shows just the host part of its URL.
        // This step runs after the tag steps, so the tag is hidden here even if it was shown
        // above.
        if (item.getQuoteCards() != null && item.getQuoteCards().size() > 0 && !"公告".equals(item.getSource())) {
            newsInfo.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(((QuoteCards) item.getQuoteCards().get(0)).getHost());
            String news = uri.getHost();
            newsInfo.setText(news);
            cardTag.setVisibility(GONE);
        }
        // The comment view is bound only when the list is non-empty, which is the precondition of
        // bindExcellentComment.
        if (item.getExcellentComments() != null && item.getExcellentComments().size() > 0) {
            excellentComment.bindExcellentComment(item, textSizeLevelIndex, from);
            excellentComment.setVisibility(VISIBLE);
        } else {
            excellentComment.setVisibility(GONE);
        }
    }

    private void bindCardTag(PrivilegeConfig privilegeConfig, Status item) {
        // A stock or short stock card counts only when a new card is also present.
        boolean isStockCard = item.card != null
                && ("short_stock".equals(item.card.type) || "stock".equals(item.card.type))
                && item.newCard != null;
        // Example: a null card with a new card set makes isNewCard true, so the new-card tag is
        // shown; a null card and a null new card hide the tag.
        boolean isNewCard = item.card == null && item.newCard != null;
        boolean shouldBindNewCard = isStockCard || isNewCard;
        if (shouldBindNewCard) {
            bindNewCardTag(privilegeConfig, item);
        } else {
            cardTag.setVisibility(GONE);
        }
    }

    private void bindNewCardTag(PrivilegeConfig privilegeConfig, Status item) {
        cardTag.setVisibility(VISIBLE);
        cardTag.bindNewCard(privilegeConfig, item.newCard, item.getStatusId(), from);
    }
}
