/*
 * Shows the pushed stocks of a tactic alert, one PushStock per row of the tactic_push_item layout.
 * getView inflates or reuses a row, and the PushStockHolder kept in the row's tag fills in name,
 * symbol, trigger price and description and wires the taps. A row tap opens stock detail, the
 * description opens a linked status when there is one, and the order label opens trading.
 * showActions and productId are adapter-wide settings read at bind or click time, so they should
 * be set before rows are bound. Each row or order tap reports a TrackEvent carrying productId and
 * the symbol.
 */
package com.sollenex.android.tactic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.listener.DebouncedClickListener;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.android.tactic.model.PushStock;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.Stock;

public class TacticPushAdapter extends BaseGroupAdapter<PushStock> {

    private LayoutInflater inflater;
    /**
     * Defaults to true; when false, the order label is hidden and a row tap reports a different
     * tracking event.
     */
    private boolean showActions = true;

    //埋点字段
    private long productId;

    public TacticPushAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a null convertView is inflated; recycled rows already hold a PushStockHolder in
        // their tag.
        if (convertView == null) {
            convertView = createView(parent);
        }

        final PushStock push = (PushStock) getItem(position);

        PushStockHolder holder = (PushStockHolder) convertView.getTag();
        holder.bind(push);
        return convertView;
    }

    /**
     * Inflates without attaching to the parent and tags the view with its holder so that rebinding
     * skips findViewById.
     */
    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.tactic_push_item, parent, false);
        view.setTag(new PushStockHolder().findViews(view));
        return view;
    }


    class PushStockHolder {

        View container;
        TextView stockName;
        TextView stockSymbol;
        TextView triggerPrice; //提醒股价
        TextView description; //提醒理由
        TextView orderLabel; //下单按钮

        public PushStockHolder findViews(View view) {

            container = view.findViewById(R.id.push_container);
            stockName = view.findViewById(R.id.push_stock_name);
            stockSymbol = view.findViewById(R.id.push_stock_symbol);
            triggerPrice = view.findViewById(R.id.push_stock_trigger_price);
            description = view.findViewById(R.id.push_stock_description);
            orderLabel = view.findViewById(R.id.push_stock_order);

            return this;
        }


        public void bind(final PushStock push) {

            stockName.setText(push.getName());
            stockSymbol.setText(push.getSymbol());
            // Always two decimals, so 12.5 becomes "12.50".
            triggerPrice.setText(String.format("%.2f", push.getTriggerPrice()));

            CharSequence text = push.getDescription();
            // With a positive comment count, for example 3, TextFormatter combines the description
            // with "3条评论" in colour #ffb574; otherwise the plain description is shown.
            if (push.getCommentCount() > 0) {
                text = TextFormatter.createColoredSuffix(push.getCommentCount() + "条评论", push.getDescription(), "#ffb574");
            }
            description.setText(text);

            // setOnClickListener makes a view clickable, so without a status id the listener is
            // removed and clickability turned off. This keeps a recycled row from opening an
            // earlier push's status.
            if (push.getStatusId() > 0) {
                description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                        // The status detail screen receives the status id under "extra_long_id".
                        intent.putExtra("extra_long_id", push.getStatusId());
                        getContext().startActivity(intent);
                    }
                });
            } else {
                description.setOnClickListener(null);
                description.setClickable(false);
            }

            description.setText(text);

            // Rebound on every bind; the tap opens stock detail for a Stock built from the push's
            // name and symbol.
            container.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {

                    StockDetailActivity.start(getContext(), new Stock(push.getName(), push.getSymbol()));

                    //埋点
                    TrackEvent trackEvent;
                    // The event chosen depends on showActions at the moment of the tap, not at
                    // bind time.
                    if (showActions) {
                        trackEvent = new TrackEvent(2304, 4);
                    } else {
                        trackEvent = new TrackEvent(2305, 1);
                    }

                    // productId stays 0 unless setProductId was called.
                    trackEvent.addProperty("product_id", String.valueOf(productId));
                    trackEvent.addProperty("stock_symbol", push.getSymbol());
                    EventFacade.report(trackEvent);

                }
            });

            // Visibility is set both ways because rows are recycled; while GONE, the label keeps
            // its old listener but cannot be tapped.
            if (showActions) {
                orderLabel.setVisibility(View.VISIBLE);

                orderLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens trading for the symbol, then reports TrackEvent(2304, 1) with the
                        // same product and symbol properties as a row tap.
                        TradeUtils.openTrade(getContext(), push.getSymbol(), false);

                        TrackEvent trackEvent = new TrackEvent(2304, 1);
                        trackEvent.addProperty("product_id", String.valueOf(productId));
                        trackEvent.addProperty("stock_symbol", push.getSymbol());
                        EventFacade.report(trackEvent);
                    }
                });
            }else {
                orderLabel.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Read during bind and on clicks, so a change reaches existing rows only when they are rebound
     * or tapped.
     */
    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }
}
