/*
 * Keeps a filtered list of SupportBank entries and a WindowController for RecyclerView adapters
 * that show banks. setBanks copies into the shared banks list only the banks that isBankVisible
 * accepts, so a subclass narrows the list by overriding that hook; by default every bank is
 * accepted. BankItemHolder looks up a bank row's icon, name, tag, limit and divider views, and
 * HeaderHolder wraps a header view unchanged. Subclasses supply view creation, binding and the
 * item count.
 */
package com.sollenex.fund.account.opentrade;

import com.sollenex.fund.account.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.SupportBank;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filter hook that setBanks calls once for each incoming bank; returning true keeps that bank.
     */
    protected boolean isBankVisible(SupportBank bank) {
        return true;
    }

    protected WindowController windowController;
    List<SupportBank> banks = new ArrayList<>();

    static class BankItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView nameText;
        TextView tagText;
        TextView limitText;
        View bottomLine;

        BankItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_img);
            nameText = itemView.findViewById(R.id.tv_bank_name);
            tagText = itemView.findViewById(R.id.tv_bank_tag);
            limitText = itemView.findViewById(R.id.tv_desc);
            bottomLine = itemView.findViewById(R.id.v_item_bottom_line);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Clears the current contents before copying, so each call replaces the list rather than
     * adding to it. It sends no change notification, so the caller must notify the adapter before
     * the RecyclerView redraws.
     */
    void setBanks(List<SupportBank> banks) {
        this.banks.clear();
        for (SupportBank bank : banks) {
            if (isBankVisible(bank)) {
                this.banks.add(bank);
            }
        }
    }

    void setWindowController(WindowController windowController) {
        this.windowController = windowController;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
