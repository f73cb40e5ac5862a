/*
 * Shows a list of simulated trades in a RecyclerView, with one header row first, one footer row
 * last and the transactions in between. getItemViewType maps each adapter position to header,
 * footer, section or item, and onCreateViewHolder uses that type to pick a view.
 * TransactionViewHolder looks up its child views only for plain items. bind then either fills a
 * section row's date or fills a full trade row, including the optional description and comment
 * block. The header and footer views must be set before the list is first laid out, because their
 * holders wrap those exact View objects.
 */
package com.sollenex.android.trade.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.widget.DINAutoResizeTextView;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.text.DecimalFormat;
import java.util.List;

public class SimulateTransactionAdapter extends RecyclerView.Adapter<SimulateTransactionAdapter.TransactionViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and in the
     * holder constructor; the default branch of the switch treats any unknown type as an item.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_HEADER = 1;
    private final int TYPE_FOOTER = 2;
    private final int TYPE_SECTION = 3;

    /**
     * Both counts are fixed at one, so adapter positions are shifted by one relative to the
     * transaction list.
     */
    private int headerCount = 1;
    private int footerCount = 1;

    /**
     * Caller-supplied views that are wrapped as-is by the header and footer holders; if they are
     * still null when those holders are created, the holders get a null item view.
     */
    private View headerView;
    private View footerView;

    private OnTransactionLongClickListener listener;

    /**
     * The caller's list reference is kept as given, so changes the caller makes to it show up only
     * after a notify call on this adapter.
     */
    private List<SimulateTransaction> transactions;

    public interface OnTransactionLongClickListener {
        void onItemLongClick(SimulateTransaction simulateTransaction);
    }

    public SimulateTransactionAdapter(List<SimulateTransaction> transactions) {
        this.transactions = transactions;
    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Header and footer reuse the single supplied views, while section and item rows inflate a
        // fresh layout for each holder.
        switch (viewType) {
            case TYPE_HEADER:
                return new TransactionViewHolder(headerView, viewType);
            case TYPE_FOOTER:
                return new TransactionViewHolder(footerView, viewType);
            case TYPE_SECTION:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.simulate_profit_detail_list_item_section, parent, false);
                return new TransactionViewHolder(itemView, viewType);
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.simulate_profit_detail_list_item, parent, false);
                return new TransactionViewHolder(itemView, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        // Only positions between the header and footer bind data. With 3 transactions, positions 1
        // to 3 map to list indexes 0 to 2, and positions 0 and 4 are skipped.
        if (position >= headerCount && position < transactions.size() + headerCount) {
            holder.bind(transactions.get(position - headerCount));
        }
    }

    @Override
    public int getItemCount() {
        // With a null list only the header is counted. Otherwise the count is list size plus
        // header plus footer, for example 3 + 1 + 1 = 5.
        return transactions == null ? headerCount : transactions.size() + headerCount + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount) {
            return TYPE_HEADER;
        }
        // The last transaction sits at size - 1 + headerCount. With 3 transactions that is 3, so
        // position 4 is the footer.
        if (position > transactions.size() - 1 + headerCount) {
            return TYPE_FOOTER;
        }
        // A transaction that carries a non-empty section date becomes a section row; every other
        // transaction is a normal trade row.
        return TextUtils.isEmpty(transactions.get(position - headerCount).getSectionDate()) ? TYPE_ITEM :TYPE_SECTION;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setOnTransactionLongClickListener(OnTransactionLongClickListener listener) {
        this.listener = listener;
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {
        private TextView descView;
        private TextView commentView;
        private View commentBlankView;
        private LinearLayout commentLayout;

        private TextView typeView;
        private DINAutoResizeTextView priceView;
        private DINAutoResizeTextView numView;
        private DINAutoResizeTextView totalView;
        private TextView dateView;

        public TransactionViewHolder(View itemView, int viewType) {
            super(itemView);
            // Only item rows have the trade layout, so the child views are looked up only for
            // them. Section holders keep typeView null, and bind relies on that.
            if (viewType == TYPE_ITEM) {
                findViews();
            }
        }

        private void findViews() {
            descView = (TextView) itemView.findViewById(R.id.simulate_profit_detail_list_item_desc);
            commentView = (TextView) itemView.findViewById(R.id.simulate_profit_detail_list_item_comment);
            commentBlankView = itemView.findViewById(R.id.simulate_profit_detail_list_item_comment_blank);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.simulate_profit_detail_list_item_comment_layout);
            typeView = (TextView) itemView.findViewById(R.id.simulate_profit_detail_list_item_type);
            priceView = (DINAutoResizeTextView) itemView.findViewById(R.id.simulate_profit_detail_list_item_price);
            numView = (DINAutoResizeTextView) itemView.findViewById(R.id.simulate_profit_detail_list_item_num);
            totalView = (DINAutoResizeTextView) itemView.findViewById(R.id.simulate_profit_detail_list_item_total);
            dateView = (TextView) itemView.findViewById(R.id.simulate_profit_detail_list_item_date);
            commentView.setVisibility(View.GONE);

            setupTextView(priceView);
            setupTextView(numView);
            setupTextView(totalView);
        }

        /**
         * Gives the three numeric fields an 8dp lower size limit, a trailing ellipsis and a single
         * line, so long values shrink or truncate instead of wrapping.
         */
        private void setupTextView(DINAutoResizeTextView textView) {
            textView.setMinTextSize(DensityUtils.dpToPx(8.0F));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine();
        }

        private void autoResize(final DINAutoResizeTextView textView) {
            // The resize is queued with post, so it runs later on the view's thread after bind has
            // set the new text, not in the middle of binding.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.resizeText();
                }
            });
        }

        public void bind(final SimulateTransaction simulateTransaction) {
            // A null typeView marks a section holder. Such a row only shows the section date and
            // skips all trade fields and the long-click setup.
            if (typeView == null) {
                if (!TextUtils.isEmpty(simulateTransaction.getSectionDate())) {
                    TextView sectionView = itemView.findViewById(R.id.simulate_profit_detail_list_item_section);
                    sectionView.setText(simulateTransaction.getSectionDate());
                }
                return;
            }

            typeView.setText(simulateTransaction.getTypeName());
            priceView.setText(TradeUtils.formatPrice(simulateTransaction.getPrice()));
            numView.setText(new DecimalFormat("").format(simulateTransaction.getShares()));
            totalView.setText(TextFormatter.formatFixed(simulateTransaction.getAmount(), 2));
            // The time is shown as month and day only, with no year.
            dateView.setText(DateUtil.formatTime(simulateTransaction.getTime(), "MM月dd日"));

            autoResize(priceView);
            autoResize(numView);
            autoResize(totalView);

            // The comment block hides when both texts are empty. The spacer view stays visible
            // only when both are present. For example, a description without a comment shows the
            // description and hides both the comment and the spacer.
            if (TextUtils.isEmpty(simulateTransaction.getDesc()) && TextUtils.isEmpty(simulateTransaction.getComment())) {
                commentLayout.setVisibility(View.GONE);
            }
            else {
                commentLayout.setVisibility(View.VISIBLE);
                commentBlankView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(simulateTransaction.getDesc())) {
                    descView.setText("说明：" + simulateTransaction.getDesc());
                    descView.setVisibility(View.VISIBLE);
                }
                else {
                    descView.setVisibility(View.GONE);
                    commentBlankView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(simulateTransaction.getComment())) {
                    commentView.setText("备注：" + simulateTransaction.getComment());
                    commentView.setVisibility(View.VISIBLE);
                }
                else {
                    commentView.setVisibility(View.GONE);
                    commentBlankView.setVisibility(View.GONE);
                }
            }
            // The listener field is read when the press happens, not when the row is bound, so a
            // listener set after binding still receives the event.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(simulateTransaction);
                    }
                    // Returns false, so the long press is not reported as consumed.
                    return false;
                }
            });
        }
    }
}
