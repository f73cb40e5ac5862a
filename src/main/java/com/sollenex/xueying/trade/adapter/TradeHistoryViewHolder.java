/*
 * Builds and binds one row of the trade order history list. create inflates a row under the trade
 * theme and caches the holder in the view's tag. bind fills the name, symbol, market badge, order
 * type, price, quantities, side, status and reject memo from a TrustDeed, then bindActions wires
 * the row's action buttons. The host owns the selection through TradeHistoryCallback: a row shows
 * its actions only while its order id equals getSelectedId, and tapping a row changes that id and
 * asks the host to rebind all rows. Holders are reused across deeds, so bind writes each view it
 * touches in every branch.
 */
package com.sollenex.xueying.trade.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.event.EventFacade;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.ModifyOrderActivity;
import com.sollenex.xueying.trade.ModifyOrderActivityV2;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.TradeHistoryDetailActivity;
import com.sollenex.xueying.trade.TradeNavigator;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.model.TrustDeed;
import com.sollenex.xueying.trade.util.TradeViewUtil;

import java.util.HashMap;

public class TradeHistoryViewHolder {
    /**
     * Context the holder was built with. Through create it is the theme wrapper, so colors,
     * strings and theme attributes below resolve against the trade theme that was current at
     * inflation.
     */
    protected final Context context;
    /**
     * Maps raw side codes to localized labels. Only "BUY" and "SELL" are filled, so any other side
     * looks up null and the side text shows empty.
     */
    HashMap<String, String> sideLabels = new HashMap<>();

    //公用
    private TextView nameText;            // 股票名称
    private TextView symbolText;          // 股票标的Code
    private ImageView marketTag;          // 市场标签
    private TextView stateText;           // 状态文本
    private ImageView statusTag;          // 状态标签
    private TextView orderTypeText;       // 委托类型
    private TextView orderPriceText;      // 委托价格
    private TextView orderAmountText;     // 委托数量
    /**
     * bind writes the order type label from TradeViewUtil into this view.
     */
    private TextView currentPriceText; // 参考市价
    private TextView orderConcludeText;   // 成交数量
    private TextView reasonText;          // 订单拒绝原因

    //全部
    private TextView sideText;            // 方向文本,买入卖出
    /**
     * Tapping this container toggles the row's selection.
     */
    private LinearLayout itemContainer;       // Item内容布局
    /**
     * Holds the row's action buttons and is visible only for the selected row.
     */
    private LinearLayout moreActionContainer; // 更多操作容器

    //操作
    private View detailAction;
    private View detailActionText;
    private View cancelAction;
    private View cancelActionText;
    private View marketAction;
    private View marketActionText;
    private View deleteAction;
    private View deleteActionText;
    private View modifyAction;
    private View modifyActionText;
    /**
     * Root of the row, the view whose tag carries this holder.
     */
    View itemView;

    /**
     * The context must be assigned before initSideLabels runs, because that method reads strings
     * from it.
     */
    TradeHistoryViewHolder(Context context) {
        this.context = context;
        initSideLabels();
    }

    /**
     * Follows the convert-view pattern. A null rootView inflates a new row under a
     * ContextThemeWrapper of the trade theme, without attaching it to parent, and stores the
     * holder as the row's tag. A non-null rootView must be a row made here, because its tag is
     * cast back to the holder. A reused row keeps the theme wrapper from its first inflation.
     */
    public static TradeHistoryViewHolder create(Context context, View rootView, ViewGroup parent, @LayoutRes int layoutRes) {
        TradeHistoryViewHolder holder;
        if (rootView == null) {
            Context wrapContext = new androidx.appcompat.view.ContextThemeWrapper(context, ThemeManager.getInstance().getCurrentThemeRes());
            rootView = LayoutInflater.from(wrapContext).inflate(layoutRes, parent, false);
            holder = new TradeHistoryViewHolder(wrapContext);
            holder.bindViews(rootView);
            rootView.setTag(holder);
        } else {
            holder = (TradeHistoryViewHolder) rootView.getTag();
        }
        return holder;
    }

    /**
     * Must run before bind, since every later method dereferences these fields. The layout must
     * contain all of these ids, or the matching fields stay null.
     */
    void bindViews(View rootView) {
        itemView = rootView;
        nameText = (TextView) rootView.findViewById(R.id.trust_deed_name);
        symbolText = (TextView) rootView.findViewById(R.id.trust_deed_symbol);
        marketTag = (ImageView) rootView.findViewById(R.id.market_tag);
        currentPriceText = (TextView) rootView.findViewById(R.id.trust_deed_current_price);
        orderPriceText = (TextView) rootView.findViewById(R.id.trust_deed_order_price);
        orderTypeText = (TextView) rootView.findViewById(R.id.trust_deed_order_type);
        orderAmountText = (TextView) rootView.findViewById(R.id.trust_deed_order_amount);
        orderConcludeText = (TextView) rootView.findViewById(R.id.trust_deed_order_conclude);
        sideText = (TextView) rootView.findViewById(R.id.trust_deed_order_side);
        stateText = (TextView) rootView.findViewById(R.id.trust_deed_order_state);
        statusTag = (ImageView) rootView.findViewById(R.id.status_tag);
        itemContainer = (LinearLayout) rootView.findViewById(R.id.trade_history_item_container);
        moreActionContainer = (LinearLayout) rootView.findViewById(R.id.trade_history_more_action_container);
        detailAction = rootView.findViewById(R.id.trade_history_action_detail);
        detailActionText = rootView.findViewById(R.id.trade_history_action_detail_text);
        cancelAction = rootView.findViewById(R.id.trade_history_action_cancel);
        cancelActionText = rootView.findViewById(R.id.trade_history_action_cancel_text);
        marketAction = rootView.findViewById(R.id.trade_history_action_market);
        marketActionText = rootView.findViewById(R.id.trade_history_action_market_text);
        deleteAction = rootView.findViewById(R.id.trade_history_action_delete);
        deleteActionText = rootView.findViewById(R.id.trade_history_action_delete_text);
        modifyAction = rootView.findViewById(R.id.trade_history_action_modify);
        modifyActionText = rootView.findViewById(R.id.trade_history_action_modify_text);
        reasonText = (TextView) rootView.findViewById(R.id.trade_history_reason);
    }

    public void bind(@NonNull final TradeHistoryCallback callback, @NonNull final TrustDeed deed, int position, boolean isLastItem) {

        nameText.setText(StockUtils.getDisplayName(deed.getSecurityName(), deed.getExchange()));
        symbolText.setText(StockUtils.getDisplaySymbol(deed.getSecurityName(), deed.getSymbol(), deed.getExchange()));

        // A null icon hides the badge rather than leaving a previous row's drawable in place.
        Drawable symbolIcon = TradeViewUtil.getSymbolIcon(deed.getExchange(), deed.getSymbol(), deed.getSecurityType(), context);
        if (symbolIcon == null) {
            marketTag.setVisibility(View.GONE);
        } else {
            marketTag.setVisibility(View.VISIBLE);
            marketTag.setImageDrawable(symbolIcon);
        }

        currentPriceText.setText(TradeViewUtil.INSTANCE.getOrderTypeText(deed.getOrderType(), context));
        // getOrderType must not be null, because a switch on a null String throws
        // NullPointerException. For example, "STOP_LIMIT" yields 限价 with getPriceStr, "TRAIL"
        // yields 市价 with a blank price, "TRAIL_LIMIT" shows the limit offset in the price slot,
        // and an unlisted type yields "/".
        switch (deed.getOrderType()) {
            case "LIMIT":
            case "LIMIT_ON_OPENING":
            case "LIMIT_ON_CLOSE":
            case "STOP_LIMIT":
                orderTypeText.setText("限价");
                orderPriceText.setText(deed.getPriceStr());
                break;
            case "MARKET":
            case "MARKET_ON_CLOSE":
            case "MARKET_ON_OPENING":
            case "STOP":
            case "TRAIL":
                orderTypeText.setText("市价");
                orderPriceText.setText("");
                break;
            case "TRAIL_LIMIT":
                orderTypeText.setText("限价抵消");
                orderPriceText.setText(deed.getLimitOffset());
                break;
            default:
                orderTypeText.setText("/");
                orderPriceText.setText("");
                break;
        }

        orderAmountText.setText(NumberFormatUtils.formatIntegerString(deed.getQuantity()));
        // getCumQuantity() is dereferenced, so a null filled amount throws.
        orderConcludeText.setText(NumberFormatUtils.formatIntegerString(deed.getCumQuantity().toString()));
        sideText.setText(sideLabels.get(deed.getOrderSide()));
        // Buy uses the blue resource and sell uses the org resource. Any other side falls back to
        // the theme's level-1 text color, so a recycled view never keeps the previous row's color.
        if (TextUtils.equals(deed.getOrderSide(), "BUY")) {
            sideText.setTextColor(context.getResources().getColor(R.color.xy_primary_blue));
        } else if (TextUtils.equals(deed.getOrderSide(), "SELL")) {
            sideText.setTextColor(context.getResources().getColor(R.color.org));
        } else {
            int withThemeColor = DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context);
            sideText.setTextColor(withThemeColor);
        }

        stateText.setText(TradeViewUtil.INSTANCE.getOrderStatusText(deed.getOrderStatus()));
        stateText.setTextColor(TradeViewUtil.INSTANCE.getOrderStatusColor(deed.getOrderStatus(), context));

        statusTag.setImageDrawable(TradeViewUtil.INSTANCE.getOrderStatusIcon(deed.getOrderStatus(), context));
        // Reset to hidden first because the view may still carry a previous deed's expanded state.
        // TextUtils.equals treats two nulls as equal, so a deed with a null order id expands
        // whenever getSelectedId returns null.
        moreActionContainer.setVisibility(View.GONE);
        if (TextUtils.equals(deed.getOrderId(), callback.getSelectedId())) {
            moreActionContainer.setVisibility(View.VISIBLE);
        }

        // A non-empty memo is shown as the order_reason string, a colon and the memo. A null or
        // empty memo hides the line.
        if (!TextUtils.isEmpty(deed.getMemo())) {
            reasonText.setText(String.format("%s: %s", context.getString(R.string.order_reason), deed.getMemo()));
            reasonText.setVisibility(View.VISIBLE);
        } else {
            reasonText.setVisibility(View.GONE);
        }

        // Tapping the selected row sends "-1" instead of its own id, which collapses it, and
        // tapping any other row selects that row. notifyDataSetChanged then rebinds every row. For
        // example, with A selected, tapping B calls onItemSelected with B's id, and after the
        // rebind only B shows its actions.
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(deed.getOrderId(), callback.getSelectedId())) {
                    callback.onItemSelected("-1");
                } else {
                    callback.onItemSelected(deed.getOrderId());
                }
                callback.notifyDataSetChanged();
            }
        });

        // The same callback supplies both the action listener and the account.
        bindActions(callback, deed, callback);
    }

    /**
     * A disabled view delivers no clicks, so the deed flags gate the listeners as well as the
     * look. Each listener captures this deed and replaces the one set for an earlier deed. Every
     * click reports an event position before it acts.
     */
    void bindActions(final TradeHistoryCallback actionCallback, final TrustDeed deed, final TradeHistoryCallback callback) {

        marketAction.setEnabled(deed.isCanShowMarket());
        marketActionText.setEnabled(deed.isCanShowMarket());
        // Opens the "/stock_detail" route with the deed's symbol as the only bundle entry.
        marketAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventFacade.reportPosition(27000, 3);
                Bundle bundle = new Bundle();
                bundle.putString("extra_string_symbol", deed.getSymbol());
                DefaultUrlOpener.INSTANCE.open(context, "/stock_detail", bundle);
            }
        });

        cancelAction.setEnabled(deed.isCanWithdraw());
        cancelActionText.setEnabled(deed.isCanWithdraw());
        // Cancel forwards to the action listener's onDeedClick. With no listener, the click only
        // reports the event.
        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventFacade.reportPosition(27000, 5);
                if (actionCallback.getActionListener() != null) {
                    actionCallback.getActionListener().onDeedClick(deed);
                }
            }
        });

        modifyAction.setEnabled(deed.isCanReplaceOrder());
        modifyActionText.setEnabled(deed.isCanReplaceOrder());
        modifyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventFacade.reportPosition(27000, 4);
                // Both edit screens take the deed and the account whose order lists they show.
                if (TradeNavigator.isModifyOrderV2Enabled()) {
                    // getAccount is nullable and is handed to either screen without a check.
                    context.startActivity(ModifyOrderActivityV2.Companion.newIntent(context, callback.getAccount(), deed));
                } else {
                    context.startActivity(ModifyOrderActivity.newIntent(context, deed).putExtra("extra_account_value", callback.getAccount()));
                }
            }
        });

        detailActionText.setEnabled(deed.isCanShowDetail());
        detailAction.setEnabled(deed.isCanShowDetail());
        detailAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventFacade.reportPosition(27000, 7);
                // The detail screen receives the deed, category 1001 and the account as one bundle
                // of extras.
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_trust_deed", deed);
                bundle.putInt("extra_history_detail_category", 1001);
                bundle.putParcelable("extra_account_value", callback.getAccount());
                Intent intent = new Intent(context, TradeHistoryDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        deleteAction.setEnabled(deed.isCanDeleteOrder());
        deleteActionText.setEnabled(deed.isCanDeleteOrder());
        // Delete forwards to onDeedAction rather than onDeedClick. With no listener, only the
        // event is reported.
        deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventFacade.reportPosition(27000, 6);
                if (actionCallback.getActionListener() != null) {
                    actionCallback.getActionListener().onDeedAction(deed);
                }
            }
        });
        deleteAction.setVisibility(View.GONE);
        cancelAction.setVisibility(View.GONE);

        // Exactly one of delete and cancel ends up visible. A deletable deed shows delete;
        // otherwise cancel shows, and it is disabled when the deed cannot be withdrawn.
        deleteAction.setVisibility(deed.isCanDeleteOrder() ? View.VISIBLE : View.GONE);
        cancelAction.setVisibility(deed.isCanDeleteOrder() ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs from the constructor, so the labels follow the context's locale at construction time.
     */
    private void initSideLabels() {
        sideLabels.put("BUY", context.getString(R.string.order_buy));
        sideLabels.put("SELL", context.getString(R.string.order_sell));
    }

    /**
     * Implemented by the list host, which owns the selected id, the action listener and the
     * account. These are read on every bind and every click, and getSelectedId, getActionListener
     * and getAccount may each return null.
     */
    public interface TradeHistoryCallback {
        void onItemSelected(@Nullable String selectedId);

        @Nullable
        String getSelectedId();

        @Nullable
        TrustDeedAdapter.TrustDeedListener getActionListener();

        @Nullable
        TradeAccount getAccount();

        void notifyDataSetChanged();
    }
}
