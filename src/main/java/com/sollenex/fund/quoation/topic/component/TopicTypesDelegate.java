/*
 * Renders a row of three tabs and keeps exactly one highlighted. On bind it highlights the tab
 * whose key is in data.url. Tapping any tab's container re-highlights that tab directly on the
 * holder's views. It then posts a UrlEvent on the default EventBus carrying the tab key ("1", "2"
 * or "3") and the delegate's url field. selectTab holds all the styling, and both the bind and
 * click paths go through it, so the look stays consistent.
 */
package com.sollenex.fund.quoation.topic.component;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 版块类型选择！！
 */

public class TopicTypesDelegate extends UrlClickDelegate<TopicTypesDelegate.TypesHolder, TopicTypesDelegate.TypesData>
{
    public TopicTypesDelegate() {
        // Registers TypesData as the item type this delegate renders.
        super(TypesData.class);
    }


    /**
     * Holds three parallel sets of views, one per tab: the label, the underline and the clickable
     * container that wraps them.
     */
    public static class TypesHolder extends RecyclerView.ViewHolder {
        protected TextView oneText, twoText, threeText;
        protected View oneLine, twoLine, threeLine;
        protected LinearLayout oneContainer, twoContainer, threeContainer;

        public TypesHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }
        private void bindViews(View container) {
             oneText = container.findViewById(R.id.one_text);
             oneLine = container.findViewById(R.id.one_line);
             oneContainer = container.findViewById(R.id.one_container);
             twoText = container.findViewById(R.id.two_text);
             twoLine = container.findViewById(R.id.two_line);
             twoContainer = container.findViewById(R.id.two_container);
             threeText = container.findViewById(R.id.three_text);
             threeLine = container.findViewById(R.id.three_line);
             threeContainer = container.findViewById(R.id.three_container);
        }
    }

    /**
     * url holds the tab key given to selectTab; only "1", "2" or "3" changes the views.
     */
    public static class TypesData {
        public String url;
    }

    @Override
    public TypesHolder createViewHolder(ViewGroup parent) {
        View itemView = ViewInflater.inflate(R.layout.item_topic_types, parent, false);
        TypesHolder holder = new TypesHolder(itemView);
        return holder;
    }

    @Override
    public void bindViewHolder(final TypesHolder holder, TypesData data) {
        // Applies the bound item's tab first, so a recycled holder shows this item's selection
        // rather than whatever an earlier click left behind.
        selectTab(holder, data.url);

        // The listeners are replaced on every bind and capture this holder. A click restyles the
        // views immediately, but data.url is not changed here, so a later rebind shows data.url's
        // tab again.
        holder.oneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(holder, "1");
                // The url here is not data.url. The anonymous listener has no such field, so it
                // resolves to the enclosing delegate's url field, which is read at click time.
                EventBus.getDefault().post(new UrlEvent("1", url));
            }
        });
        holder.twoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(holder, "2");
                EventBus.getDefault().post(new UrlEvent("2", url));
            }
        });
        holder.threeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(holder, "3");
                EventBus.getDefault().post(new UrlEvent("3", url));
            }
        });
    }

    /**
     * Each case sets the bold style, the level-1 color and a visible underline on one tab, and the
     * normal style, level-2 color and an invisible underline on the other two. Any key outside
     * "1"–"3" matches no case and leaves the views untouched. A null key makes the string switch
     * throw NullPointerException.
     */
    void selectTab(TypesHolder holder, String tab) {

        // setTextAppearance(Context, int) needs a context; the holder's container supplies it.
        Context context = holder.oneContainer.getContext();
        switch (tab) {
            case "1":
                // The style is applied before the color, so the explicit setTextColor overrides
                // any color the style may carry.
                holder.oneText.setTextAppearance(context, R.style.TabTextBold);
                holder.oneText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                holder.oneLine.setVisibility(View.VISIBLE);
                holder.twoText.setTextAppearance(context, R.style.TabTextNormal);
                holder.twoText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                // INVISIBLE rather than GONE keeps the underline's space reserved, so the tab
                // labels do not shift when the selection changes.
                holder.twoLine.setVisibility(View.INVISIBLE);
                holder.threeText.setTextAppearance(context, R.style.TabTextNormal);
                holder.threeText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.threeLine.setVisibility(View.INVISIBLE);
                break;
            case "2":
                holder.oneText.setTextAppearance(context, R.style.TabTextNormal);
                holder.oneText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.oneLine.setVisibility(View.INVISIBLE);
                holder.twoText.setTextAppearance(context, R.style.TabTextBold);
                holder.twoText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                holder.twoLine.setVisibility(View.VISIBLE);
                holder.threeText.setTextAppearance(context, R.style.TabTextNormal);
                holder.threeText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.threeLine.setVisibility(View.INVISIBLE);
                break;
            case "3":
                holder.oneText.setTextAppearance(context, R.style.TabTextNormal);
                holder.oneText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.oneLine.setVisibility(View.INVISIBLE);
                holder.twoText.setTextAppearance(context, R.style.TabTextNormal);
                holder.twoText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                holder.twoLine.setVisibility(View.INVISIBLE);
                holder.threeText.setTextAppearance(context, R.style.TabTextBold);
                holder.threeText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                holder.threeLine.setVisibility(View.VISIBLE);
                break;
        }
    }
}
