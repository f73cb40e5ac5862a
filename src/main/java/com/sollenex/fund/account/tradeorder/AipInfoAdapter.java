/*
 * Turns paged AIPInfoRsp responses into list rows for investment plans. updatePage merges each
 * fetched page into one accumulated PagedGroup, and getView inflates or reuses a row and fills it
 * through bindItem. Each row shows a name, a schedule sentence built from cycle and investDay, the
 * payment account, the next execution date and the pause state. Tapping a row opens page 117 with
 * the item in a Bundle under "key_data", and the row's info button opens a one-button explanation
 * dialog. The WindowController's host activity is used for fonts, dialogs and routing.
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

import com.sollenex.android.event.EventManager;
import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.AIPInfoRsp;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.IntelligentAIPOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.Date;

public class AipInfoAdapter extends BaseAdapter {

    /**
     * Supplies the host activity for fonts and the info dialog, and is passed to RouteManager when
     * a row is tapped.
     */
    WindowController windowController;
    /**
     * Rows of every page loaded so far; its current page is the highest page merged, which
     * updatePage compares incoming pages against.
     */
    public PagedGroup<AIPInfoRsp> aipInfos = new PagedGroup<>();
    boolean enabled = true;


    public AipInfoAdapter(WindowController windowController, boolean enabled) {
        this.windowController = windowController;
        this.enabled = enabled;
        // Reports event 11502 once for each adapter instance, at construction.
        EventManager.getInstance().report(new DJEvent(11502, 1));
    }

    /**
     * A null page empties the list. A page numbered higher than the stored one is appended, and
     * page 1 always replaces the whole list, so a refresh resets paging. Any other repeated or
     * older page is ignored. Example: with pages 1 and 2 loaded, page 3 is appended, page 2 again
     * changes nothing, and page 1 leaves only page 1's rows. When page 1 is also newer than the
     * stored page, it is first appended and then the replace step clears and re-adds it, so it is
     * never held twice.
     */
    void updatePage(PagedGroup<AIPInfoRsp> paged) {
        if (paged == null) {
            aipInfos.clear();
            notifyDataSetChanged();
            return;
        }
        if (paged.getCurrentPage() > aipInfos.getCurrentPage()) {
            aipInfos.addAll(paged);
            aipInfos.setCurrentPage(paged.getCurrentPage());
        }

        //用来重新加载第一页的情况
        if (paged.getCurrentPage() == 1) {
            aipInfos.clear();
            aipInfos.addAll(paged);
            aipInfos.setCurrentPage(paged.getCurrentPage());
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return aipInfos == null ? 0 : aipInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return aipInfos == null ? null : aipInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Row views are recycled, so a reused view still carries the previous item's state until
        // bindItem overwrites it.
        if(contentView == null) {
            contentView = ViewInflater.inflate(R.layout.aip_info_item, parent, false);
        }
        bindItem(aipInfos.get(position), contentView);
        // Only the last row shows the bottom margin view; the else branch hides it again on a
        // recycled view that was last before.
        if (position == aipInfos.size() - 1) {
            contentView.findViewById(R.id.margin).setVisibility(View.VISIBLE);
        }
        else {
            contentView.findViewById(R.id.margin).setVisibility(View.GONE);
        }
        return contentView;
    }

    public static final String[] tradeDayLabels = new String[]{"交易日" };

    /**
     * Indexed by investDay - 2 in bindItem, so investDay 2 selects the first label and investDay 6
     * the fifth.
     */
    public static final String[] weekdayLabels = new String[]{"周一", "周二", "周三", "周四","周五"};
    /**
     * Indexed by investDay - 1, covering days 1 through 28; for example, investDay 15 selects
     * "15日".
     */
    public static final String[] dayOfMonthLabels = new String[]{
            "1日", "2日", "3日", "4日", "5日","6日", "7日", "8日", "9日", "10日","11日", "12日",
            "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日",
            "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日"};


    private void bindItem(AIPInfoRsp info, View infoView) {
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle  =new Bundle();
                bundle.putParcelable("key_data",info);
                RouteManager.getInstance().openPage(windowController, 117, bundle);
            }
        });

        // The intelligent icon shows for any runMode other than TYPE_NORMAL, and is hidden again
        // for normal plans on recycled rows.
        if (info.runMode == IntelligentAIPOrder.TYPE_NORMAL) {
            infoView.findViewById(R.id.intelligent_icon).setVisibility(View.GONE);
        } else {
            infoView.findViewById(R.id.intelligent_icon).setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(info.warn_msg)) {
            infoView.findViewById(R.id.warning_text).setVisibility(View.GONE);
        } else {
            infoView.findViewById(R.id.warning_text).setVisibility(View.VISIBLE);
            ((TextView)infoView.findViewById(R.id.warning_text)).setText(info.warn_msg);
        }




        if (!TextUtils.isEmpty(info.fdName)) {
            ((TextView)infoView.findViewById(R.id.name)).setText(info.fdName);
        } else {
            ((TextView)infoView.findViewById(R.id.name)).setText("");
        }

        // A non-empty planName overwrites the fdName just set, so a plan name takes priority over
        // the fund name.
        if (!TextUtils.isEmpty(info.planName)) {
            ((TextView)infoView.findViewById(R.id.name)).setText(info.planName);
        }
        TextView aipInfoView = ((TextView) infoView.findViewById(R.id.aip_info));
        FontUtils.applyMediumFont(windowController.getHostActivity(), aipInfoView);
        // cycle 为 0 时 investDay 表示每月哪天，为 1 或 2 时表示周几，为 3 时不显示日期
        if (info.cycle == 0) {
            // The schedule text joins the PERIODS_ALL label for the cycle, the day label, the
            // trade_aip string, the amount and the trade_money string. Normal plans show amount
            // formatted to two decimals, and other run modes show scope_amount as given. For a
            // cycle outside 0 to 3, no branch runs and the view keeps its earlier text.
            aipInfoView.setText(PeStoreManager.PERIODS_ALL[info.cycle] + dayOfMonthLabels[info.investDay-1] + ResourceUtil.getString(R.string.trade_aip) +
                    (info.runMode == IntelligentAIPOrder.TYPE_NORMAL ? NumberFormatUtils.formatFixed2(info.amount) : info.scope_amount) +
                    ResourceUtil.getString(R.string.trade_money));
        } else if (info.cycle == 2 || info.cycle == 1) {
            // Cycles 1 and 2 share the weekday lookup; for example, investDay 3 selects the second
            // weekday label.
            aipInfoView.setText(PeStoreManager.PERIODS_ALL[info.cycle] + weekdayLabels[info.investDay - 2] + ResourceUtil.getString(R.string.trade_aip) +
                    (info.runMode == IntelligentAIPOrder.TYPE_NORMAL ? NumberFormatUtils.formatFixed2(info.amount) : info.scope_amount) +
                    ResourceUtil.getString(R.string.trade_money));
        } else if (info.cycle == 3) {
            aipInfoView.setText(PeStoreManager.PERIODS_ALL[info.cycle] + ResourceUtil.getString(R.string.trade_aip) +
                    (info.runMode == IntelligentAIPOrder.TYPE_NORMAL ? NumberFormatUtils.formatFixed2(info.amount) : info.scope_amount) +
                    ResourceUtil.getString(R.string.trade_money));
        }


        // A cash channel shows bank_name alone, with no card digits.
        if (PayChannel.isCashChannel(info.channel_view)) {
            ((TextView)infoView.findViewById(R.id.aip_bank_name)).setText(info.bank_name);
        } else {
            String bankLastNumber = ResourceUtil.getString(R.string.aip_bank_last_number_default);
            if (!TextUtils.isEmpty(info.bankcard_no)) {
                // Keeps the last four characters of the card number, so a number ending in 1234 is
                // shown as bank_name(1234).
                bankLastNumber = info.bankcard_no.subSequence(info.bankcard_no.length() - 4, info.bankcard_no.length()).toString();
            }
            TextView bankNameView = ((TextView)infoView.findViewById(R.id.aip_bank_name));
            FontUtils.applyMediumFont(windowController.getHostActivity(), bankNameView);
            if (TextUtils.isEmpty(info.bank_name)) {
                bankNameView.setText("");
            } else {
                bankNameView.setText(info.bank_name + "(" + bankLastNumber + ")");
            }
        }

        TextView aipNextTime = ((TextView) infoView.findViewById(R.id.aip_next_time));
        FontUtils.applyMediumFont(windowController.getHostActivity(), aipNextTime);
        // next_execute_date_ts is treated as epoch milliseconds by java.util.Date.
        aipNextTime.setText(DateUtils.formatDate( new Date(info.next_execute_date_ts), DateUtils.datePattern));

        infoView.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog();
            }
        });
        // Putting the constant first in equalsIgnoreCase means a null status counts as not paused.
        // A paused plan replaces the date just set with "--" and shows the pause icon. Otherwise
        // INVISIBLE hides the icon but keeps its space.
        if ("pause".equalsIgnoreCase(info.status)) {
            ((TextView)infoView.findViewById(R.id.aip_next_time)).setText("--");
            infoView.findViewById(R.id.pause_text_icon).setVisibility(View.VISIBLE);
        } else {
            infoView.findViewById(R.id.pause_text_icon).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Builds a new dialog on each tap; its only button just dismisses it.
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
