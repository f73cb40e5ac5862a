/*
 * RecyclerView adapter for a list of trending search entries in one of two layouts, fixed when the
 * adapter is built. In tag mode each row takes half the screen width, shows a new/hot/recommend
 * badge and a divider, and sizes its title from the font setting. In the other mode each row shows
 * a topic or article icon, and its width depends on whether it is among the last two items.
 * Tapping a row opens the entry's target URL through the app router.
 */
package com.sollenex.android.community.timeline.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.commonui.text.TextSizeUtil;

import java.util.List;

public class TodayHotsAdapter extends RecyclerView.Adapter<TodayHotsAdapter.TodayHotsHolder> {

    private Context context;
    private List<SearchTodayHots> hotsList;
    private LayoutInflater inflater;
    /**
     * The default is always overwritten by the constructor argument.
     */
    private boolean tagMode = true;
    /**
     * Passed through TextSizeUtil to get a scaled sp size, and used only in tag mode.
     */
    private int fontSize;

    public TodayHotsAdapter(Context context, List<SearchTodayHots> hotsList, boolean tagMode, int fontSize) {
        this.context = context;
        this.hotsList = hotsList;
        this.tagMode = tagMode;
        this.fontSize = fontSize;

        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public TodayHotsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TodayHotsHolder(inflater.inflate(R.layout.item_public_today_hots, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TodayHotsHolder holder, final int position) {
        final SearchTodayHots hots = hotsList.get(position);
        holder.titleText.setText(hots.getTitle());
        // The lambda captures this position's entry, so a rebound holder opens the URL of its
        // current item.
        holder.pagerLayout.setOnClickListener((view) -> openHotUrl(hots, view));
        if (tagMode) {
            holder.hotIcon.setVisibility(View.VISIBLE);
            // Search tags 1, 2 and 3 select the new, hot and recommend badges. Any other value
            // hides the badge completely.
            if (hots.getSearchTag() == 1) {
                holder.hotIcon.setImageResource(R.drawable.tag_search_new);
            } else if (hots.getSearchTag() == 2) {
                holder.hotIcon.setImageResource(R.drawable.tag_search_hot);
            } else if (hots.getSearchTag() == 3) {
                holder.hotIcon.setImageResource(R.drawable.tag_search_recommend);
            } else {
                holder.hotIcon.setVisibility(View.GONE);
            }

            //宽度固定为屏幕一半
            ViewGroup.LayoutParams layoutParams = holder.pagerLayout.getLayoutParams();
            // Integer division, so for example a 1080 px screen gives rows 540 px wide.
            layoutParams.width = DensityUtils.getScreenWidth(context) / 2;
            holder.pagerLayout.setLayoutParams(layoutParams);
            holder.divider.setVisibility(View.VISIBLE);

            // The cast requires the divider's parent in the item layout to be a LinearLayout, or
            // binding throws ClassCastException.
            LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) holder.divider.getLayoutParams();
            // The 13 dp right margin is converted to pixels for the current density.
            pm.setMargins(0, 0, (int) DensityUtils.dpToPx(13f), 0);

            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeUtil.getScaledTextSize(fontSize));
            // Removes the title padding so it sits flush in the fixed-width cell.
            holder.titleText.setPadding(0, 0, 0, 0);
        } else {
            // Category 1 gets the topic icon, and categories 0 and 2 get the article icon. Any
            // other category hides the icon.
            holder.icon.setVisibility(View.VISIBLE);
            if (hots.getCategory() == 1) {
                holder.icon.setImageResource(R.drawable.icon_feed_hot_topic);
            } else if (hots.getCategory() == 0 || hots.getCategory() == 2) {
                holder.icon.setImageResource(R.drawable.icon_feed_hot_article);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            //宽度根据界面逻辑重新计算
            boolean lastOne = position + 3 > hotsList.size();
            ViewGroup.LayoutParams layoutParams = holder.pagerLayout.getLayoutParams();
            // Non-final rows take 255/375 of the screen width, for example 1080 * 255 / 375 =
            // 734.4, truncated to 734 px. The last two rows span the full screen width.
            layoutParams.width = lastOne ? DensityUtils.getScreenWidth(context) : (int) (DensityUtils.getScreenWidth(context) * 255 * 1.0 / 375);
            holder.pagerLayout.setLayoutParams(layoutParams);
            holder.titleText.setPadding(0, (int) DensityUtils.dpToPx(5f), 0, 0);

            // INVISIBLE rather than GONE, so the divider still takes up layout space.
            holder.divider.setVisibility(View.INVISIBLE);
        }
    }

    //打开热点链接
    private void openHotUrl(SearchTodayHots hots, View view) {
        UrlRouter.openUrl(hots.getTargetUrl(), context);
    }

    @Override
    public int getItemCount() {
        // Backed directly by the caller's list, so the caller must notify the adapter after
        // changing that list.
        return hotsList.size();
    }

    class TodayHotsHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleText;
        LinearLayout pagerLayout;
        ImageView hotIcon;
        View divider;

        public TodayHotsHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            titleText = itemView.findViewById(R.id.tv_title);
            pagerLayout = itemView.findViewById(R.id.rl_pager);
            hotIcon = itemView.findViewById(R.id.iv_hot);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
