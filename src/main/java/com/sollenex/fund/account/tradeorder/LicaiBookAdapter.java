/*
 * Turns paged LicaiBookRsp responses into list rows for scheduled purchases. updateItems merges
 * pages into one flat list and tracks the highest page number, and getView recycles or inflates a
 * row and fills it through bindItem. Each row shows the plan name, a warning, the amount, the
 * payment account, the next execution date, and a text color and status label that depend on the
 * status. Tapping a row opens page 130 with the item under "key_data", and its info button opens
 * an explanation dialog on the WindowController's host activity.
 */
package com.sollenex.fund.account.tradeorder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.logging.core.Logger;
import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.LicaiBookRsp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicaiBookAdapter extends BaseAdapter {

    WindowController windowController;
    public List<LicaiBookRsp.Item> items = new ArrayList<>();
    boolean enabled = true;
    /**
     * Highest page number merged so far; it starts at 0, so the first page received counts as
     * newer.
     */
    public int currentPage;

    public LicaiBookAdapter( WindowController windowController) {
        this.windowController = windowController;
    }

    /**
     * A null response clears the list. A page numbered above currentPage is appended, and page 1
     * always replaces everything. Example: with currentPage 0, page 1 is appended, then cleared
     * and re-added, leaving exactly page 1's items. With currentPage 3, page 2 is ignored and page
     * 4 is appended.
     */
    void updateItems(LicaiBookRsp groups) {
        if (groups == null) {
            items.clear();
            notifyDataSetChanged();
            return;
        }
        if (groups.current_page > currentPage) {
            items.addAll(groups.items);
            currentPage = groups.current_page;
        }

        //用来重新加载第一页的情况
        if (groups.current_page == 1) {
            items.clear();
            items.addAll(groups.items);
            currentPage = groups.current_page;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Recycled row views keep the previous item's texts, colors and visibility until bindItem
        // sets them again.
        if(contentView == null) {
            contentView = ViewInflater.inflate(R.layout.licai_book_item, parent, false);
        }
        bindItem(items.get(position), contentView);
        // Only the last row shows the bottom margin; the else branch hides it on recycled views.
        if (position == items.size() - 1) {
            contentView.findViewById(R.id.margin).setVisibility(View.VISIBLE);
        }
        else {
            contentView.findViewById(R.id.margin).setVisibility(View.GONE);
        }
        return contentView;
    }

    private void bindItem(LicaiBookRsp.Item info, View infoView) {
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle  =new Bundle();
                bundle.putParcelable("key_data",info);
                RouteManager.getInstance().openPage(windowController, 130, bundle);
            }
        });
        if (!TextUtils.isEmpty(info.plan_name)) {
            ((TextView)infoView.findViewById(R.id.name)).setText(info.plan_name);
        }
        if (!TextUtils.isEmpty(info.plan_name)) {
            ((TextView)infoView.findViewById(R.id.name)).setText(info.plan_name);
        } else {
            ((TextView)infoView.findViewById(R.id.name)).setText("");
        }
        if (!TextUtils.isEmpty(info.warn_msg)) {
            ((TextView)infoView.findViewById(R.id.warning_text)).setText(info.warn_msg);
            infoView.findViewById(R.id.warning_text).setVisibility(View.VISIBLE);
        } else {
            infoView.findViewById(R.id.warning_text).setVisibility(View.GONE);
        }
        // Only a positive amount is written to the row. Zero or negative values clear the amount and are logged.
        if (info.amount > 0) {
            ((TextView)infoView.findViewById(R.id.buy_amount)).setText(NumberFormatUtils.formatTwoDecimals(info.amount) + "元");
        } else {
            ((TextView)infoView.findViewById(R.id.buy_amount)).setText("");
            Logger.log("exception: amount = " + info.amount);

        }
        Logger.log("channel_view:" + info.channel_view);
        // A cash channel shows the xianjinbao string resource instead of a bank name and card
        // digits.
        if (PayChannel.isCashChannel(info.channel_view)) {
            ((TextView)infoView.findViewById(R.id.licai_bank_name)).setText(R.string.xianjinbao);
        } else {
            String bankLastNumber = ResourceUtil.getString(R.string.aip_bank_last_number_default);
            if (!TextUtils.isEmpty(info.bankcard_no)) {
                // Keeps the last four characters of the card number, so a card ending in 5678
                // shows as bank_name(5678).
                bankLastNumber = info.bankcard_no.subSequence(info.bankcard_no.length() - 4, info.bankcard_no.length()).toString();
            }
            if (TextUtils.isEmpty(info.bank_name)) {
                ((TextView)infoView.findViewById(R.id.licai_bank_name)).setText("");
            } else {
                ((TextView)infoView.findViewById(R.id.licai_bank_name)).setText(info.bank_name + "(" + bankLastNumber + ")");
            }
        }

        ((TextView)infoView.findViewById(R.id.licai_next_time)).setText(DateUtils.formatDate( new Date(info.next_execute_date_ts), DateUtils.datePattern));
        infoView.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog();
            }
        });

        // Only a status exactly equal to "new" (case-sensitive) shows tv_status and uses the
        // level2 color. Every other status uses level3 and hides tv_status with INVISIBLE, which
        // keeps its space. Both branches set all four text colors, so a recycled row never keeps
        // an earlier row's colors.
        if(info.status.equals("new")) {
            infoView.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
            ((TextView) infoView.findViewById(R.id.name)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            ((TextView) infoView.findViewById(R.id.buy_amount)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            ((TextView) infoView.findViewById(R.id.licai_bank_name)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            ((TextView) infoView.findViewById(R.id.licai_next_time)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        }
        else {
            ((TextView) infoView.findViewById(R.id.name)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            ((TextView) infoView.findViewById(R.id.buy_amount)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            ((TextView) infoView.findViewById(R.id.licai_bank_name)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            ((TextView) infoView.findViewById(R.id.licai_next_time)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));

            infoView.findViewById(R.id.tv_status).setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Shows the same aip_item_info message as the plan list's dialog, with a single button that
     * dismisses it.
     */
    private void showInfoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(windowController.getHostActivity());
        dialog.setMessage(ResourceUtil.getString(R.string.aip_item_info));
        dialog.setNegativeButton(ResourceUtil.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

}
