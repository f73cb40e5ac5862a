/*
 * Lists paper trading accounts to choose from, grouped by account class type, with the current
 * choice marked. The adapter holds the list and the selected account given at construction. For
 * each row, bindItemHolder works out whether it is selected and whether it starts a new group, and
 * ViewHolder.bind draws the row from that. Clicks on the row, its create button and its manage
 * link go to an optional Listener set through setListener. The handlers read it at click time, so
 * it may be set after binding.
 */
package com.sollenex.android.trade.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.xueying.trade.account.model.PaperAccount;

import java.util.List;

public class PaperAccountChooseItemAdapter extends RecyclerView.Adapter {
    /**
     * Grouping only compares each row with its neighbour, so accounts of one class type must sit
     * next to each other to share a header.
     */
    private List<PaperAccount> accounts;
    private Listener listener;
    /**
     * Matched by account id rather than by identity, so an equal account from another list still
     * counts as selected.
     */
    private PaperAccount selectedAccount;

    public interface Listener {
        void onAccountClick(PaperAccount paperAccount);

        void onCreateAccountClick(PaperAccount paperAccount);

        void onManageClick();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // createItemHolder is the only place holders are made here, so the cast holds.
        bindItemHolder((ViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The list is stored, not copied; later changes to it show only after the adapter is notified.
     */
    public PaperAccountChooseItemAdapter(List accounts, PaperAccount selectedAccount) {
        this.accounts = accounts;
        this.selectedAccount = selectedAccount;
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_paper_account_choose_item, parent, false));
    }

    public void bindItemHolder(ViewHolder viewHolder, int position) {
        // Positions past the list end are skipped, and such a row keeps whatever it showed before.
        if (position < this.accounts.size()) {
            PaperAccount paperAccount = this.accounts.get(position);
            // A row is selected only if it has a non-empty account id equal to the selected one's.
            // A row starts a group when it is first or its class type differs from the row above,
            // e.g. types FIXED, FIXED, MATCH give headers on rows 0 and 2.
            viewHolder.bind(paperAccount, this.selectedAccount != null && !TextUtils.isEmpty(paperAccount.getAccountId()) && paperAccount.getAccountId().equals(this.selectedAccount.getAccountId()), position == 0 || !this.accounts.get(position - 1).getAccountClassType().equals(paperAccount.getAccountClassType()));
        }
    }

    @Override
    public int getItemCount() {
        // Unlike bindItemHolder, this tolerates a null list and reports zero rows.
        List<PaperAccount> list = this.accounts;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.account_icon)
        ImageView accountIcon;
        @BindView(R.id.account_name)
        TextView accountName;
        /**
         * The account last bound; the click handlers read it so that a recycled holder reports its
         * current row.
         */
        private PaperAccount account;
        /**
         * The layout's own button text, kept so that non-match rows can restore it after a match
         * row replaced it.
         */
        private CharSequence createAccountText;
        @BindView(R.id.coming_soon)
        View comingSoon;
        @BindView(R.id.create_account)
        TextView createAccount;
        @BindView(R.id.selected)
        ImageView selected;
        @BindView(R.id.simulate_manager)
        TextView simulateManager;
        @BindView(R.id.type_name)
        TextView typeName;

        public ViewHolder(View view) {
            super(view);
            // Binding must happen before createAccount is read on the next line.
            ButterKnife.bind(this, view);
            this.createAccountText = this.createAccount.getText();
        }

        /**
         * isSelected marks the selected row. startsGroup says whether this row starts a new group
         * and shows the group header.
         */
        public void bind(PaperAccount paperAccount, boolean isSelected, boolean startsGroup) {
            this.account = paperAccount;
            this.accountName.setText(paperAccount.getAccountClassName());
            this.accountName.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Unselected rows keep the check mark's space, so names stay aligned.
            this.selected.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            // Header text and the manage link depend on class type: FIXED and MATCH hide the link,
            // and a SimulateAccount shows it.
            if (startsGroup) {
                this.typeName.setVisibility(View.VISIBLE);
                if ("FIXED".equals(this.account.getAccountClassType())) {
                    this.typeName.setText("\u6a21\u62df\u4ea4\u6613\u8d26\u6237");
                    this.simulateManager.setVisibility(View.GONE);
                } else if ("MATCH".equals(this.account.getAccountClassType())) {
                    this.typeName.setText("\u6a21\u62df\u5927\u8d5b\u8d26\u6237");
                    this.simulateManager.setVisibility(View.GONE);
                } else if (this.account instanceof SimulateAccount) {
                    this.typeName.setText("\u6a21\u62df\u76c8\u4e8f\u7ec4\u5408");
                    this.simulateManager.setVisibility(View.VISIBLE);
                }
            } else {
                // Rows inside a group hide both header and link, since a recycled holder may still
                // show them.
                this.simulateManager.setVisibility(View.GONE);
                this.typeName.setVisibility(View.GONE);
            }
            // SimulateAccount rows use a fixed flag icon; other rows use the icon resource the
            // account supplies.
            if (this.account instanceof SimulateAccount) {
                this.accountIcon.setBackgroundResource(R.drawable.xy_icon_flag_moni);
            } else {
                this.accountIcon.setVisibility(View.VISIBLE);
                this.accountIcon.setBackgroundResource(this.account.accountIconResId());
            }
            // NOTOPEN shows the create button, TOOPEN shows the coming-soon label, and any other
            // status shows neither.
            PaperAccount.Status status = this.account.getStatus();
            if (PaperAccount.Status.NOTOPEN.equals(status)) {
                this.createAccount.setVisibility(View.VISIBLE);
                this.comingSoon.setVisibility(View.GONE);
                // Match accounts get a fixed label; all others get the saved layout text.
                if (this.account.isMatchType()) {
                    this.createAccount.setText("\u62a5\u540d");
                } else {
                    this.createAccount.setText(this.createAccountText);
                }
            } else if (PaperAccount.Status.TOOPEN.equals(status)) {
                this.comingSoon.setVisibility(View.VISIBLE);
                this.createAccount.setVisibility(View.GONE);
            } else {
                this.createAccount.setVisibility(View.GONE);
                this.comingSoon.setVisibility(View.GONE);
            }
            // The listeners are rebuilt on every bind and read listener and account at click time,
            // so with no listener set the clicks do nothing.
            this.createAccount.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    if (PaperAccountChooseItemAdapter.this.listener != null) {
                        PaperAccountChooseItemAdapter.this.listener.onCreateAccountClick(ViewHolder.this.account);
                    }
                }
            });
            this.simulateManager.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    if (PaperAccountChooseItemAdapter.this.listener != null) {
                        PaperAccountChooseItemAdapter.this.listener.onManageClick();
                    }
                }
            });
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PaperAccountChooseItemAdapter.this.listener != null) {
                        PaperAccountChooseItemAdapter.this.listener.onAccountClick(ViewHolder.this.account);
                    }
                }
            });
        }
    }
}
