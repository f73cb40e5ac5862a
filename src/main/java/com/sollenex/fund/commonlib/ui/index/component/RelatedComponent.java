/*
 * Renders the home-page related block: a header whose change control starts a spinning icon and
 * posts a column link, above a list of fund rows. bindModule fills the header, hides the more
 * widgets and attaches a new RelatedItemAdapter, which reads raw JsonObject fields directly and
 * skips any that are absent. The expanded flag is shared by every holder this instance binds. The
 * first click on the change control sets it, later clicks return at once, and while it is false
 * each rebind cancels any leftover animation on a recycled icon. Each row that has a fund code
 * gets a click link and reports a tracking event when it binds.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页元件. 大家都在看
 */

public class RelatedComponent extends UrlClickDelegate {
    /**
     * Set only by the change click, and no code here clears it, so the control responds once per
     * component instance.
     */
    boolean expanded;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object module) {
        bindModule((RelatedHolder) holder, (RelatedModule) module);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }


    public RelatedHolder inflateHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new RelatedHolder(inflater.inflate(R.layout.index_hot_event_component, parent, false));
    }

    public void bindModule(final RelatedHolder holder, RelatedModule module) {
        holder.moreIcon.setVisibility(View.GONE);
        holder.moreText.setVisibility(View.GONE);
        holder.moreText.setText("");
        holder.changeContainer.setVisibility(View.VISIBLE);
        // A recycled holder can still carry a spin from an earlier bind. It is cancelled only
        // while no click has been accepted.
        if (!expanded) {
            if (holder.changeIcon.getAnimation() != null) {
                holder.changeIcon.getAnimation().cancel();
            }
        }

        holder.icon.setVisibility(View.GONE);
        holder.title.setText(FundStringUtil.isEmpty(module.module_title) ? "大家都在看" : module.module_title);
        // Unlike the title, the subtitle has no fallback text, so a null module_sub_title is
        // passed straight to setText.
        holder.subtitle.setText(module.module_sub_title);

        // setItems ignores a null or empty list, so no null check is needed here. In that case the
        // list shows three rows that stay as inflated.
        RelatedItemAdapter adapter = new RelatedItemAdapter(url);
        adapter.setItems(module.items);
        holder.list.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        holder.list.setAdapter(adapter);

        holder.changeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores repeat clicks once the column link has been posted.
                if (expanded) {
                    return;
                }
                // Spins the icon a full turn about its centre every 500 ms and repeats without
                // end. Nothing in this class stops it once expanded is set.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                holder.changeIcon.setAnimation(rotateAnimation);
                rotateAnimation.setDuration(500);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                holder.changeIcon.startAnimation(rotateAnimation);

                // Posts columnPath tagged with key_component_id 11 through postUrlEvent, with the
                // delegate's url field as the second argument, and then marks the component
                // expanded.
                String link_url = RelatedModule.columnPath;
                link_url = FundStringUtil.appendQueryParam(link_url, "key_component_id", "11");
                postUrlEvent(link_url, url);
                expanded = true;
            }
        });
    }

    protected RelatedComponent() {
        super(null);
    }


    public static class RelatedModule extends IndexModuleBaseRsp {
        public static final String columnPath = RouteManager.baseUrl + "/column/11";

        public RelatedModule() {
            module_id = "MODULE_RELATED";
        }
    }

    public static class RelatedHolder extends RecyclerView.ViewHolder {
        protected ImageView icon;
        protected TextView title;
        protected TextView subtitle;
        protected ImageView changeIcon;
        protected LinearLayout changeContainer;
        protected TextView moreText;
        protected ImageView moreIcon;
        protected LinearLayout moreLayout;
        protected RecyclerView list;

        public RelatedHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.iv_tag);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subtitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            changeIcon = (ImageView) itemView.findViewById(R.id.iv_change_icon);
            changeContainer = (LinearLayout) itemView.findViewById(R.id.ll_change_container);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
            moreIcon = (ImageView) itemView.findViewById(R.id.iv_more_icon);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.ll_more);
            list = (RecyclerView) itemView.findViewById(R.id.rv_hot_event);
        }
    }

    public static class RelatedItemHolder extends RecyclerView.ViewHolder {

        /**
         * Prefix for per-fund links; bindItem appends the fund code and a trailing slash.
         */
        public static final String basePath = RouteManager.baseUrl + "/fund/";

        TextView yieldValue;
        TextView yieldName;
        TextView itemTitle;

        public RelatedItemHolder(View view) {
            super(view);
            yieldValue = (TextView) view.findViewById(R.id.tv_yeild);
            yieldName = (TextView) view.findViewById(R.id.tv_yeild_name);
            itemTitle = (TextView) view.findViewById(R.id.tv_item_title);
        }
    }

    public static class RelatedItemAdapter extends RecyclerView.Adapter {
        List<JsonObject> items = new ArrayList<>();
        /**
         * A single Paint is passed to every fitTextSize call made by this adapter.
         */
        Paint textPaint = new Paint();
        /**
         * A value of -1 marks the width as not yet computed. bindItem fills it on the first bind
         * and keeps it for the life of the adapter.
         */
        float maxTextWidth = -1;
        private String sourceId;

        public RelatedItemAdapter(String url) {
            sourceId = url;
        }

        /**
         * A null or empty list is ignored and leaves the current rows in place. Otherwise the list
         * is replaced and redrawn.
         */
        public void setItems(List<JsonObject> items) {
            if (items == null || items.size() == 0){
                return;
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public RelatedItemHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.index_related_item, parent, false);
            return new RelatedItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RelatedItemHolder) holder, position);
        }

        public void bindItem(RelatedItemHolder holder, int position) {
            // The title width limit is the screen width minus the common_160dp dimension. For
            // example, a 1080 px display and a 480 px dimension give 600 px.
            if (maxTextWidth == -1) {
                float screenWidth = FundViewUtils.getDefaultDisplayWidth(holder.itemView.getContext());
                float padding1 = ResourceUtil.getDimensionPixelSize(R.dimen.common_160dp);
                maxTextWidth = screenWidth - padding1;
            }
            // With no data, placeholder rows return here and keep whatever their inflated layout
            // shows.
            if (items == null || items.size() == 0) {
                return;
            }
            JsonObject in = items.get(position);

            // Each field is optional. When a key is absent the matching view is not touched, so it
            // keeps the text from its last bind. getAsDouble throws if yield is present but not
            // numeric.
            double yield = 0;
            if (in.has("yield")) {
                yield = in.get("yield").getAsDouble();
                com.sollenex.fund.djbasiclib.utils.FundViewUtils.setPercentSpans(holder.itemView.getContext(), holder.yieldValue, yield, 1f, 0.6f);
            }
            if (in.has("yield_name")) {
                String yieldName = in.get("yield_name").getAsString();
                holder.yieldName.setText(yieldName);
            }
            if (in.has("fd_name")) {
                holder.itemTitle.setText(in.get("fd_name").getAsString());
                // The title is sized to fit maxTextWidth, with the common_fontsize_18 dimension in
                // pixels as the upper bound. The result is applied as pixels, the same unit as the
                // cap passed in.
                int maxFontSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_18);

                String text = in.get("fd_name").getAsString();
                float newTextSize = com.sollenex.fund.djbasiclib.utils.FundViewUtils.fitTextSize(
                        holder.itemView.getContext(), text,
                        maxFontSize, textPaint, maxTextWidth);
                holder.itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            }
            // For a fund code C, the row link is basePath + C + "/". key_component_id 11 and a
            // source parameter are then appended before the click is bound.
            String fd_code = "";
            if (in.has("fd_code")) {
                fd_code = in.get("fd_code").getAsString();
                String link_url = RelatedItemHolder.basePath + fd_code + "/";
                link_url = FundStringUtil.appendQueryParam(link_url, "key_component_id", "11");
                link_url = FundStringUtil.appendQueryParam(link_url, "source", "dj_android_cnxh_new");
                bindUrlWithPageId(holder.itemView, link_url, sourceId);
                // A tracking event with the fund code as symbol is reported on every bind, so a
                // row scrolled back into view reports again.
                TrackEvent event = new DJEvent(11700, 29);
                event.addProperty("symbol", in.get("fd_code").getAsString());
                EventManager.getInstance().report(event);
            }
        }

        @Override
        public int getItemCount() {
            // placeholder rows while no data is loaded
            return items.size() > 0 ? items.size() : 3;
        }
    }
}
