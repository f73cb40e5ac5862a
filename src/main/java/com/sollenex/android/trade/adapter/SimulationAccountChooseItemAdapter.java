/*
 * Shows simulated accounts in a RecyclerView, marks the row whose aid matches the preselected
 * account with a visible check image, and reports taps through a listener. onBindViewHolder works
 * out the selected flag for each row and passes it with the account to ViewHolder.bind, which
 * fills the views and sets a click handler. The handler reads the listener field only when a click
 * happens, so setListener can be called after rows are bound.
 */
package com.sollenex.android.trade.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.view.SimulationAccountChooseDialog;

import java.util.List;

public class SimulationAccountChooseItemAdapter extends RecyclerView.Adapter<SimulationAccountChooseItemAdapter.ViewHolder> {

    private List<SimulateAccount> accounts;
    /**
     * Fixed at construction; nothing in this adapter changes it, so a tap moves the check mark
     * only if the caller builds a new adapter.
     */
    private SimulateAccount selectedAccount;

    private SimulationAccountChooseDialog.OnAccountSelectListener listener;

    class ViewHolder extends RecyclerView.ViewHolder {

        private SimulateAccount account;

        @BindView(R.id.simulation_account_choose_item_name)
        TextView uiName;

        @BindView(R.id.simulation_account_choose_item_check)
        ImageView uiCheck;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(SimulateAccount account, boolean isSelected) {
            this.account = account;

            uiName.setText(account.getName());

            // INVISIBLE keeps the image's layout space in unselected rows, unlike GONE.
            uiCheck.setVisibility(isSelected ? View.VISIBLE :View.INVISIBLE);

            // Each bind replaces the previous click handler; it reads the holder's account field
            // at click time, so a recycled holder reports the account it was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAccountSelected(ViewHolder.this.account);
                    }
                }
            });
        }
    }

    public SimulationAccountChooseItemAdapter(List<SimulateAccount> accounts, SimulateAccount selectedAccount){
        this.accounts = accounts;
        this.selectedAccount = selectedAccount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.simulation_account_choose_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions beyond the list are skipped, which leaves that holder showing its earlier
        // content.
        if (position < this.accounts.size()) {
            // Matching is by aid equality, not by object identity, so a separate SimulateAccount
            // with the same aid still gets the check. Each row's aid must be non-null for equals
            // to be called.
            boolean isSelected  = selectedAccount != null && accounts.get(position).getAid().equals(selectedAccount.getAid());
            holder.bind(accounts.get(position), isSelected);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called to read it.
        return accounts == null ? 0 : this.accounts.size();
    }

    public void setListener(SimulationAccountChooseDialog.OnAccountSelectListener listener){
        this.listener = listener;
    }
}
