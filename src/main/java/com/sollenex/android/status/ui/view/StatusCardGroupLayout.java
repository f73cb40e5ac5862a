/*
 * Shows the attachments of one status as a group of cards: the bonus card, plus at most one
 * content card picked by the card's type string. The container layout is inflated into this view
 * and its eight card views are bound in the constructor. Each renderCard call hides every card
 * first, then shows and fills only the cards that apply to the given status. If no card applies,
 * the whole group is hidden. setMsgHandler passes one dispatcher to the cards that accept it and
 * must run after construction. The click handler passed to renderCard reaches only the stock,
 * short_stock and private_fund cards.
 */
package com.sollenex.android.status.ui.view;

import com.sollenex.android.community.timeline.view.status.StatusCardOriginalColumn;
import com.sollenex.android.community.timeline.view.status.StatusCardCube;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.base.util.ChartScaler;

/**
 * 动态内容卡片的组合布局
 */

public class StatusCardGroupLayout extends FrameLayout {

    /**
     * ButterKnife.bind in the constructor fills each bound field from the inflated container, so
     * all eight fields are set before any public method runs.
     */
    @BindView(R.id.status_card_cube_id)
    StatusCardCube statusCardCube;

    @BindView(R.id.status_card_column_id)
    StatusCardOriginalColumn statusCardOriginalColumn;

    @BindView(R.id.status_card_rebalance_id)
    StatusCardRebalance statusCardRebalance;

    @BindView(R.id.status_card_stock_id)
    StatusCardStock statusCardStock;

    @BindView(R.id.status_card_hash_id)
    StatusCardTopic statusCardHashTag;

    @BindView(R.id.status_bonus)
    StatusCardBonus statusBonus;

    @BindView(R.id.status_card_private_equity_id)
    StatusCardPrivateFund statusCardPrivateFund;

    @BindView(R.id.status_card_short_stock_tag)
    StatusCardStockTag statusCardStockTag;

    /**
     * Inflated child that holds every card view; the bound fields are found inside it.
     */
    private View container;

    public StatusCardGroupLayout(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with no parent, so its root layout params are dropped; addView
        // then gives it explicit match-parent params.
        container = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_card_group, null);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Binding has to follow addView, because the card ids are only found once the inflated
        // container is a child of this view.
        ButterKnife.bind(this);
    }

    /**
     * Passes the same dispatcher to the six cards that take one (not the cube and column cards).
     * Call only after construction, once the fields are bound.
     */
    public void setMsgHandler(MessageDispatcher msgDispatcher) {
        statusCardRebalance.setMsgDispatcher(msgDispatcher);
        statusCardStock.setMsgDispatcher(msgDispatcher);
        statusCardHashTag.setMsgDispatcher(msgDispatcher);
        statusBonus.setMsgDispatcher(msgDispatcher);
        statusCardPrivateFund.setMsgDispatcher(msgDispatcher);
        statusCardStockTag.setMsgDispatcher(msgDispatcher);
    }

    /**
     * 设置动态卡片的内容
     */
    public void renderCard(ChartScaler clickHandler, Status status, int adPosition) {
        // Every card is reset to GONE first, so a card shown for an earlier status does not stay
        // visible when this view is rendered again.
        statusBonus.setVisibility(GONE);
        statusCardCube.setVisibility(GONE);
        statusCardOriginalColumn.setVisibility(GONE);
        statusCardRebalance.setVisibility(GONE);
        statusCardStock.setVisibility(GONE);
        statusCardHashTag.setVisibility(GONE);
        statusCardPrivateFund.setVisibility(GONE);
        statusCardStockTag.setVisibility(View.GONE);
        // The group starts out visible and is hidden again at the end only if neither the bonus
        // card nor a content card applies.
        setVisibility(VISIBLE);

        boolean bonusvisiable = false;
        boolean cardvisible = false;

        // The bonus card needs a bonus status whose user has a non-null screen name; without a
        // user or name it stays hidden.
        if (status.isBonus() && status.getUser() != null &&
                status.getUser().getScreenName() != null) {
            bonusvisiable = true;
        }


        // Statuses with mark 2 never show a content card, even when a card is attached. For any
        // other mark, a non-null card is enough.
        if ((status.getMark() != 2) && status.card != null) {
            cardvisible = true;

        }

        if (bonusvisiable) {
            statusBonus.setVisibility(VISIBLE);
            statusBonus.bindData(status);
        }

        // Exactly one switch branch runs. An unmatched type shows no card, but cardvisible is
        // still true, so the group stays visible. status.card.type must be non-null for the string
        // switch.
        if (cardvisible) {
            Log.e("StatusCardGroupLayout", "status.card.type=" + status.card.type);
            /*
            cube: 组合
            stock: 股票
            original: 专栏文章
             */
            switch (status.card.type) {
                case "cube":
                    statusCardCube.setVisibility(VISIBLE);
                    // The cube card is given the context cast to AppCompatActivity, so this view
                    // must be hosted in such an activity when a cube card is rendered.
                    statusCardCube.bind(status.card, status.getStatusId(), (AppCompatActivity) getContext(), status.getFrom());
                    break;
                case "original":
                    statusCardOriginalColumn.setVisibility(VISIBLE);
                    statusCardOriginalColumn.bindCard(status.card);
                    break;
                case "rebalancing":
                    statusCardRebalance.setVisibility(VISIBLE);
                    statusCardRebalance.bind(status.card);
                    break;
                case "stock":
                    statusCardStock.setVisibility(VISIBLE);
                    statusCardStock.bind(clickHandler, status.card);
                    break;
                case "hashtag":
                    statusCardHashTag.setVisibility(VISIBLE);
                    statusCardHashTag.bindStatus(status);
                    break;
                case "short_stock":
                    statusCardStockTag.setVisibility(View.VISIBLE);
                    statusCardStockTag.bind(clickHandler, status);
                    break;
                case "private_fund":
                    statusCardPrivateFund.setVisibility(VISIBLE);
                    statusCardPrivateFund.bind(clickHandler, status.card, status.getStatusId());
                    break;
                default:
                    break;
            }
        }

        // Example: mark 2 with no bonus leaves both flags false, so the whole group collapses to
        // GONE.
        if (!bonusvisiable && !cardvisible) {
            setVisibility(GONE);
        }

    }


}
