/*
 * Shows the candidate target plans in a RecyclerView and inserts one text header before the first
 * plan that cannot be bought. updateItems sorts the incoming list so that higher status values
 * come first. It then records the index of the first status-0 item as separatorPosition and
 * refreshes the list. getItemCount, getItemViewType and onBindViewHolder treat that position as
 * the header and shift every later position back by one. Clicks on enabled rows are matched back
 * to a plan by its code and reported through PlanSelectListener.
 */
package com.sollenex.fund.trade.transform;

import com.sollenex.fund.trade.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.plan.PlanConvertItem;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.ui.widget.TopicItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlanConvertListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Builds the header row in code rather than from a layout: a 12sp TextView with 12dp side
         * padding and 4dp vertical padding. It carries no data, so binding never touches it.
         */
        static HeaderViewHolder create(Context context) {
            TextView textView = new TextView(context);
            textView.setText("以下组合最低买入金额高于转出组合可用金额：");
            textView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            textView.setPadding(ResourceUtil.dpToPx(12), ResourceUtil.dpToPx(4), ResourceUtil.dpToPx(12), ResourceUtil.dpToPx(4));
            textView.setTextSize(12);
            return new HeaderViewHolder(textView);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
            // The cast holds because create always wraps a TopicItem.
            this.topicItem = (TopicItem) itemView;
        }

        public TopicItem topicItem;

        public static ItemViewHolder create(Context context) {
            TopicItem topicItem = new TopicItem(context);
            return new ItemViewHolder(topicItem);
        }
    }

    private Context context;
    private List<PlanConvertItem> items;
    private View.OnClickListener itemClickListener;

    /**
     * Holds -1 when the list is empty or every item has a non-zero status. Otherwise it is the
     * adapter position of the header, which equals the index of the first status-0 item in the
     * sorted list.
     */
    private int separatorPosition = -1;//从这条数据开始算不可放入

    private PlanSelectListener selectListener;

    public void setSelectListener(PlanSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public PlanConvertListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBindViewHolder sets this tag, together with this listener, only on status-1
                // rows. The first item whose code matches supplies the name that is passed on.
                String planCode = (String) v.getTag(R.string.key_plancode);
                for (PlanConvertItem item : items) {
                    if (item.planCode.get().equals(planCode)) {
                        if (selectListener != null) selectListener.onPlanSelected(planCode, item.planName.orNull());
                        break;
                    }
                }
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the header and type 1 is a plan row; onCreateViewHolder switches on the same
        // two values.
        if (position == separatorPosition) return 2;
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) return HeaderViewHolder.create(context);
        return ItemViewHolder.create(context);
    }

    /**
     * 由于增加了一个separator(分割提示，如以下组合不可买入，假设需要展示一个这样的分割view，那么在这个position需要特殊处理
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == separatorPosition) {//这里是分割条位置
            return;
        }
        Logger.log("pos=" + position + " len=" + items.size() + " seppos=" + separatorPosition);
        // Example: sorted statuses [1,1,0,0] give separatorPosition 2 and 5 positions. Position 2
        // is the header, position 3 binds items[2] and position 4 binds items[3]. With no header,
        // a position maps straight to the same index.
        PlanConvertItem item = (position >= separatorPosition && separatorPosition >= 0) ? items.get(position - 1) : items.get(position); //假设separator位置在5,，那么5这个位置是separator，虚拟长度增加1
        TopicItem topicItem = ((ItemViewHolder) holder).topicItem;
        topicItem.setFundName(item.planName.or(""));
        topicItem.setYieldName(item.yieldName.or(""));
        topicItem.setRiseText(item.yield.orNull() == null ? "" : NumberFormatUtils.formatTwoDecimals(item.yield.get()));
        topicItem.setTips(item.tips.or(""));
        topicItem.setSales(String.format("已售%s元", NumberFormatUtils.formatNumber(item.sales.or(0f), false)));
        topicItem.setBtnBuyText("立即转入");
        // Only status 1 enables the button; any other value, including a missing status, leaves it
        // disabled.
        topicItem.setBtnBuyEnable(item.status.or(0) == 1);
        if (item.status.or(0) == 1) {
            topicItem.setTag(R.string.key_plancode, item.planCode.orNull());
            topicItem.setOnClickListener(itemClickListener);
        } else {
            // Views are recycled, so a row last bound to a buyable plan would stay clickable
            // unless its listener is cleared here.
            topicItem.setOnClickListener(null);
        }
    }


    @Override
    public int getItemCount() {
        return items.size() + (separatorPosition == -1 ? 0 : 1);
    }

    public void updateItems(List<PlanConvertItem> list) {
        // The sort runs on the caller's list in place before it is copied into items, so the
        // caller's list ends up reordered as well.
        sortAndLocateSeparator(list);
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    private void sortAndLocateSeparator(List<PlanConvertItem> list) {
        // Sorts by status in descending order, counting a missing status as 0. Collections.sort is
        // stable, so plans with equal status keep their incoming order.
        Collections.sort(list, new Comparator<PlanConvertItem>() {//排个序，所有待售组合排在前
            @Override
            public int compare(PlanConvertItem o1, PlanConvertItem o2) {
                return o2.status.or(0).compareTo(o1.status.or(0));
            }
        });
        int cursor = 0;
        int len = list.size();
        // Reset first, so that a list with no status-0 item removes a header left over from the
        // previous update.
        separatorPosition = -1;
        while (cursor < len) {
            if (list.get(cursor).status.or(0) == 0) {
                separatorPosition = cursor;
                break;
            }
            cursor++;
        }

    }

    public interface PlanSelectListener {
        void onPlanSelected(String target_code, String target_name);

    }
}
