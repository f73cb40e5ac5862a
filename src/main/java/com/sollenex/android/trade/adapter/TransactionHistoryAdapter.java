/*
 * Feeds an expandable list of trade transactions grouped under string keys, using the same group
 * and child layouts, placeholder rule and holder recycling as the statement history list. Callers
 * fill the live collections from getGroupKeys and getChildrenMap; a group with no transactions
 * still reports one child, which comes back as null and is drawn as an empty-state row. The
 * constructor flag decides whether child rows can be clicked at all. Even then, only rows whose
 * transaction has a non-empty symbol are selectable. Prices, amounts and balances are shown as the
 * strings the Transaction already holds, while dates and times are formatted here.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.Typeface;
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

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.model.Transaction;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.gear.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionHistoryAdapter extends BaseExpandableListAdapter {
    /**
     * Transactions per group key, looked up with the strings in groupKeys.
     */
    private Map<String, List<Transaction>> childrenByGroup;
    /**
     * When false, isChildSelectable rejects every child regardless of its data.
     */
    private boolean expandable;
    /**
     * Ordered group keys; an index here equals the group position.
     */
    private List<String> groupKeys;

    /**
     * The collections are created here, so the getters return non-null collections before any data
     * is added.
     */
    public TransactionHistoryAdapter(boolean expandable) {
        this.expandable = expandable;
        initCollections();
    }

    private void initCollections() {
        this.groupKeys = new ArrayList();
        this.childrenByGroup = new HashMap();
    }

    /**
     * Empties in place so collections returned earlier remain the adapter's backing data.
     */
    public void clear() {
        if (this.groupKeys != null) {
            this.groupKeys.clear();
        }
        if (this.childrenByGroup != null) {
            this.childrenByGroup.clear();
        }
    }

    public int getGroupCount() {
        return this.groupKeys.size();
    }

    /**
     * Never returns zero: out-of-range positions, empty keys, and missing or empty lists all count
     * as one child so the placeholder row can be shown. A key with five transactions gives 5.
     */
    public int getChildrenCount(int groupPosition) {
        if (this.groupKeys.size() <= groupPosition || groupPosition < 0) {
            return 1;
        }
        String group = this.groupKeys.get(groupPosition);
        if (this.childrenByGroup == null || TextUtils.isEmpty(group) || this.childrenByGroup.get(group) == null) {
            return 1;
        }
        return this.childrenByGroup.get(group).size() == 0 ? 1 : this.childrenByGroup.get(group).size();
    }

    /**
     * Returns null for positions outside the key list.
     */
    public Object getGroup(int groupPosition) {
        if (this.groupKeys.size() <= groupPosition || groupPosition < 0) {
            return null;
        }
        return this.groupKeys.get(groupPosition);
    }

    /**
     * Returns null whenever no transaction sits at that slot; this is how the reserved placeholder
     * slot of an empty group reaches bind and isChildSelectable.
     */
    public Object getChild(int groupPosition, int childPosition) {
        String group = (String) getGroup(groupPosition);
        if (this.childrenByGroup == null || TextUtils.isEmpty(group) || this.childrenByGroup.get(group) == null) {
            return null;
        }
        if (this.childrenByGroup.get(group).size() <= childPosition) {
            return null;
        }
        return this.childrenByGroup.get(group).get(childPosition);
    }

    /**
     * Ids are plain positions, consistent with hasStableIds returning false.
     */
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    /**
     * Uses only the child position, so children at the same index in different groups share an id.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses the holder stored in a recycled view's tag and inflates only when no view is given.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        TransactionGroupHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_history_transaction_list_group_item, parent, false);
            holder = new TransactionGroupHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TransactionGroupHolder) view.getTag();
        }
        holder.bind((String) getGroup(groupPosition), isExpanded);
        return view;
    }

    /**
     * Same recycling as the group view; a null child is passed to bind, which shows the empty
     * layout.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        TransactionChildHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_history_transaction_list_child_item, parent, false);
            holder = new TransactionChildHolder(view, parent.getContext());
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TransactionChildHolder) view.getTag();
        }
        holder.bind((Transaction) getChild(groupPosition, childPosition), parent.getContext(), isLastChild);
        return view;
    }

    /**
     * Checks run in order: the constructor flag, then a real transaction (placeholder slots are
     * null), then a non-empty symbol. It logs on entry and again only when it returns true.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        LogManager.instance.info("child click able?");
        if (!this.expandable) {
            return false;
        }
        Transaction transaction = (Transaction) getChild(groupPosition, childPosition);
        if (transaction == null) {
            return false;
        }
        if (TextUtils.isEmpty(transaction.getSymbol())) {
            return false;
        }
        LogManager.instance.info("child click able:true");
        return true;
    }

    /**
     * Live key list, not a copy; edits through it take effect once notifyDataSetChanged is called.
     */
    public List<String> getGroupKeys() {
        return this.groupKeys;
    }

    /**
     * Live map backing getChild, getChildrenCount and isChildSelectable.
     */
    public Map<String, List<Transaction>> getChildrenMap() {
        return this.childrenByGroup;
    }

    /**
     * Holds the arrow and date views of a group row for rebinding.
     */
    class TransactionGroupHolder {
        TextView date;
        ImageView arrow;

        public TransactionGroupHolder(View view) {
            this.arrow = (ImageView) view.findViewById(R.id.trade_history_list_group_arrow);
            this.date = (TextView) view.findViewById(R.id.trade_history_list_group_date);
        }

        /**
         * The arrow drawable comes from a theme attribute: down when expanded, right when
         * collapsed.
         */
        public void bind(String groupTitle, boolean isExpanded) {
            this.date.setText(groupTitle);
            if (isExpanded) {
                this.arrow.setImageResource(ResourceUtil.getAttrResId(R.attr.attr_arrow_down, this.arrow.getContext().getTheme()));
            } else {
                this.arrow.setImageResource(ResourceUtil.getAttrResId(R.attr.attr_arrow_right, this.arrow.getContext().getTheme()));
            }
        }
    }

    /**
     * Holds the views of one child row; bind shows either the item layout or the empty layout.
     */
    class TransactionChildHolder {
        TextView actionTag1;
        TextView actionTag2;
        TextView column1Row1;
        TextView column1Row2;
        TextView column2Row1;
        TextView column2Row2;
        TextView column3Row1;
        TextView column3Row2;
        TextView column4Row1;
        TextView column4Row2;
        LinearLayout emptyLayout;
        LinearLayout itemLayout;
        View rootView;

        /**
         * The empty-state text is fixed, so it is set once here. column4Row2 starts INVISIBLE,
         * which keeps its space in the layout, until bind shows it for a real row. Monospace on
         * column1Row2 gives each prefix space a fixed width.
         */
        public TransactionChildHolder(View view, Context context) {
            this.rootView = view;
            this.itemLayout = (LinearLayout) view.findViewById(R.id.trade_history_list_item);
            this.emptyLayout = (LinearLayout) view.findViewById(R.id.trade_history_list_empty);
            ((TextView) view.findViewById(R.id.trade_history_list_empty_desc)).setText(context.getString(R.string.trade_history_transaction_no_record_tip));
            this.column1Row1 = (TextView) view.findViewById(R.id.column_1_row_1);
            this.column1Row2 = (TextView) view.findViewById(R.id.column_1_row_2);
            this.column2Row1 = (TextView) view.findViewById(R.id.column_2_row_1);
            this.column2Row2 = (TextView) view.findViewById(R.id.column_2_row_2);
            this.column3Row1 = (TextView) view.findViewById(R.id.column_3_row_1);
            this.column3Row2 = (TextView) view.findViewById(R.id.column_3_row_2);
            this.column4Row1 = (TextView) view.findViewById(R.id.column_4_row_1);
            this.column4Row2 = (TextView) view.findViewById(R.id.column_4_row_2);
            this.actionTag1 = (TextView) view.findViewById(R.id.action_tag1);
            this.actionTag2 = (TextView) view.findViewById(R.id.action_tag2);
            this.column1Row2.setTypeface(Typeface.MONOSPACE);
            this.column4Row2.setVisibility(View.INVISIBLE);
            this.actionTag2.setVisibility(View.GONE);
        }

        public void bind(Transaction transaction, Context context, boolean isLastChild) {
            // Placeholder slot: only the empty layout is shown, and the method returns before any
            // field is bound.
            if (transaction == null) {
                this.itemLayout.setVisibility(View.GONE);
                this.emptyLayout.setVisibility(View.VISIBLE);
                return;
            }
            // Both layouts are reset every time because a recycled view may have shown the
            // placeholder.
            this.itemLayout.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
            // Unlike statement rows, the title has no fallback, so an empty or null short name
            // leaves the title blank.
            this.column1Row1.setText(transaction.getSname());
            // The subtitle prefers tradeName and falls back to the label for the action code. The
            // HKD check selects the wider prefix, which is the same condition that shows
            // actionTag2 below.
            if (TextUtils.isEmpty(transaction.getTradeName())) {
                this.column1Row2.setText(buildPrefixedText(actionLabel(transaction.getAction()), "HKD".equals(transaction.getCostPriceCurrency())));
            } else {
                this.column1Row2.setText(buildPrefixedText(transaction.getTradeName(), "HKD".equals(transaction.getCostPriceCurrency())));
            }
            this.actionTag1.setBackgroundResource(TradeUtils.getActionTagBackground(transaction.getAction()));
            // The else branch also hides a tag left visible by a recycled HKD row.
            if ("HKD".equals(transaction.getCostPriceCurrency())) {
                this.actionTag2.setVisibility(View.VISIBLE);
            } else {
                this.actionTag2.setVisibility(View.GONE);
            }
            // Price, amount and balance are shown as the strings stored on the transaction, with
            // no formatting or sign added here.
            this.column2Row1.setText(transaction.getCprice());
            this.column2Row2.setText(transaction.getCamount());
            this.column3Row1.setText(transaction.getBusinessBalance());
            // The ctime string is used when present; otherwise the numeric timestamp is formatted
            // with the same pattern built around MM and dd.
            if (!TextUtils.isEmpty(transaction.getCtime())) {
                this.column4Row1.setText(DateUtil.formatDate(transaction.getCtime(), "MM\u6708dd\u65e5"));
            } else {
                this.column4Row1.setText(DateUtil.formatTimestamp(transaction.getCtimestamp(), "MM\u6708dd\u65e5"));
            }
            // Set visible here because the constructor leaves this row INVISIBLE.
            this.column4Row2.setVisibility(View.VISIBLE);
            // The time row uses the same source as the date above.
            if (!TextUtils.isEmpty(transaction.getCtime())) {
                this.column4Row2.setText(DateUtil.formatTime(transaction.getCtime()));
            } else {
                this.column4Row2.setText(DateUtil.formatTime(transaction.getCtimestamp()));
            }
        }

        /**
         * Same eight-code mapping as in the statement adapter; unknown or null codes give an empty
         * label.
         */
        private String actionLabel(String action) {
            if ("BUY".equals(action)) {
                return "买入";
            }
            if ("SELL".equals(action)) {
                return "卖出";
            }
            if ("SELL_SHORT".equals(action)) {
                return "卖空";
            }
            if ("BUY_COVER".equals(action)) {
                return "补回";
            }
            if ("PURCHASE".equals(action)) {
                return "申购";
            }
            if ("REDEEM".equals(action)) {
                return "赎回";
            }
            if ("TRANSFER_IN".equals(action)) {
                return "银正转入";
            }
            if ("TRANSFER_OUT".equals(action)) {
                return "银正转出";
            }
            return "";
        }

        /**
         * Starts with three spaces, or six for HK rows; on one device model both are doubled to
         * six or twelve. Only the prefix is shrunk to 80% size. For example, an HK row on that
         * model gets twelve spaces and a span from index 0 to 12.
         */
        private SpannableStringBuilder buildPrefixedText(String text, boolean isHK) {
            String prefix = isHK ? "      " : "   ";
            // This device model needs a wider prefix for the action tags to fit
            if (NetworkUtil.getDeviceModel().equals("Vivo_Y51A")) {
                prefix = isHK ? "            " : "      ";
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(prefix + text);
            ssb.setSpan(new RelativeSizeSpan(0.8f), 0, prefix.length(), 17);
            return ssb;
        }
    }
}
