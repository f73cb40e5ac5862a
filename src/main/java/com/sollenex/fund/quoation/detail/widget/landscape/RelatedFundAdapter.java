/*
 * Binds related funds into landscape rows. Each row shows a fund's name and tag, then a strip of
 * nine value cells that createFundCell builds afresh on every bind. The constructor copies its
 * list into items. The offset passed in through setScrollOffset is applied to each strip as it
 * binds, so newly shown rows start at the same horizontal position as the rest. Tapping a row
 * finishes the activity, if there is one, and opens the fund's link.
 */
package com.sollenex.fund.quoation.detail.widget.landscape;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.model.fund.EvaRelatedFund;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

import java.util.ArrayList;
import java.util.List;

public class RelatedFundAdapter extends RecyclerView.Adapter implements ScrollOffsetListener {

    /**
     * Holds a copy of the constructor's list. getItemCount and bindItem read it directly, so any
     * change to it shows only after the adapter is notified.
     */
    public List<EvaRelatedFund> items = new ArrayList<>();
    // 父 view currently scrolled offset
    public int scrollOffset;
    /**
     * Serves as a context for opening a fund's link, and is the screen that a row tap finishes.
     */
    public Activity activity;

    public RelatedFundAdapter(Activity activity, List<EvaRelatedFund> list) {
        this.activity = activity;
        items.clear();
        items.addAll(list);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((RelatedFundViewHolder) holder, position);
    }

    public RelatedFundViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fund_landscape_rv_item, parent, false);
        return new RelatedFundViewHolder(view);
    }

    public void bindItem(RelatedFundViewHolder holder, int position) {
        // With an empty list nothing is bound. Otherwise position is used as an index into items,
        // and getItemCount keeps it below the list's size.
        if (items == null || items.size() < 1) {
            return;
        }
        final EvaRelatedFund fund = items.get(position);
        if (fund != null) {
            holder.nameView.setText(fund.getFdName());
            holder.tagView.setText(fund.getTag());
            // A recycled holder still carries the previous fund's cells, so they are cleared
            // before the nine new ones are added. Without this, the strip would grow on every
            // rebind.
            holder.cellContainer.removeAllViews();
            // The first cell is 100dp wide and the other eight are 80dp, each with a 10dp right
            // margin, so the strip is 100 + 8 × 80 + 9 × 10 = 830dp wide. Cells passed true go
            // through the change-percent text sizing; rate and scale are set as plain text.
            holder.cellContainer.addView(createFundCell(fund.getAlphaOfHalfYear(), 100, holder.cellContainer, true));

            holder.cellContainer.addView(createFundCell(FundStringUtil.formatNumberString(fund.getRate()) + "", 80, holder.cellContainer, false));
            holder.cellContainer.addView(createFundCell(fund.getScale(), 80, holder.cellContainer, false));

            holder.cellContainer.addView(createFundCell(fund.getHalfYear(), 80, holder.cellContainer, true));
            holder.cellContainer.addView(createFundCell(fund.getOneYear(), 80, holder.cellContainer, true));
            holder.cellContainer.addView(createFundCell(fund.getThreeYear(), 80, holder.cellContainer, true));
            holder.cellContainer.addView(createFundCell(fund.getFiveYear(), 80, holder.cellContainer, true));
            holder.cellContainer.addView(createFundCell(fund.getThisYear(), 80, holder.cellContainer, true));

            holder.cellContainer.addView(createFundCell(fund.getSinceFound(), 80, holder.cellContainer, true));
            /*
            同步父view滚动位置
             */
            holder.cellContainer.scrollTo(scrollOffset, 0);

            // The activity is finished before the link opens. The host activity from
            // ActivityHandler is preferred as the context; this adapter's activity is used only
            // when there is no host activity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        activity.finish();
                    }
                    if (ActivityHandler.getInstance().getHostActivity() == null) {
                        RouteManager.getInstance().openUrlFromContext(activity, fund.getLinkUrl());
                    } else {
                        RouteManager.getInstance().openUrlFromContext(ActivityHandler.getInstance().getHostActivity(), fund.getLinkUrl());

                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Inflates one cell whose width is dp converted to pixels and truncated to an int, and which
     * fills the row's height. Null or empty text shows as "--".
     */
    public View createFundCell(String text, int dp, LinearLayout parent, boolean isChangePercents) {
        if (text == null) {
            text = "";
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fund_scrollable_fund_item, parent, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtils.dipToPxFloat(dp), ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, ResourceUtil.dpToPx(10), 0);
        v.setLayoutParams(params);
        TextView cellTextView = v.findViewById(R.id.title);
        if (TextUtils.isEmpty(text)) {
            cellTextView.setText("--");
        } else {
            if (isChangePercents) {
                FundStringUtil.setChangeTextSize(text, cellTextView, 14, 14);
            } else {
                cellTextView.setText(text);
            }
        }
        return v;
    }

    @Override

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

}
