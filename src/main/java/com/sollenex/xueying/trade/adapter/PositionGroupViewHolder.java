/*
 * Renders the collapsible header row of a currency group in the position list and its sortable
 * column titles. obtain reuses or inflates the row view and caches view lookups, then bind fills
 * in the name, market value and profit, and wires the taps. Those taps change the shared
 * PositionGroupState and call notifyDataSetChanged on the adapter, so the next bind redraws the
 * arrow, the visibility of the column titles and the sort icons from that state. The sortable list
 * held in the state must be set before bind runs on an expanded or collapsed group with a non-null
 * state.
 */
package com.sollenex.xueying.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.model.PositionGroup;
import com.sollenex.xueying.trade.model.TradePosition;
import com.sollenex.xueying.trade.sort.ExchangeComparator;
import com.sollenex.xueying.trade.sort.NumericComparator;
import com.sollenex.xueying.trade.util.TradeViewUtil;

public class PositionGroupViewHolder {

    private final Context context;
    private final PrivilegeConfig colorProvider;

    public View rootView;
    private View groupItemContainer;
    private TextView groupName;
    private TextView groupMarketValue;
    private TextView groupIncomeValue;
    private ImageView groupIcon;
    private ImageView groupArrow;
    private View scrollView;

    private View titleContainer;
    private TextView titleColumnOne;
    private TextView titleColumnTwo;
    private TextView titleColumnThree;
    private TextView titleColumnFour;
    private TextView positionRatioTitle;

    /**
     * Returns the holder stored as the tag of a recycled view when there is one; otherwise it
     * inflates the layout without attaching it to the parent, creates a holder, caches its views
     * and stores it as the tag so the next recycle finds it. rootView is reassigned on every call,
     * so it always points at the view that is returned.
     */
    static PositionGroupViewHolder obtain(Context context, PrivilegeConfig colorProvider,
            View convertView, ViewGroup parent, int layout) {

        View view;
        PositionGroupViewHolder holder;

        // The tag must be a group holder; a view recycled from another row type falls through and
        // a fresh view is inflated.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof PositionGroupViewHolder) {
            holder = (PositionGroupViewHolder) convertView.getTag();
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = new PositionGroupViewHolder(context, colorProvider);
            holder.bindViews(view);
            view.setTag(holder);
        }

        holder.rootView = view;
        return holder;
    }

    PositionGroupViewHolder(Context context, PrivilegeConfig colorProvider) {
        this.context = context;
        this.colorProvider = colorProvider;
    }

    /**
     * Runs once per inflated view. bind assumes every one of these ids exists in the layout passed
     * to obtain.
     */
    void bindViews(View view) {
        scrollView = view.findViewById(R.id.scroll_view);

        groupItemContainer = view.findViewById(R.id.group_item_container);
        groupName = (TextView) view.findViewById(R.id.group_name);
        groupMarketValue = (TextView) view.findViewById(R.id.group_market_value);
        groupIncomeValue = (TextView) view.findViewById(R.id.group_income_value);
        groupIcon = (ImageView) view.findViewById(R.id.group_icon);
        groupArrow = (ImageView) view.findViewById(R.id.group_arrow);

        titleContainer = view.findViewById(R.id.trade_position_list_title_container);
        titleColumnOne = (TextView) view.findViewById(R.id.title_column_one);
        titleColumnTwo = (TextView) view.findViewById(R.id.title_column_two);
        titleColumnThree = (TextView) view.findViewById(R.id.title_column_three);
        titleColumnFour = (TextView) view.findViewById(R.id.title_column_four);
        positionRatioTitle = (TextView) view.findViewById(R.id.title_position_ratio);
    }

    /**
     * A null state still renders the name, value and profit, but it leaves the arrow untouched,
     * makes the header tap do nothing and skips the column titles.
     */
    void bind(final BaseAdapter adapter, PositionGroup group, final PositionGroupState state, boolean hideMoneyEnabled) {
        // Tags the scroll view with the group's currency code; the item holder tags its own scroll
        // view with the position's tag in the same way.
        scrollView.setTag(group.getCurrency());

        Drawable icon = TradeViewUtil.getCurrencyIcon(group.getCurrency(), context);
        if (icon == null) {
            groupIcon.setVisibility(View.GONE);
        } else {
            groupIcon.setVisibility(View.VISIBLE);
            groupIcon.setImageDrawable(icon);
        }

        // For a group named "US Stocks" in "USD" the header text is "US Stocks(USD)".
        StringBuilder builder = new StringBuilder();
        builder.append(group.getName()).append("(").append(group.getCurrency()).append(")");

        groupName.setText(builder.toString());
        groupMarketValue.setText(NumberFormatUtils.formatDouble(group.getMarketValue()));

        // The builder is cleared and reused for the profit text. "+" is added only for strictly
        // positive values, so 12.5 shows with a "+" before the formatted number, while 0 and
        // negatives show exactly what formatDouble returns.
        builder.delete(0, builder.length());
        if (group.getUnrealizedPnl() > 0) {
            builder.append("+");
        }
        builder.append(NumberFormatUtils.formatDouble(group.getUnrealizedPnl()));

        groupIncomeValue.setText(builder.toString());
        // The colour comes from the raw profit value, so it is still applied when the amounts are
        // masked below.
        groupIncomeValue.setTextColor(colorProvider.resolveCode(group.getUnrealizedPnl()));

        // Masking runs after formatting and overwrites both amounts with "**", whatever their
        // values.
        if (hideMoneyEnabled) {
            groupMarketValue.setText("**");
            groupIncomeValue.setText("**");
        }

        // An up arrow marks an expanded group and a down arrow a collapsed one.
        if (state != null) {
            groupArrow.setImageDrawable(DisplayUtils.getThemeDrawable(state.isExpanded() ? R.attr.attr_arrow_up :
                    R.attr.attr_arrow_down, context));
        }

        // The listener is set again on every bind because a recycled view may now show a different
        // group. A tap flips expanded, marks the group selected and refreshes the adapter so the
        // arrow and titles are redrawn. It then reports 10 if the group is now expanded or 11 if
        // it is now collapsed.
        groupItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == null) {
                    return;
                }
                state.setExpanded(!state.isExpanded());
                state.setSelected(true);
                adapter.notifyDataSetChanged();

                if (state.isExpanded()) {
                    EventFacade.reportPosition(22000, 10);
                } else {
                    EventFacade.reportPosition(22000, 11);
                }
            }
        });

        bindPositionColumns(adapter, group, state);
    }


    /**
     * Shows the column titles only while the group is expanded. It resets the three sortable
     * headers to the list's default-index icon, gives the active header the current-index icon,
     * and wires the header taps that change the sort. It needs a non-null state whose sortable
     * list is set.
     */
    private void bindPositionColumns(final BaseAdapter adapter, PositionGroup group,
            final PositionGroupState state) {
        if (state == null) {
            return;
        }

        if (state.isExpanded()) {
            titleContainer.setVisibility(View.VISIBLE);
        } else {
            titleContainer.setVisibility(View.GONE);
        }

        // All three sortable headers are reset first, because a recycled view can still carry the
        // current-order icon from another group or an earlier sort column.
        titleColumnOne.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableUtil.getSortIcon(context.getResources(), state.getListener().getDefaultIndex()), null);
        titleColumnFour.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableUtil.getSortIcon(context.getResources(), state.getListener().getDefaultIndex()), null);
        positionRatioTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableUtil.getSortIcon(context.getResources(), state.getListener().getDefaultIndex()), null);

        titleColumnFour.setText(getColumnFourTitleRes());
        // Codes 1, 4 and 5 match the header taps below; any other type leaves all three headers on
        // the default icon.
        switch (state.getType()) {
            case 1:
                titleColumnOne.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        DrawableUtil.getSortIcon(context.getResources(), state.getListener().getCurrentIndex()), null);
                break;
            case 4:
                titleColumnFour.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        DrawableUtil.getSortIcon(context.getResources(), state.getListener().getCurrentIndex()), null);
                break;
            case 5:
                positionRatioTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        DrawableUtil.getSortIcon(context.getResources(), state.getListener().getCurrentIndex()), null);
                break;
        }

        // Sets type 1 and orders the group with an exchange comparator that reads each position's
        // symbol and exchange, passing 1 as the order argument. The refresh that follows redraws
        // the icons from the list's current index.
        titleColumnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state.setType(1);
                state.getListener().setOrder(1, new ExchangeComparator<TradePosition>() {
                    @Override
                    public String getSymbol(TradePosition order) {
                        return order.getSymbol();
                    }

                    @Override
                    public String getExchange(TradePosition order) {
                        return order.getExchange();
                    }
                });
                adapter.notifyDataSetChanged();
                EventFacade.reportPosition(22000, 12);
            }
        });

        // Sets type 4 and sorts numerically on unrealized profit with order argument 2.
        titleColumnFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state.setType(4);
                state.getListener().setOrder(2, new NumericComparator<TradePosition>() {
                    @Override
                    public double key(TradePosition order) {
                        return order.getUnrealizedPnl();
                    }
                });
                adapter.notifyDataSetChanged();
                EventFacade.reportPosition(22000, 13);
            }
        });

        // Sets type 5 and sorts numerically on position ratio with order argument 2.
        positionRatioTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state.setType(5);
                state.getListener().setOrder(2, new NumericComparator<TradePosition>() {
                    @Override
                    public double key(TradePosition order) {
                        return order.getPositionRatio();
                    }
                });
                adapter.notifyDataSetChanged();
                EventFacade.reportPosition(22000, 14);
            }
        });
    }

    /**
     * Always returns the total label for the fourth column title.
     */
    private int getColumnFourTitleRes() {
        return R.string.xy_trade_position_header_column_4_total;

    }

}
