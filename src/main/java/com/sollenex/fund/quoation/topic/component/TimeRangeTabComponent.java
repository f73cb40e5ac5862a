/*
 * Draws a five-tab time-range selector row and reports tab taps. bindItem first styles the tabs
 * from TimeRangeData.label through selectTab. It then gives each tab container a click listener
 * that restyles the row and posts a UrlEvent on the default EventBus. The event carries the tab
 * key and the url field inherited from UrlClickDelegate. The keys "all", "7", "14", "28" and
 * "month" tie the listeners, the switch cases and label values together. A new tab therefore needs
 * all three updated, along with a new set of views in TimeRangeHolder.
 */
package com.sollenex.fund.quoation.topic.component;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;

import org.greenrobot.eventbus.EventBus;

public class TimeRangeTabComponent extends UrlClickDelegate {

    public TimeRangeTabComponent() {
        super(TimeRangeData.class);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        return createHolder(viewGroup);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((TimeRangeHolder) holder, (TimeRangeData) item);
    }

    public TimeRangeHolder createHolder(ViewGroup parent) {
        View convertView =  ViewInflater.inflate(R.layout.item_fiscal_types,parent,false);
        return new TimeRangeHolder(convertView);
    }

    public void bindItem(final TimeRangeHolder holder, final TimeRangeData item) {
        // label must be non-null, because switching on a null String throws NullPointerException.
        // A label outside the five keys matches no case and leaves every tab styled as it was.
        selectTab(holder, item.label);
        // Listeners are replaced on each bind. A tap restyles the row at once but does not write
        // back to item.label, so a later rebind of the same item shows the tab named by label
        // again.
        holder.allContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(holder, "all");
                // The posted key is the same string selectTab switched on, so subscribers and the
                // switch must agree on it.
                EventBus.getDefault().post(new UrlEvent("all", url));
            }
        });

        // The second container stands for "7". Like the others, it restyles the row first and then
        // posts.
        holder.sevenContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(holder, "7");
                EventBus.getDefault().post(new UrlEvent("7", url));
            }
        });
        // The third container stands for "14".
        holder.fourteenContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(holder, "14");
                EventBus.getDefault().post(new UrlEvent("14", url));
            }
        });
        // The fourth container stands for "28".
        holder.twentyEightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(holder, "28");
                EventBus.getDefault().post(new UrlEvent("28", url));
            }
        });
        // The fifth container stands for "month".
        holder.monthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(holder, "month");
                EventBus.getDefault().post(new UrlEvent("month", url));
            }
        });

    }

    // Highlights the selected tab and resets the others
    void selectTab(TimeRangeHolder holder, String tab) {
        // The Context comes from a view in the row. The two-argument setTextAppearance uses it to
        // resolve TabTextBold and TabTextNormal.
        Context context = holder.allContainer.getContext();
        switch (tab) {
            case "all":
                // setTextColor runs after setTextAppearance, so the explicit color overrides any
                // color the style carries. The selected tab gets the level1 color and a visible
                // underline. The others get TabTextNormal, the level2 color, and INVISIBLE rather
                // than GONE, so their hidden underlines still take up space.
                holder.allText.setTextAppearance(context, R.style.TabTextBold);
                holder.allText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                holder.allLine.setVisibility(View.VISIBLE);
                holder.sevenText.setTextAppearance(context, R.style.TabTextNormal);
                holder.sevenText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.sevenLine.setVisibility(View.INVISIBLE);
                holder.fourteenText.setTextAppearance(context, R.style.TabTextNormal);
                holder.fourteenText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.fourteenLine.setVisibility(View.INVISIBLE);
                holder.twentyEightText.setTextAppearance(context, R.style.TabTextNormal);
                holder.twentyEightText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.twentyEightLine.setVisibility(View.INVISIBLE);
                holder.monthText.setTextAppearance(context, R.style.TabTextNormal);
                holder.monthText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.monthLine.setVisibility(View.INVISIBLE);
                break;
            // Each case sets all five tabs, not just the changed ones, so no styling from an
            // earlier selection or a recycled row carries over.
            case "7":
                holder.allText.setTextAppearance(context, R.style.TabTextNormal);
                holder.allText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.allLine.setVisibility(View.INVISIBLE);
                holder.sevenText.setTextAppearance(context, R.style.TabTextBold);
                holder.sevenText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                holder.sevenLine.setVisibility(View.VISIBLE);
                holder.fourteenText.setTextAppearance(context, R.style.TabTextNormal);
                holder.fourteenText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.fourteenLine.setVisibility(View.INVISIBLE);
                holder.twentyEightText.setTextAppearance(context, R.style.TabTextNormal);
                holder.twentyEightText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.twentyEightLine.setVisibility(View.INVISIBLE);
                holder.monthText.setTextAppearance(context, R.style.TabTextNormal);
                holder.monthText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.monthLine.setVisibility(View.INVISIBLE);
                break;
            // Same pattern, with the third tab, "14", as the selected one.
            case "14":
                holder.allText.setTextAppearance(context, R.style.TabTextNormal);
                holder.allText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.allLine.setVisibility(View.INVISIBLE);
                holder.sevenText.setTextAppearance(context, R.style.TabTextNormal);
                holder.sevenText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.sevenLine.setVisibility(View.INVISIBLE);
                holder.fourteenText.setTextAppearance(context, R.style.TabTextBold);
                holder.fourteenText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                holder.fourteenLine.setVisibility(View.VISIBLE);
                holder.twentyEightText.setTextAppearance(context, R.style.TabTextNormal);
                holder.twentyEightText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.twentyEightLine.setVisibility(View.INVISIBLE);
                holder.monthText.setTextAppearance(context, R.style.TabTextNormal);
                holder.monthText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.monthLine.setVisibility(View.INVISIBLE);
                break;
            // Same pattern, with the fourth tab, "28", as the selected one.
            case "28":
                holder.allText.setTextAppearance(context, R.style.TabTextNormal);
                holder.allText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.allLine.setVisibility(View.INVISIBLE);
                holder.sevenText.setTextAppearance(context, R.style.TabTextNormal);
                holder.sevenText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.sevenLine.setVisibility(View.INVISIBLE);
                holder.fourteenText.setTextAppearance(context, R.style.TabTextNormal);
                holder.fourteenText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.fourteenLine.setVisibility(View.INVISIBLE);
                holder.twentyEightText.setTextAppearance(context, R.style.TabTextBold);
                holder.twentyEightText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                holder.twentyEightLine.setVisibility(View.VISIBLE);
                holder.monthText.setTextAppearance(context, R.style.TabTextNormal);
                holder.monthText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.monthLine.setVisibility(View.INVISIBLE);
                break;
            // Same pattern, with the fifth tab, "month", as the selected one.
            case "month":
                holder.allText.setTextAppearance(context, R.style.TabTextNormal);
                holder.allText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.allLine.setVisibility(View.INVISIBLE);
                holder.sevenText.setTextAppearance(context, R.style.TabTextNormal);
                holder.sevenText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.sevenLine.setVisibility(View.INVISIBLE);
                holder.fourteenText.setTextAppearance(context, R.style.TabTextNormal);
                holder.fourteenText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.fourteenLine.setVisibility(View.INVISIBLE);
                holder.twentyEightText.setTextAppearance(context, R.style.TabTextNormal);
                holder.twentyEightText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.twentyEightLine.setVisibility(View.INVISIBLE);
                holder.monthText.setTextAppearance(context, R.style.TabTextBold);
                holder.monthText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                holder.monthLine.setVisibility(View.VISIBLE);
                break;
        }
    }


    public static class TimeRangeHolder extends RecyclerView.ViewHolder {

        /**
         * Each tab has three views: its label text, an underline view toggled between VISIBLE and
         * INVISIBLE, and the LinearLayout that takes the click.
         */
        protected TextView allText;
        protected View allLine;
        protected LinearLayout allContainer;
        protected TextView sevenText;
        protected View sevenLine;
        protected LinearLayout sevenContainer;
        protected TextView fourteenText;
        protected View fourteenLine;
        protected LinearLayout fourteenContainer;
        protected TextView twentyEightText;
        protected View twentyEightLine;
        protected LinearLayout twentyEightContainer;
        protected TextView monthText;
        protected View monthLine;
        protected LinearLayout monthContainer;

        public TimeRangeHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * Layout ids are positional, one_ to five_, and map in order to all, 7, 14, 28 and month.
         * Reordering the tabs in item_fiscal_types changes which key each container posts.
         */
        private void bindViews(View itemView) {
            allText = itemView.findViewById(R.id.one_text);
            allLine = itemView.findViewById(R.id.one_line);
            allContainer = itemView.findViewById(R.id.one_container);
            sevenText = itemView.findViewById(R.id.two_text);
            sevenLine = itemView.findViewById(R.id.two_line);
            sevenContainer = itemView.findViewById(R.id.two_container);
            fourteenText = itemView.findViewById(R.id.three_text);
            fourteenLine = itemView.findViewById(R.id.three_line);
            fourteenContainer = itemView.findViewById(R.id.three_container);
            twentyEightText = itemView.findViewById(R.id.four_text);
            twentyEightLine = itemView.findViewById(R.id.four_line);
            twentyEightContainer = itemView.findViewById(R.id.four_container);
            monthText = itemView.findViewById(R.id.five_text);
            monthLine = itemView.findViewById(R.id.five_line);
            monthContainer = itemView.findViewById(R.id.five_container);
        }
    }

    public static class TimeRangeData {
        /**
         * Holds one of the five tab keys. It chooses the tab highlighted at bind time.
         */
        public String label;
    }
}
