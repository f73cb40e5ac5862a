/*
 * Renders a portfolio rebalance card from a Card. bind builds a PortfolioBalanceData from the
 * card's data string and paints the title bar colour, name and total gain. It then fills the item
 * container with one StatusCardRebalanceItem per balance-history JSON entry and sets a footer that
 * shows the stock count. The click listener reads the model stored by the latest bind, so a tap
 * opens the activity for the cube id bound last. The constructor must add the inflated layout
 * before binding fields, so the id lookups find its children.
 */
package com.sollenex.android.status.ui.view;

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
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.community.timeline.data.PortfolioBalanceData;

/**
 * 再平衡卡片
 */
public class StatusCardRebalance extends FrameLayout {
    private View itemView;
    @BindView(R.id.title_line)
    View titleLine;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.mothgain)
    TextView mothgain;
    @BindView(R.id.bottom_text)
    TextView bottom;
    @BindView(R.id.trade_rebalance_item_container)
    LinearLayout itemContainer;

    private MessageDispatcher msgDispatcher;
    private PortfolioBalanceData rebalanceModel;

    public StatusCardRebalance(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardRebalance(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardRebalance(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with a null parent, so its root layout params are dropped;
        // addView then supplies match-parent params instead.
        itemView = LayoutInflater.from(context).inflate(R.layout.trade_rebalance_item_layout, null);
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Must follow addView: the annotated ids are looked up under this view, and before the add
        // the inflated children are not attached to it.
        ButterKnife.bind(this);
    }

    public void bind(Card status) {
        rebalanceModel = createModel(status);
        // On a null model only the click listener is cleared; the card keeps whatever an earlier bind showed.
        if (rebalanceModel == null) {
            itemView.setOnClickListener(null);
            return;
        }
        titleLine.setBackgroundColor(rebalanceModel.color);
        itemView.setOnClickListener(cubeClickListener);
        title.setText(rebalanceModel.name);
        // A gain of zero or above is drawn in red and a negative one in green; a null gain prints
        // " --%". For example, 3.5 gives " 3.5%" in red and -1.2 gives " -1.2%" in green.
        if (rebalanceModel.totalGainValue != null) {
            if (rebalanceModel.totalGainValue >= 0) {
                mothgain.setTextColor(ResourceUtil.getColor(R.color.red));
            } else {
                mothgain.setTextColor(ResourceUtil.getColor(R.color.grn));
            }
            mothgain.setText(" " + rebalanceModel.totalGainValue + "%");
        } else {
            mothgain.setText(" --%");
        }
        TextSizeUtil.applyNumberFont(getContext(), mothgain);

        // Rows from an earlier bind are removed first, so a reused card shows only the current
        // entries instead of piling rows up.
        itemContainer.removeAllViews();
        if (rebalanceModel.balanceHistories != null && rebalanceModel.balanceHistories.size() > 0) {
            for (int i = 0; i < rebalanceModel.balanceHistories.size(); i++) {
                JsonObject jsonObject = rebalanceModel.balanceHistories.get(i).getAsJsonObject();
                StatusCardRebalanceItem statusCardRebalanceItem = new StatusCardRebalanceItem(getContext());
                // The second argument sets the row's trade button visibility from the market flag,
                // and the third hides the row's bottom divider. With balanceStockCount above 2
                // every row keeps its divider; otherwise only the last row hides it. For example,
                // a count of 2 with two entries passes false for row 0 and true for row 1.
                statusCardRebalanceItem.bindItem(jsonObject, rebalanceModel.isCnMarket, rebalanceModel.balanceStockCount > 2 ? false : i == rebalanceModel.balanceHistories.size() - 1);
                itemContainer.addView(statusCardRebalanceItem);
            }
        }
        // Every "m" in the footer string is replaced by the count. The footer is shown only when
        // the count exceeds 2, which matches the divider rule above.
        bottom.setText(ResourceUtil.getString(R.string.trade_bottom).replace("m", "" + rebalanceModel.balanceStockCount));
        if (rebalanceModel.balanceStockCount <= 2) {
            bottom.setVisibility(View.GONE);
        } else {
            bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens CubeActivity with the cube id under "extra_cube_id", then records a tracking event
     * that carries the same id as "symbol".
     */
    private View.OnClickListener cubeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (rebalanceModel == null) {
                return;
            }
            Intent intent = new Intent(getContext(), CubeActivity.class);
            intent.putExtra("extra_cube_id", rebalanceModel.cubeId);
            getContext().startActivity(intent);

            TrackEvent trackEvent = new TrackEvent(1300,12);
            trackEvent.addProperty("symbol", String.valueOf(rebalanceModel.cubeId));
            EventTracker.track(trackEvent);
        }
    };

    /**
     * Returns null when the card's data string is null or empty, which bind treats as nothing to
     * show; otherwise parsing is left to the PortfolioBalanceData constructor.
     */
    public PortfolioBalanceData createModel(Card status) {
        if (TextUtils.isEmpty(status.data)) {
            return null;
        }
        return new PortfolioBalanceData(status);
    }

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
