/*
 * Shows simulated transactions in an expandable list grouped by string keys. groupKeys orders the
 * group rows, and each key looks up that group's transactions in transactionsMap. Apart from
 * clear, the collections are reached through getters that return the live list and map, and
 * callers change them directly. A key with a missing or empty list still counts one child, which
 * resolves to null and makes the child row show an empty-state tip. The amount cells are
 * auto-resizing text views, resized after each bind.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.widget.DINAutoResizeTextView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeHistoryAdapter extends BaseExpandableListAdapter {
    /**
     * Defines the group order; the position of a key here is its group position.
     */
    private List<String> groupKeys;
    /**
     * A HashMap has no order of its own, so groupKeys alone decides the display order.
     */
    private Map<String, List<SimulateTransaction>> transactionsMap;

    public TradeHistoryAdapter() {
        init();
    }

    /**
     * Creates the empty collections; the constructor is its only caller here.
     */
    private void init() {
        groupKeys = new ArrayList<String>();
        transactionsMap = new HashMap<String, List<SimulateTransaction>>();
    }

    /**
     * Empties both collections in place without notifying observers.
     */
    public void clear() {
        if (groupKeys != null) {
            groupKeys.clear();
        }
        if (transactionsMap != null) {
            transactionsMap.clear();
        }
    }

    /**
     * Returns the live list, not a copy; changes show once the list view is refreshed.
     */
    public List<String> getGroupKeys() {
        return groupKeys;
    }

    public Map<String, List<SimulateTransaction>> getTransactionsMap() {
        return transactionsMap;
    }

    @Override
    public int getGroupCount() {
        return groupKeys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Out-of-range positions report one child, matching the placeholder row.
        if (groupKeys.size() <= groupPosition || groupPosition < 0) {
            return 1;
        }
        String key = groupKeys.get(groupPosition);
        // An empty key, or a key with no entry, also counts as one placeholder child.
        if (transactionsMap == null || TextUtils.isEmpty(key)
                || transactionsMap.get(key) == null) {
            return 1;
        }
        // For example, 3 transactions give 3 children, and 0 give 1 placeholder.
        return transactionsMap.get(key).size() == 0 ? 1 : transactionsMap.get(key).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null outside 0..size-1 rather than throwing.
        if (groupKeys.size() <= groupPosition || groupPosition < 0) {
            return null;
        }
        return groupKeys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // An out-of-range group yields a null key, which TextUtils.isEmpty treats as empty, so the
        // result is null.
        String key = (String) getGroup(groupPosition);
        if (transactionsMap == null || TextUtils.isEmpty(key)
                || transactionsMap.get(key) == null) {
            return null;
        }
        // Covers the placeholder child of an empty list: position 0 with size 0 returns null.
        if (transactionsMap.get(key).size() <= childPosition) {
            return null;
        }
        return transactionsMap.get(key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        Object object = getChild(groupPosition, childPosition);
        if (object == null) {
            return false;
        }
        // Placeholder rows and transactions without a symbol cannot be selected.
        return !TextUtils.isEmpty(((SimulateTransaction) object).getSymbol());
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_history_transaction_list_group_item, parent, false);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The header shows the key string itself.
        viewHolder.bind((String)getGroup(groupPosition), isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_history_transaction_list_child_item, parent, false);
            viewHolder = new ChildViewHolder(convertView, parent.getContext());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // A null transaction switches this row to the empty-state layout.
        viewHolder.bind((SimulateTransaction) getChild(groupPosition, childPosition), parent.getContext(), isLastChild);
        return convertView;
    }

    /**
     * Caches a transaction row's grid cells plus the empty-state layout that the same row can
     * switch to.
     */
    class ChildViewHolder {
        View itemView;

        LinearLayout contentLayout;
        LinearLayout emptyLayout;

        TextView column1Row1;
        TextView column1Row2;
        DINAutoResizeTextView column2Row1;
        TextView column2Row2;
        DINAutoResizeTextView column3Row1;
        TextView column3Row2;
        DINAutoResizeTextView column4Row1;
        TextView column4Row2;

        TextView actionTag1;

        public ChildViewHolder(View itemView, Context context) {
            this.itemView = itemView;
            this.contentLayout = (LinearLayout) itemView.findViewById(R.id.trade_history_list_item);
            this.emptyLayout = (LinearLayout) itemView.findViewById(R.id.trade_history_list_empty);
            ((TextView) itemView.findViewById(R.id.trade_history_list_empty_desc)).setText(context.getString(R.string.trade_simulate_transaction_no_record_tip));

            this.column1Row1 = (TextView) itemView.findViewById(R.id.column_1_row_1);
            this.column1Row2 = (TextView) itemView.findViewById(R.id.column_1_row_2);
            this.column2Row1 = (DINAutoResizeTextView) itemView.findViewById(R.id.column_2_row_1);
            this.column2Row2 = (TextView) itemView.findViewById(R.id.column_2_row_2);
            this.column3Row1 = (DINAutoResizeTextView) itemView.findViewById(R.id.column_3_row_1);
            this.column3Row2 = (TextView) itemView.findViewById(R.id.column_3_row_2);
            this.column4Row1 = (DINAutoResizeTextView) itemView.findViewById(R.id.column_4_row_1);
            this.column4Row2 = (TextView) itemView.findViewById(R.id.column_4_row_2);
            this.actionTag1 = (TextView) itemView.findViewById(R.id.action_tag1);

            // Only the type name, shares and one tag use the second-row slots. The other
            // second-row cells and the second tag stay hidden for the row's lifetime.
            this.column1Row2.setTypeface(Typeface.MONOSPACE);
            this.column3Row2.setVisibility(View.GONE);
            this.column4Row2.setVisibility(View.GONE);
            itemView.findViewById(R.id.action_tag2).setVisibility(View.GONE);

            // Price, amount and date cells share the same single-line, shrink-to-fit setup.
            configureAmountView(column2Row1);
            configureAmountView(column3Row1);
            configureAmountView(column4Row1);
        }

        /**
         * Lets the text shrink down to the size from DensityUtils.b(8.0f) and then end-ellipsize
         * on a single line.
         */
        private void configureAmountView(DINAutoResizeTextView view) {
            view.setMinTextSize(DensityUtils.b(8.0f));
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setSingleLine();
        }

        /**
         * Posting queues resizeText on the view's message queue, so it runs after the current bind
         * instead of measuring the old text.
         */
        private void refreshAutoResize(final DINAutoResizeTextView view) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.resizeText();
                }
            });
        }

        public void bind(SimulateTransaction transaction, Context context, boolean isLast) {
            // Switches between the transaction content and the empty-state tip, so a recycled row
            // never shows both.
            if (transaction == null) {
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            this.column1Row1.setText(transaction.getStockName());
            this.column1Row2.setText(formatTypeName(transaction.getTypeName()));
            // The tag's background is picked from the transaction type.
            this.actionTag1.setBackgroundResource(TradeUtils.getTypeBackgroundRes(transaction.getType()));
            this.column2Row1.setText(TradeUtils.formatNumber(transaction.getPrice()));
            this.column2Row2.setText(new DecimalFormat("").format(transaction.getShares()));
            // The amount is shown with exactly 2 decimals.
            this.column3Row1.setText(TextFormatter.formatFixed(transaction.getAmount(), 2));

            this.column4Row1.setText(DateUtil.formatDate(transaction.getTime(), "MM月dd日"));
            // Each resize is re-queued after new text is set, since the cells are reused across
            // rows.
            refreshAutoResize(this.column2Row1);
            refreshAutoResize(this.column3Row1);
            refreshAutoResize(this.column4Row1);
        }

        // Prefixes three spaces rendered at a smaller size as a gap before the type name
        private SpannableStringBuilder formatTypeName(String typeName) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder("   " + typeName);
            // The 0.8 scale shrinks the span to 80% of the normal size. It covers exactly the
            // three spaces, indices 0 up to 3, so the type name keeps full size. A null name
            // renders as the text "null" after the gap.
            RelativeSizeSpan largeSizeSpan = new RelativeSizeSpan(0.8f);
            spannableString.setSpan(largeSizeSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    /**
     * Caches a group header's arrow and its label.
     */
    class GroupViewHolder {
        ImageView arrowView;
        TextView dateView;

        public GroupViewHolder(View itemView) {
            this.arrowView = (ImageView) itemView.findViewById(R.id.trade_history_list_group_arrow);
            this.dateView = (TextView) itemView.findViewById(R.id.trade_history_list_group_date);
        }

        public void bind(String group, boolean isExpanded) {
            this.dateView.setText(group);

            // The arrow comes from a theme attribute: down when expanded, right when collapsed.
            if (isExpanded) {
                arrowView.setImageResource(ResourceUtil.getThemeResourceId(
                        R.attr.attr_arrow_down, arrowView.getContext().getTheme()));
            } else {
                arrowView.setImageResource(ResourceUtil.getThemeResourceId(
                        R.attr.attr_arrow_right, arrowView.getContext().getTheme()));
            }
        }
    }
}
