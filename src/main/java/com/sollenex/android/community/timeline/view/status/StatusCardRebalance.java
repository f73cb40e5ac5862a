/*
 * A timeline card that shows one portfolio's rebalancing. bindCard turns a Card into
 * PortfolioBalanceData and fills the title, a coloured gain figure, one StatusCardRebalanceItem
 * row per history entry, and a bottom note. Tapping the card opens CubeActivity for the portfolio
 * and reports two tracking events. cardData and sourceType are written by bindCard and read later
 * by the click listener, so the listener acts on whatever was bound last.
 */
package com.sollenex.android.community.timeline.view.status;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.community.timeline.data.PortfolioBalanceData;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.util.PrivilegeConfig;

public class StatusCardRebalance extends FrameLayout {

    @BindView(R.id.title_line)
    View titleLine;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.mothgain)
    TextView mothgain;
    @BindView(R.id.trade_rebalance_item_container)
    LinearLayout itemContainer;
    @BindView(R.id.bottom_text)
    TextView bottom;

    /**
     * Replaced on every bindCard and null when the card carries no data, which turns the click
     * listener into a no-op.
     */
    private PortfolioBalanceData cardData;

    /**
     * 查看组合详情跳点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cardData == null) {
                return;
            }
            Intent intent = new Intent(getContext(), CubeActivity.class);
            intent.putExtra("extra_cube_id", cardData.cubeId);
            getContext().startActivity(intent);

            //组合事件埋点
            TrackEvent event = new TrackEvent(1300, 12);
            event.addProperty("symbol",String.valueOf(cardData.cubeId));
            EventFacade.report(event);

            // The second event's name comes from mapTypeCode(sourceType), so it depends on the
            // source type that was passed with the last bindCard.
            TrackEvent eventT = new TrackEvent(1401, 0);
            eventT.addProperty("symbol",String.valueOf(cardData.cubeId));
            eventT.addProperty("name",mapTypeCode(sourceType));
            EventFacade.report(eventT);
        }
    };

    private String sourceType;

    private View contentView;

    public StatusCardRebalance(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardRebalance(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardRebalance(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated without a parent, so the MATCH_PARENT params given to addView
        // decide its size instead of the XML root's own params.
        contentView = LayoutInflater.from(context).inflate(R.layout.trade_rebalance_item_layout, null);
        this.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Binding has to follow addView, because ButterKnife.bind(this) searches this view's own
        // hierarchy for the annotated ids.
        ButterKnife.bind(this);
    }

    public void bindCard(Card card, String sourceType) {
        cardData = parseCard(card);
        this.sourceType = sourceType;

        // On empty data, the views keep whatever an earlier bind put in them; only cardData and
        // the listener's behaviour change.
        if (cardData == null) {
            return;
        }

        titleLine.setBackgroundColor(cardData.color);
        contentView.setOnClickListener(clickListener);

        title.setText(cardData.name);
        if (cardData.totalGainValue != null) {

            // Zero counts as a gain. For example, -3.5 takes the "less" colour and is shown as "
            // -3.5%", while a null value skips colouring and shows " --%".
            if (cardData.totalGainValue >= 0) {
                mothgain.setTextColor(PrivilegeConfig.getInstance().getGreaterCode());
            } else {
                mothgain.setTextColor(PrivilegeConfig.getInstance().getLessCode());
            }

            mothgain.setText(" " + cardData.totalGainValue + "%");
        } else {
            mothgain.setText(" --%");
        }
        TextSizeUtil.applyNumberFont(getContext(), mothgain);

        // Rows are cleared first so that rebinding a reused card does not pile new rows onto old
        // ones.
        itemContainer.removeAllViews();
        if (cardData.balanceHistories != null && cardData.balanceHistories.size() > 0) {
            JsonObject jsonObject;
            StatusCardRebalanceItem item;
            for (int i = 0; i < cardData.balanceHistories.size(); i++) {
                jsonObject = cardData.balanceHistories.get(i).getAsJsonObject();

                item = new StatusCardRebalanceItem(getContext());
                // isCnMarket goes into the item's showBuy flag. The third argument is true only
                // for the last row when balanceStockCount is at most 2; with a count of 2 and two
                // histories, row index 1 gets true and hides its bottom divider.
                item.bindItem(jsonObject,
                        cardData.isCnMarket,
                        cardData.balanceStockCount <= 2 && i == cardData.balanceHistories.size() - 1);
                itemContainer.addView(item);
            }
        }

        //底部提示
        String bottomText = ResourceUtil.getString(R.string.trade_bottom).replace("m", cardData.balanceStockCount + "");
        bottom.setText(bottomText);
        // The note is shown only when more than two stocks were rebalanced, which matches the rule
        // that hides the last row's divider.
        if (cardData.balanceStockCount <= 2) {
            bottom.setVisibility(GONE);
        } else {
            bottom.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns null only for null or empty data text; card itself must not be null because its data
     * field is read directly.
     */
    public PortfolioBalanceData parseCard(Card card) {
        String data = card.data;
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        return new PortfolioBalanceData(card);
    }

    /**
     * Maps four known codes to fixed strings and anything else to an empty string. typeCode must
     * not be null, since a switch on a null String throws NullPointerException.
     */
    private String mapTypeCode(String typeCode) {
        switch (typeCode) {
            case "htl":
                return String.valueOf("010401");
            case "ptl":
                return String.valueOf("010402");
            case "sktl":
                return String.valueOf("010403");
            case "utl":
                return String.valueOf("010404");
        }
        return "";
    }
}
