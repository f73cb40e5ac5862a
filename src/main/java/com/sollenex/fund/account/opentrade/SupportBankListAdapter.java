/*
 * Feeds a RecyclerView with one header row, one row per supported bank and one tail row, so
 * adapter positions are one ahead of the index into the inherited banks list. getItemViewType maps
 * position 0 to type 2, the last position to type 1 and every other position to type 0, and
 * onCreateViewHolder and onBindViewHolder branch on those same three codes. Bank rows show the
 * icon, name, an optional tag and the single-transaction and daily limits. The header's link opens
 * a help article through RouteManager, using the inherited windowController.
 */
package com.sollenex.fund.account.opentrade;

import com.sollenex.fund.account.R;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.SupportBank;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import org.jetbrains.annotations.NotNull;

public class SupportBankListAdapter extends BaseBankAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The tail row reuses HeaderHolder because neither fixed row binds any per-item data.
        if (viewType == 2) { // head
            View view = ViewInflater.inflate(R.layout.item_support_bank_list_head, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == 1) { //tail
            View view = ViewInflater.inflate(R.layout.item_support_bank_list_tail, parent, false);
            return new HeaderHolder(view);
        } else {
            View view = ViewInflater.inflate(R.layout.item_support_bank_list, parent, false);
            return new BankItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            BankItemHolder bankItemHolder = (BankItemHolder) holder;
            // The header takes position 0, so position 1 maps to banks index 0 and the last bank
            // sits just before the tail.
            SupportBank bank = banks.get(position - 1);
            try {
                Uri uri = Uri.parse(bank.icon);
                bankItemHolder.icon.setImageURI(uri);
            } catch (Exception e) {
                // If the icon string fails to parse, an empty URI is set so a recycled holder does
                // not keep the previous bank's image.
                bankItemHolder.icon.setImageURI("");
            }
            bankItemHolder.nameText.setText(bank.name);
            // Stays -1 when displayFlag is null or non-numeric, which hides the tag below.
            int displayFlag = -1;
            try {
                displayFlag = Integer.parseInt(bank.displayFlag);
            } catch (Exception e) {
                Logger.d(e);
            }
            // The tag shows only when the flag is exactly 1 and the tag text is non-empty;
            // otherwise it is set to GONE so recycled rows don't keep an old tag.
            if (displayFlag == 1 && !TextUtils.isEmpty(bank.tag)) {
                bankItemHolder.tagText.setVisibility(View.VISIBLE);
                bankItemHolder.tagText.setText(bank.tag);
            } else {
                bankItemHolder.tagText.setVisibility(View.GONE);
            }
            // A limit of 0 means no limit. If either limit is null or non-numeric, the limit text
            // is cleared.
            try {
                String dayLimitStr;
                String onceLimitStr;
                // Example: onceLimit "50000" and dayLimit "0" give the formatted
                // single-transaction limit, a space, then "单日无限额", because the once text always
                // comes first in the joined string.
                if (Double.parseDouble(bank.dayLimit) == 0) {
                    dayLimitStr = "单日无限额";
                } else {
                    dayLimitStr = String.format("单日限额%s", NumberFormatUtils.formatAmount(Double.parseDouble(bank.dayLimit)));
                }
                if (Double.parseDouble(bank.onceLimit) == 0) {
                    onceLimitStr = "单笔无限额";
                } else {
                    onceLimitStr = String.format("单笔限额%s", NumberFormatUtils.formatAmount(Double.parseDouble(bank.onceLimit)));
                }

                bankItemHolder.limitText.setText(String.format("%s %s", onceLimitStr, dayLimitStr));
            } catch (Exception e) {
                Logger.d(e);
                bankItemHolder.limitText.setText("");
            }

            // The tail sits at getItemCount() - 1, so getItemCount() - 2 is the last bank row and
            // its divider is hidden. With 3 banks the count is 5 and position 3 hides it. Other
            // rows set VISIBLE explicitly because holders are recycled.
            if (position == getItemCount() - 2) {
                bankItemHolder.bottomLine.setVisibility(View.GONE);
            } else {
                bankItemHolder.bottomLine.setVisibility(View.VISIBLE);
            }


        } else if (getItemViewType(position) == 2) {
            // The click listener is set again on every bind of the header row.
            holder.itemView.findViewById(R.id.tv_bank_list_head_link).setOnClickListener(this::openHelpArticle);

        }
    }

    private void openHelpArticle(View view) {
        RouteManager.getInstance().openUrlSimple(windowController, "https://invest.example/app/article-detail/934.html");
    }


    @Override
    public int getItemCount() {
        // The two extra rows are the header and the tail, so an empty bank list still yields 2
        // rows.
        return banks.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so with an empty bank list position 0 is the header and
        // position 1 is the tail.
        if (position == 0) {
            return 2;
        } else if (position == (getItemCount() - 1)) {
            return 1;
        } else {
            return 0;
        }
    }
}
