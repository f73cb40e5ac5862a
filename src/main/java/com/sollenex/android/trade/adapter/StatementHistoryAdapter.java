/*
 * Feeds an expandable list of account statements: each group is a string key shown as a header,
 * and its children are the TradeStatement rows stored under that key in a map. Callers fill the
 * collections returned by getGroupKeys and getChildrenMap, and the list view then pulls counts,
 * items and views through the adapter callbacks. A group whose key is empty, has no list, or has
 * an empty list still reports one child. getChild returns null for that child, and the child
 * holder draws it as a placeholder row. Row views are recycled through holders kept in the view
 * tag, so every bind resets each visibility it touches.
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

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeStatement;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.gear.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatementHistoryAdapter extends BaseExpandableListAdapter {
    /**
     * Ordered group keys; an index in this list is the group position the list view asks for. The
     * list is shared with callers through getGroupKeys, so edits made there change what the
     * adapter reports.
     */
    private List<String> groupKeys = new ArrayList();
    /**
     * Statements per group key, looked up with the strings in groupKeys. A key listed there but
     * absent here yields a single placeholder child.
     */
    private Map<String, List<TradeStatement>> childrenByGroup = new HashMap();
    private TradeAccount account;

    /**
     * Empties both collections in place rather than replacing them, so references already handed
     * out by getGroupKeys and getChildrenMap stay tied to the adapter.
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
     * Never returns zero: out-of-range positions, empty keys, missing lists and empty lists all
     * give 1, which leaves a slot for the placeholder row. For example, a key with three
     * statements gives 3, and a key with an empty list gives 1.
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
     * Returns null for positions outside the key list; getGroupView then binds a null title.
     */
    public Object getGroup(int groupPosition) {
        if (this.groupKeys.size() <= groupPosition || groupPosition < 0) {
            return null;
        }
        return this.groupKeys.get(groupPosition);
    }

    /**
     * Returns null whenever no statement sits at that slot, including the single slot
     * getChildrenCount reserves for an empty group; getChildView passes that null on so the
     * placeholder is shown. An out-of-range group gives a null key, which TextUtils.isEmpty treats
     * as empty.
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
     * Ids are plain positions, which matches hasStableIds returning false.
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
     * Inflates a group row only when no recycled view is given; otherwise it reuses the holder
     * stored in the view's tag, then rebinds the title and arrow for this position.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        StatementGroupHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_history_transaction_list_group_item, parent, false);
            holder = new StatementGroupHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (StatementGroupHolder) view.getTag();
        }
        holder.bind((String) getGroup(groupPosition), isExpanded);
        return view;
    }

    /**
     * Same recycling pattern as getGroupView; a null child from getChild goes straight to bind,
     * which switches the row to its empty layout.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        StatementChildHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_history_transaction_list_child_item, parent, false);
            holder = new StatementChildHolder(view, parent.getContext());
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (StatementChildHolder) view.getTag();
        }
        holder.bind((TradeStatement) getChild(groupPosition, childPosition), parent.getContext(), isLastChild);
        return view;
    }

    /**
     * Statement rows never respond to child clicks.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Returns the live key list, not a copy; changes made through it show up once
     * notifyDataSetChanged is called.
     */
    public List<String> getGroupKeys() {
        return this.groupKeys;
    }

    /**
     * Live map backing getChild and getChildrenCount; a list only appears if its key is also in
     * getGroupKeys.
     */
    public Map<String, List<TradeStatement>> getChildrenMap() {
        return this.childrenByGroup;
    }

    public void setAccount(TradeAccount account) {
        this.account = account;
    }

    /**
     * Caches the arrow and date views of one group row so rebinding skips the view lookups.
     */
    class StatementGroupHolder {
        ImageView arrow;
        TextView date;

        public StatementGroupHolder(View view) {
            this.arrow = (ImageView) view.findViewById(R.id.trade_history_list_group_arrow);
            this.date = (TextView) view.findViewById(R.id.trade_history_list_group_date);
        }

        /**
         * Sets the header text and resolves the arrow drawable from a theme attribute: down when
         * expanded, right when collapsed, so the icon follows the current theme.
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
     * Caches the views of one child row, which holds both a populated item layout and an
     * empty-state layout; bind shows exactly one of them.
     */
    class StatementChildHolder {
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

        /**
         * The empty-state message is the same for every statement row, so it is set once here.
         * Monospace on column1Row2 gives each prefix space from buildPrefixedText a fixed width,
         * and actionTag2 starts hidden until bind finds an HKD statement.
         */
        public StatementChildHolder(View rootView, Context context) {
            this.itemLayout = (LinearLayout) rootView.findViewById(R.id.trade_history_list_item);
            this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.trade_history_list_empty);
            ((TextView) rootView.findViewById(R.id.trade_history_list_empty_desc)).setText(context.getString(R.string.trade_history_statement_no_record_tip));
            this.column1Row1 = (TextView) rootView.findViewById(R.id.column_1_row_1);
            this.column1Row2 = (TextView) rootView.findViewById(R.id.column_1_row_2);
            this.column2Row1 = (TextView) rootView.findViewById(R.id.column_2_row_1);
            this.column2Row2 = (TextView) rootView.findViewById(R.id.column_2_row_2);
            this.column3Row1 = (TextView) rootView.findViewById(R.id.column_3_row_1);
            this.column3Row2 = (TextView) rootView.findViewById(R.id.column_3_row_2);
            this.column4Row1 = (TextView) rootView.findViewById(R.id.column_4_row_1);
            this.column4Row2 = (TextView) rootView.findViewById(R.id.column_4_row_2);
            this.actionTag1 = (TextView) rootView.findViewById(R.id.action_tag1);
            this.actionTag2 = (TextView) rootView.findViewById(R.id.action_tag2);
            this.column1Row2.setTypeface(Typeface.MONOSPACE);
            this.actionTag2.setVisibility(View.GONE);
        }

        public void bind(TradeStatement statement, Context context, boolean isLastChild) {
            // Null marks the placeholder slot of an empty group; only the empty layout is shown
            // and no field is bound.
            if (statement == null) {
                this.itemLayout.setVisibility(View.GONE);
                this.emptyLayout.setVisibility(View.VISIBLE);
                return;
            }
            // Both layouts are reset on every bind because a recycled view may last have shown the
            // placeholder.
            this.itemLayout.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
            // The title falls back to bizName when the short name is empty.
            if (TextUtils.isEmpty(statement.getSname())) {
                this.column1Row1.setText(statement.getBizName());
            } else {
                this.column1Row1.setText(statement.getSname());
            }
            // The subtitle prefers bizName and falls back to the label for the action code. The
            // HKD check widens the prefix from three to six spaces, which is the same condition
            // that shows actionTag2 below.
            if (TextUtils.isEmpty(statement.getBizName())) {
                this.column1Row2.setText(buildPrefixedText(actionLabel(statement.getAction()), "HKD".equals(statement.getCostPriceCurrency())));
            } else {
                this.column1Row2.setText(buildPrefixedText(statement.getBizName(), "HKD".equals(statement.getCostPriceCurrency())));
            }
            this.actionTag1.setBackgroundResource(TradeUtils.getActionTagBackground(statement.getAction()));
            // HKD statements show the second tag; every other currency hides it, which also clears
            // a tag left visible by a recycled row.
            if ("HKD".equals(statement.getCostPriceCurrency())) {
                this.actionTag2.setVisibility(View.VISIBLE);
            } else {
                this.actionTag2.setVisibility(View.GONE);
            }
            // Positive amounts get an explicit plus sign, while negatives already carry a minus
            // from the format. For example, 12.5 shows as "+12.50" and -3 shows as "-3.00".
            this.column2Row1.setText((statement.getOccurBalance() > 0.0d ? "+" : "") + String.format("%.2f", new Object[]{Double.valueOf(statement.getOccurBalance())}));
            // Yellow for positive, blue for negative, and the theme's first-level text color for
            // exactly zero.
            int color = statement.getOccurBalance() > 0.0d ? ResourceUtil.getColor(R.color.primary_yellow) : statement.getOccurBalance() < 0.0d ? ResourceUtil.getColor(R.color.primary_blue) : ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, context.getTheme());
            this.column2Row1.setTextColor(color);
            this.column2Row2.setText(String.format("%.2f", new Object[]{Double.valueOf(statement.getCommissionFees())}));
            this.column3Row1.setText(String.format("%.2f", new Object[]{Double.valueOf(statement.getPostBalance())}));
            // The date and time rows both come from the same statement timestamp, and the time row
            // is made visible on each bind.
            this.column4Row1.setText(DateUtil.formatTimestampDate(statement.getTimestamp()));
            this.column4Row2.setVisibility(View.VISIBLE);
            this.column4Row2.setText(DateUtil.formatTimestampTime(statement.getTimestamp()));
        }

        /**
         * Maps eight known action codes to fixed display labels; any other code, or null, gives an
         * empty string, which leaves only the prefix in the subtitle.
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
         * Reserves leading blank space, three spaces normally or six when isHK is true, and
         * shrinks only that prefix to 80% size. For example, text "X" with isHK true becomes six
         * spaces followed by "X", with the span covering indices 0 to 6.
         */
        private SpannableStringBuilder buildPrefixedText(String text, boolean isHK) {
            String prefix = isHK ? "      " : "   ";
            SpannableStringBuilder ssb = new SpannableStringBuilder(prefix + text);
            ssb.setSpan(new RelativeSizeSpan(0.8f), 0, prefix.length(), 17);
            return ssb;
        }
    }
}
