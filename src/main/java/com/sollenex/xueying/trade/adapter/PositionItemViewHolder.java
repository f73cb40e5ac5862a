/*
 * Renders one position row of the position list and routes its taps to a PositionActionListener.
 * create reuses the holder stored as the tag of a recycled view or inflates a themed row, and bind
 * fills in the name, quantity, prices, market value, profit, ratio, tags and an optional flash
 * highlight. The holder keeps no selection state of its own: on each bind it compares the row's
 * symbol with listener.getSelectedCode(), and shows the action panel only for the matching row
 * while selection mode is on. A row tap in selection mode toggles the selected code; outside that
 * mode it opens the detail view.
 */
package com.sollenex.xueying.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.gear.util.NumberParser;
import com.sollenex.android.event.EventFacade;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.TradeNavigator;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.model.TradePosition;
import com.sollenex.xueying.trade.util.TradeViewUtil;

public class PositionItemViewHolder {

    private final Context context;
    private final PrivilegeConfig colorProvider;
    private final TradeAccount account;

    public View rootView;
    private View itemContainer;
    private TextView column1Row1; // 股票名称
    private TextView column1Row2; // 股票代码
    private TextView column2Row1; // 数量
    private TextView column2Row2; // 市值
    private TextView column3Row1; // 现价
    private TextView column3Row2; // 成本
    private TextView column4Row1; // 盈亏
    private TextView column4Row2; // 盈亏比例
    private TextView positionRatio;
    private ImageView statusTag;
    private View futuresTag;
    private View gainWrapper;

    private View animBackground;
    private View actionShare;
    private View actionLayout;
    public View moreActionContainer;
    private View scrollView;

    /**
     * Inflates the row through a ContextThemeWrapper built on the current theme, so theme
     * attributes in the layout resolve against it, while the holder keeps the plain context. A
     * recycled holder keeps the context, colour provider and account it was created with, so these
     * arguments only take effect for newly inflated views.
     */
    public static PositionItemViewHolder create(Context context, PrivilegeConfig colorProvider, TradeAccount account, View convertView, ViewGroup parent, int layout) {
        View view;
        PositionItemViewHolder holder;

        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof PositionItemViewHolder) {
            holder = (PositionItemViewHolder) convertView.getTag();
            view = convertView;
        } else {
            ContextThemeWrapper themeContext = new ContextThemeWrapper(context, ThemeManager.getInstance().getCurrentThemeRes());
            view = LayoutInflater.from(themeContext).inflate(layout, parent, false);
            holder = new PositionItemViewHolder(context, colorProvider, account);
            holder.bindViews(view);
            view.setTag(holder);
        }
        holder.rootView = view;
        return holder;
    }

    PositionItemViewHolder(Context context, PrivilegeConfig colorProvider, TradeAccount account) {
        this.context = context;
        this.colorProvider = colorProvider;
        this.account = account;
    }

    void bindViews(View view) {
        scrollView = view.findViewById(R.id.scroll_view);
        animBackground = view.findViewById(R.id.trade_position_anim_background);
        itemContainer = view.findViewById(R.id.trade_position_list_item_container);

        column1Row1 = (TextView) view.findViewById(R.id.column_1_row_1);
        column1Row2 = (TextView) view.findViewById(R.id.column_1_row_2);

        column2Row1 = (TextView) view.findViewById(R.id.column_2_row_1);
        column2Row2 = (TextView) view.findViewById(R.id.column_2_row_2);

        column3Row1 = (TextView) view.findViewById(R.id.column_3_row_1);
        column3Row2 = (TextView) view.findViewById(R.id.column_3_row_2);

        column4Row1 = (TextView) view.findViewById(R.id.column_4_row_1);
        column4Row2 = (TextView) view.findViewById(R.id.column_4_row_2);

        positionRatio = (TextView) view.findViewById(R.id.position_list_position_ratio);

        statusTag = (ImageView) view.findViewById(R.id.status_tag);
        futuresTag = view.findViewById(R.id.futures_tag);
        gainWrapper = view.findViewById(R.id.trade_position_list_gain_wrapper);

        actionShare = view.findViewById(R.id.position_list_action_share);
        actionLayout = view.findViewById(R.id.position_list_action_layout);

        moreActionContainer = view.findViewById(R.id.trade_position_more_action_container);
    }

    /**
     * highlight is a background resource id; 0 means no flash.
     */
    void bind(final TradePosition position, boolean hideMoneyEnabled, int highlight,
            final PositionActionListener listener) {

        scrollView.setTag(position.getTag());

        column1Row2.setText(StockUtils.formatSecurityTitle(position.getSecurityName(), position.getSymbol(), position.getType()));
        column2Row2.setText(NumberFormatUtils.formatDouble(position.getMarketValue()));

        column1Row1.setText(StockUtils.formatSecurityName(position.getSecurityName(), position.getType()));
        // Whole quantities drop the decimal part, so 100.0 shows as "100", while 2.5 stays "2.5"
        // before formatIntegerString runs.
        String quantity = position.getQuantity() % 1 == 0 ? String.valueOf((long) position.getQuantity()) : String.valueOf(position.getQuantity());
        quantity = NumberFormatUtils.formatIntegerString(quantity);
        // these security types show the quantity in lots
        if (position.getType() == 7
                || position.getType() == 50) {
            quantity = quantity + ResourceUtil.getString(R.string.stock_option_lots);
        }
        column2Row1.setText(quantity);

        column3Row1.setText(position.getMarketPriceStr());
        column3Row2.setText(position.getCostPriceStr());

        // The security icon is hidden when no icon exists for the position's exchange, symbol and
        // security type.
        Drawable icon = TradeViewUtil.getSymbolIcon(position.getExchange(), position.getSymbol(), position.getSecurityType(), context);
        if (icon == null) {
            statusTag.setVisibility(View.GONE);
        } else {
            statusTag.setVisibility(View.VISIBLE);
            statusTag.setImageDrawable(icon);
        }

        // The futures tag appears only for futures positions that carry a maturity-date alert.
        if (TradeViewUtil.isFutures(position.getSecurityType()) && position.getMaturityDateAlert()) {
            futuresTag.setVisibility(View.VISIBLE);
        } else {
            futuresTag.setVisibility(View.GONE);
        }
        // Opens the share screen for this position with the holder's account and reports event 15.
        actionShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TradeNavigator.openShare(position, context, account);
                EventFacade.reportPosition(22000, 15);
            }
        });


        bindProfit(position);

        // The ratio is stored as a fraction, so 0.1234 becomes 12.34 before formatAmount and gets
        // "%" appended.
        String ratio = NumberFormatUtils.formatAmount(position.getPositionRatio() * 100d);
        positionRatio.setText(ratio + "%");

        // setHighlight runs on every bind, so any animation still running on a recycled view is
        // cleared before this row is drawn.
        setHighlight(animBackground, highlight);

        // The symbol must be non-null here. A null selected code matches no row, so every row
        // hides its action panel.
        if (position.getSymbol().equals(listener.getSelectedCode())) {
            bindMoreActions(position, listener);
        } else {
            moreActionContainer.setVisibility(View.GONE);
        }

        // In selection mode a tap on the selected row clears the selection and a tap on any other
        // row selects it; the listener is responsible for redrawing the rows.
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.isSelectionMode()) {
                    if (TextUtils.equals(position.getSymbol(), listener.getSelectedCode())) {
                        listener.setSelectedCode(null);
                    } else {
                        listener.setSelectedCode(position.getSymbol());
                    }
                } else {
                    listener.showDetail(position);
                }
            }
        });
    }


    /**
     * The profit rate is scaled to a percentage, so 0.0523 becomes 5.23 and is shown as "+"
     * followed by its formatAmount text and "%". The "+" appears only when the rate is above zero.
     * The profit text is the raw double turned into a string, formatted with formatNumberString,
     * and both lines get the colour that the colour provider picks for the profit value.
     */
    private void bindProfit(final TradePosition holding) {

        double rate = holding.getUnrealizedPnlRate() * 100;
        String incomeStr = holding.getUnrealizedPnl() + "";

        gainWrapper.setClickable(false);

        // Starts from the colour for zero, which is the one used for "--".
        int incomeColor = colorProvider.resolveCode(0);

        if (TextUtils.isEmpty(incomeStr)) {
            incomeStr = "--";
            column4Row2.setText(incomeStr);

        } else {
            incomeColor = colorProvider.resolveCode(NumberParser.parseDouble(incomeStr));

            StringBuilder builder = new StringBuilder();
            if (rate > 0) {
                builder.append("+");
            }
            builder.append(NumberFormatUtils.formatAmount(rate)).append("%");
            column4Row2.setText(builder.toString());
        }

        column4Row1.setText(NumberFormatUtils.formatNumberString(incomeStr));
        column4Row1.setTextColor(incomeColor);
        column4Row2.setTextColor(incomeColor);

    }

    /**
     * Shows the action panel only in selection mode and rebinds every button, because the holder
     * can be reused for another position. Quote and warrant are hidden for PT accounts and
     * otherwise depend on the security type. The StockQuote is built only to carry that type into
     * the StockUtils checks.
     */
    private void bindMoreActions(final TradePosition holding, final PositionActionListener listener) {
        final boolean tradeAction = listener.isSelectionMode();

        if (!tradeAction) {
            moreActionContainer.setVisibility(View.GONE);
            return;
        }

        moreActionContainer.setVisibility(View.VISIBLE);

        StockQuote quote = new StockQuote();
        quote.setType(holding.getType());

        moreActionContainer.findViewById(R.id.trade_position_quote).setVisibility(!account.isPtAccount() && StockUtils.isQuotable(quote.getType()) ? View.VISIBLE : View.GONE);
        moreActionContainer.findViewById(R.id.trade_position_warrant).setVisibility(!account.isPtAccount() && StockUtils.isWarrantType(quote.getType()) ? View.VISIBLE : View.GONE);
        moreActionContainer.findViewById(R.id.trade_position_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBuy(holding);
            }
        });

        moreActionContainer.findViewById(R.id.trade_position_sell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSell(holding);
            }
        });

        moreActionContainer.findViewById(R.id.trade_position_liquidation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLiquidate(holding);
            }
        });

        moreActionContainer.findViewById(R.id.trade_position_quote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuote(holding);
            }
        });

        moreActionContainer.findViewById(R.id.trade_position_warrant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onWarrant(holding);
            }
        });

        moreActionContainer.findViewById(R.id.trade_position_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showDetail(holding);
            }
        });

        // Reported each time the selected row is bound with its panel open, not only when the
        // panel first opens.
        EventFacade.reportPosition(22000, 20);
    }


    /**
     * Any running animation is cleared before the zero check, so a recycled view stops flashing
     * even when its new row has no highlight.
     */
    private void setHighlight(View view, int bgResId) {
        if (view != null && view.getAnimation() != null) {
            view.clearAnimation();
        }

        if (bgResId == 0) {
            return;
        }

        view.setBackgroundResource(bgResId);
        flashView(view);

    }

    /**
     * Fades the view in over 400 ms, and the end callback starts a 600 ms fade-out, so one flash
     * lasts about one second.
     */
    private void flashView(final View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setStartOffset(0);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation animation1 = new AlphaAnimation(1, 0);
                animation1.setDuration(600);
                animation1.setStartOffset(0);
                view.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(alphaAnimation);

    }

    /**
     * The callbacks a row uses to reach its owner. The selected code is a position symbol, and
     * null means nothing is selected.
     */
    interface PositionActionListener {

        void onBuy(TradePosition order);

        void onSell(TradePosition order);

        void onLiquidate(TradePosition order);

        void onQuote(TradePosition order);

        void onWarrant(TradePosition order);

        void showDetail(TradePosition order);

        void setSelectedCode(String code);

        String getSelectedCode();

        boolean isSelectionMode();
    }

}
