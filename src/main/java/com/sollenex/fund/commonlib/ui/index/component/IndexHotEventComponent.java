/*
 * Renders a home-screen card of plan entries: a header with title, subtitle and a "more" link,
 * above a two-column grid of plan cells built from JSON items. bindViewHolder fills the header
 * from the module, then builds a fresh PlanItemAdapter and hands it the module's items. The
 * adapter binds each cell's yield, names and tip, and routes taps on the cell to a plan URL
 * through bindUrl. One GridSpacingDecoration instance is shared by every list this component
 * binds, and setItemWidth sizes each cell from its height. With no items the grid shows four cells
 * whose content is invisible.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexHotEventComponent extends UrlClickDelegate<IndexHotEventComponent.HotEventViewHolder, IndexHotEventComponent.HotEventModule> {
    /**
     * A single decoration instance is reused across binds. bindViewHolder removes it before adding
     * it, so a recycled list never carries it twice.
     */
    GridSpacingDecoration itemDecoration = new GridSpacingDecoration();
    /**
     * The prefix for each cell's link. fd_code is appended directly, so the link is baseUrl, then
     * /plan/, then the code.
     */
    public static final String planUrlPrefix = RouteManager.baseUrl + "/plan/";

    @Override
    public HotEventViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.index_hot_event_component, parent, false);
        return new HotEventViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(HotEventViewHolder holder, HotEventModule module) {

        // For this card the change control is always hidden and the more control always shown.
        // Setting both on every bind resets whatever a recycled holder last showed.
        holder.changeContainer.setVisibility(View.GONE);
        holder.moreIcon.setVisibility(View.VISIBLE);
        holder.moreView.setVisibility(View.VISIBLE);
        holder.moreView.setText(ResourceUtil.getString(R.string.sort_more));
        // A blank title or subtitle from the module falls back to fixed text.
        holder.titleView.setText(FundStringUtil.isEmpty(module.module_title) ? "策略组合" : module.module_title);
        holder.tagIcon.setVisibility(View.GONE);
        holder.subTitleView.setText(FundStringUtil.isEmpty(module.module_sub_title) ? "经典组合,趋势跟投" : module.module_sub_title);

        // A new adapter on each bind means no items carry over from the module this holder showed
        // before.
        PlanItemAdapter adapter = new PlanItemAdapter();
        adapter.setItems(module.items);

        holder.hotEventList.removeItemDecoration(itemDecoration);
        holder.hotEventList.addItemDecoration(itemDecoration);
        // Two columns, so layout positions 0 and 1 form the first row, which GridSpacingDecoration
        // relies on for its top gap.
        holder.hotEventList.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), 2));
        holder.hotEventList.setAdapter(adapter);
        // The more link is fixed and does not depend on the module. key_component_id=4 is appended
        // before the link is bound to the whole more container.
        String moreUrl = "https://fundapp.example/mk-topic/9765241";
        moreUrl = FundStringUtil.appendQueryParam(moreUrl, "key_component_id", "4");
        bindUrl(holder.moreContainer, moreUrl);
    }

    protected IndexHotEventComponent() {
        super(null);
    }

    private class PlanItemAdapter extends RecyclerView.Adapter<PlanItemViewHolder> {

        /**
         * This list is never null. It starts empty and is only replaced by a non-empty list.
         */
        List<JsonObject> items = new ArrayList<>();

        @Override
        public PlanItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Null or empty input is ignored, so the list stays empty and getItemCount reports the
         * four placeholder cells.
         */
        public void setItems(List<JsonObject> items) {
            if (items == null || items.size() == 0) {
                return;
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public PlanItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.index_plan_item, parent, false);
            return new PlanItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PlanItemViewHolder holder, int position) {
            bindItem(holder, position);

        }

        public void bindItem(PlanItemViewHolder holder, int position) {
            // This is the placeholder path. Each of the four cells is bound but its container is
            // made INVISIBLE, so it keeps its grid space without content, and setItemWidth is not
            // reached.
            if (items == null || items.size() == 0) {
                holder.itemContainer.setVisibility(View.INVISIBLE);
                return;
            }
            JsonObject item = items.get(position);
            // The sign of the yield picks the color: above zero gets the up color, exactly zero
            // the balance color, below zero the down color. setPercentSpans then renders the value
            // with the scales 1 and 0.6.
            if (item.has("yield")) {
                Double yield = item.get("yield").getAsDouble();
                if (yield > 0) {
                    holder.yieldView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                } else if (yield == 0) {
                    holder.yieldView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                } else {
                    holder.yieldView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));

                }
                FundViewUtils.setPercentSpans(holder.itemView.getContext(), holder.yieldView, yield,1f,0.6f);
            }

            // Each text field is optional, and a missing key leaves that view with the text it
            // already held.
            if (item.has("yield_name")) {
                holder.yieldNameView.setText(item.get("yield_name").getAsString());
            }

            if (item.has("fd_name")) {
                holder.fundNameView.setText(item.get("fd_name").getAsString());
            }

            if (item.has("tips")) {
                holder.titleView.setText(item.get("tips").getAsString());
            }

            if (item.has("fd_code")) {

                // Only items with fd_code become clickable. Example: fd_code 000001 gives
                // planUrlPrefix + 000001, with key_component_id=4 appended.
                String itemurl = planUrlPrefix + item.get("fd_code").getAsString();
                itemurl = NumberFormatUtils.appendQueryParam(itemurl, "key_component_id", "4");
                bindUrl(holder.itemView, itemurl);
            }

            setItemWidth(holder);
        }

        // Four placeholder cells are shown while there is no data
        @Override
        public int getItemCount() {
            return items.size() > 0 ? items.size() : 4;
        }
    }

    /**
     * Cells keep a fixed width-to-height ratio of about 1.63. Example: a height of 104 px gives
     * (int)(104 * 1.6346154) = 170 px. This needs the container's params to be FrameLayout params
     * with a pixel height.
     */
    private void setItemWidth(PlanItemViewHolder holder) {
        // Width follows the height at a fixed aspect ratio
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.itemContainer.getLayoutParams();
        params.width = (int) (params.height * 1.6346154f);
        holder.itemView.requestLayout();
    }

    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * The inset in pixels for the left, right and bottom edges. The inner edge of each column
         * gets half of it.
         */
        private int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = spacing;
            outRect.bottom = spacing;
            outRect.right = spacing;

            // Even positions are the left column, so their right inset is halved. Odd positions
            // are the right column, so their left inset is halved. Example: spacing 20 gives an
            // even cell left 20 and right 10.
            if (parent.getChildLayoutPosition(view) % 2 == 0) {

                outRect.right = (int) (spacing / 2f);

            } else {
                outRect.left = (int) (spacing / 2f);
            }

            //第一行上面有间隔，其余行都是0
            if (parent.getChildLayoutPosition(view) == 0 || parent.getChildLayoutPosition(view) == 1) {
                outRect.top = ResourceUtil.dpToPx(14);
            } else {
                outRect.top = 0;
            }
        }
    }

    /**
     * module_id MODULE_PLAN tags this module type. Its JSON items come from the items list that
     * bindViewHolder reads off the module.
     */
    public static class HotEventModule extends IndexModuleBaseRsp {
        public HotEventModule() {
            this.module_id = "MODULE_PLAN";
        }

    }

    public static class HotEventViewHolder extends RecyclerView.ViewHolder {
        protected ImageView tagIcon;
        protected TextView titleView;
        protected TextView subTitleView;
        protected ImageView changeIcon;
        protected LinearLayout changeContainer;
        protected TextView moreView;
        protected ImageView moreIcon;
        protected LinearLayout moreContainer;
        protected RecyclerView hotEventList;

        public HotEventViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            tagIcon = itemView.findViewById(R.id.iv_tag);
            titleView = itemView.findViewById(R.id.tv_title);
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
            changeIcon = itemView.findViewById(R.id.iv_change_icon);
            changeContainer = itemView.findViewById(R.id.ll_change_container);
            moreView = itemView.findViewById(R.id.tv_more);
            moreIcon = itemView.findViewById(R.id.iv_more_icon);
            moreContainer = itemView.findViewById(R.id.ll_more);
            hotEventList = itemView.findViewById(R.id.rv_hot_event);
        }
    }

    /**
     * This is an inner, non-static class. itemContainer is the view sized by setItemWidth and
     * hidden for placeholder cells.
     */
    public class PlanItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView fundNameView;
        TextView yieldView;
        TextView yieldNameView;
        FrameLayout itemContainer;

        public PlanItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_title);
            yieldView = itemView.findViewById(R.id.tv_yield);
            yieldNameView = itemView.findViewById(R.id.tv_yeild_name);
            fundNameView = itemView.findViewById(R.id.tv_fund_name);
            itemContainer = itemView.findViewById(R.id.fl_item_container);
        }
    }

}
