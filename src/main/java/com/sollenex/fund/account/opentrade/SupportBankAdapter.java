/*
 * Lists the banks whose displayFlag is "1" under one header row that links to the bank list on
 * page 40. Position 0 is the header and each later position maps to banks.get(position - 1), so
 * getItemCount reports one more than the number of banks. When no banks are set it reports zero,
 * so the header is hidden as well. Each bank row shows the bank's icon URI, its name, an optional
 * tag, and its per-transaction and daily limits; the divider is hidden on the last row.
 */
package com.sollenex.fund.account.opentrade;

import com.sollenex.fund.account.R;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.model.SupportBank;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

public class SupportBankAdapter extends BaseBankAdapter {

    @Override
    protected boolean isBankVisible(SupportBank bank) {
        // Only an exact "1" passes; a null flag fails without throwing because the string literal
        // is the receiver of equals.
        return "1".equals(bank.displayFlag);
    }

    // 2: header row, 0: bank row
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 2;
        else
            return 0;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The second argument is the view type returned by getItemViewType, not a position.
        if (i == 2) {
            View view = ViewInflater.inflate(R.layout.item_recommend_bank_head, viewGroup, false);
            return new HeaderHolder(view);
        }
        View view = ViewInflater.inflate(R.layout.item_support_bank_list, viewGroup, false);
        return new BankItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (getItemViewType(i) == 0) {
            BankItemHolder holder = (BankItemHolder) viewHolder;
            // Shifted by one because position 0 holds the header.
            SupportBank bank = banks.get(i - 1);
            try {
                // Uri.parse throws on a null icon; the catch then sets an empty URI so a reused
                // holder does not keep an earlier bank's image.
                Uri uri = Uri.parse(bank.icon);
                holder.icon.setImageURI(uri);
            } catch (Exception e) {
                holder.icon.setImageURI("");
            }
            holder.nameText.setText(bank.name);
            // Tag visibility is set in both branches because holders are reused across banks.
            if (!TextUtils.isEmpty(bank.tag)) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(bank.tag);
            } else {
                holder.tagText.setVisibility(View.GONE);
            }
            try {
                // A limit of 0 means no limit. Any other value is shown as a formatted amount. A
                // null or non-numeric limit is logged, and limitText is cleared.
                String dayLimit = Double.parseDouble(bank.dayLimit) == 0 ? "单日无限额" : String.format("单日限额%s", NumberFormatUtils.formatYuanAmount(Double.parseDouble(bank.dayLimit)));
                String onceLimit = Double.parseDouble(bank.onceLimit) == 0 ? "单笔无限额" : String.format("单笔限额%s", NumberFormatUtils.formatYuanAmount(Double.parseDouble(bank.onceLimit)));
                // The per-transaction limit comes first, then the daily limit, separated by a
                // space.
                holder.limitText.setText(String.format("%s %s", onceLimit, dayLimit));
            } catch (Exception e) {
                Logger.logError(e);
                holder.limitText.setText("");
            }
            // The last position is the last bank: with 3 banks the count is 4, so the divider is
            // hidden at position 3.
            if (i == getItemCount() - 1) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(i) == 2) {
            // The header link's click listener is set again on each bind of the header.
            viewHolder.itemView.findViewById(R.id.tv_recommend_head_link_all).setOnClickListener(view -> onRecommendAllClick(view));
        }
    }


    private void onRecommendAllClick(View view) {
        RouteManager.getInstance().openPageSimple(windowController, 40);
        EventUtils.trackEvent(10800, 9);
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than 1 for an empty list, so no header is shown without banks.
        if (banks.size() == 0) return 0;
        return banks.size() + 1;
    }
}
