/*
 * Renders the home-page ranking block: a header with a change control, above a list of ranking
 * rows, using the same header layout as the related block. bindModule sets the header text with
 * fallbacks, installs the change icon and wires a click that spins the icon and posts the ranking
 * page link once. It then attaches a new SuperRankItemAdapter. The expanded flag is shared across
 * binds of this instance; once it is set, clicks are ignored and rebinds leave the spin running.
 * Each row is parsed with Gson into an IndexRankItemBean, whose first nested entry supplies the
 * yield shown and the symbol tracked, and whose id builds the row link.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.model.IndexRankItemBean;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页元件. 特色榜单
 */

public class SuperRankComponent extends UrlClickDelegate {

    /**
     * Set by the first accepted change click and never cleared in this class.
     */
    boolean expanded;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object module) {
        // Callers must supply a SuperRankHolder and a SuperRankModule; other types fail the casts.
        bindModule((SuperRankHolder) holder, (SuperRankModule) module);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }


    public SuperRankHolder inflateHolder(ViewGroup parent) {
        // Inflates through ViewInflater rather than LayoutInflater. The layout is the one
        // RelatedComponent inflates, so both holders look up the same view ids.
        return new SuperRankHolder(ViewInflater.inflate(R.layout.index_hot_event_component, parent, false));
    }

    public void bindModule(final SuperRankHolder holder, SuperRankModule module) {
        holder.icon.setVisibility(View.GONE);
        holder.changeContainer.setVisibility(View.VISIBLE);
        holder.title.setText(FundStringUtil.isEmpty(module.module_title) ? "特色榜单" : module.module_title);
        holder.subtitle.setText(FundStringUtil.isEmpty(module.module_sub_title) ? "海量基金，优中选优" : module.module_sub_title);

        // The change icon drawable is set again on every bind, so a recycled holder shows it even
        // if earlier content replaced it.
        Drawable icon = ResourceUtil.getDrawable(R.drawable.dj_icon_change);
        holder.changeIcon.setImageDrawable(icon);
        if (!expanded) {
            if (holder.changeIcon.getAnimation() != null) {
                holder.changeIcon.getAnimation().cancel();
            }
        }
        // A new listener replaces the old one on each bind. It captures this holder, so the spin
        // runs on the icon of the holder being bound.
        holder.changeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    return;
                }
                // Besides the expanded check, no new spin starts while an animation is already
                // attached to the icon. Only an accepted click builds and posts the link.
                if (holder.changeIcon.getAnimation() == null) {
                    RotateAnimation rotateAnimation
                            = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    holder.changeIcon.setAnimation(rotateAnimation);
                    rotateAnimation.setDuration(500);
                    rotateAnimation.setRepeatMode(Animation.RESTART);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    holder.changeIcon.startAnimation(rotateAnimation);
                    // The link is superRankPath followed by moduleCode, for example baseUrl +
                    // "/superrank/10". It is tagged with key_component_id 10 and then posted with
                    // the delegate's url field.
                    String link_url = SuperRankModule.superRankPath + SuperRankModule.moduleCode;
                    link_url = FundStringUtil.appendQueryParam(link_url, "key_component_id", SuperRankModule.moduleCode);
                    postUrlEvent(link_url, url);
                    expanded = true;
                }
            }
        });

        // Built fresh on each bind. A null items list leaves the adapter empty, so three blank
        // placeholder rows appear.
        SuperRankItemAdapter adapter = new SuperRankItemAdapter(url);
        holder.list.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        if (module.items != null) {
            adapter.setItems(module.items);
        }
        holder.list.setAdapter(adapter);
    }

    protected SuperRankComponent() {
        super(null);
    }


    public static class SuperRankModule extends IndexModuleBaseRsp {
        public static final String superRankPath = RouteManager.baseUrl + "/superrank/";
        /**
         * Mutable static used both in the header link and as key_component_id on each row link.
         */
        public static String moduleCode = "10";

        public SuperRankModule() {
            module_id = "MODULE_BZB";
        }
    }

    public static class SuperRankHolder extends RecyclerView.ViewHolder {
        protected ImageView icon;
        protected TextView title;
        protected TextView subtitle;
        protected ImageView changeIcon;
        protected LinearLayout changeContainer;
        protected TextView moreText;
        protected ImageView moreIcon;
        protected LinearLayout moreLayout;
        protected RecyclerView list;

        public SuperRankHolder(View itemView) {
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

    public static class SuperRankItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView logo;
        TextView title;
        TextView subtitle;
        TextView yieldValue;
        TextView yieldName;

        public SuperRankItemHolder(View view) {
            super(view);
            logo = (SimpleDraweeView) view.findViewById(R.id.iv_rank_tag);
            title = (TextView) view.findViewById(R.id.tv_rank_title);
            subtitle = (TextView) view.findViewById(R.id.tv_rank_subtitle);
            yieldName = (TextView) view.findViewById(R.id.tv_yeild_name);
            yieldValue = (TextView) view.findViewById(R.id.tv_yeild);
        }
    }

    public static class SuperRankItemAdapter extends RecyclerView.Adapter {
        List<JsonObject> items = new ArrayList<>();
        private String sourceId;

        public SuperRankItemAdapter(String url) {
            sourceId = url;
        }

        /**
         * Replaces the list and redraws. Callers must not pass null, since addAll would throw.
         */
        public void setItems(List items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public SuperRankItemHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.index_rank_item, parent, false);
            return new SuperRankItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SuperRankItemHolder) holder, position);
        }

        /**
         * While the list is empty, placeholder rows are blanked and their logos hidden.
         */
        public void bindItem(SuperRankItemHolder holder, int position) {
            if (items.size() == 0) {
                holder.logo.setVisibility(View.INVISIBLE);
                holder.title.setText("");
                holder.subtitle.setText("");
                holder.yieldValue.setText("");
                holder.yieldName.setText("");
                return;
            }

            JsonObject element = items.get(position);
            // Each bind parses the stored JsonObject into a bean again.
            IndexRankItemBean item = new Gson().fromJson(element, IndexRankItemBean.class);

            // A null logo_url clears the image rather than parsing null.
            holder.logo.setImageURI(item.logo_url == null ? null : Uri.parse(item.logo_url));
            holder.title.setText(item.title);
            holder.subtitle.setText(item.sub_title);
            // Only the first nested entry is read. Its fund code goes to the tracking event, and
            // its yield and yield name fill the yield views. With no nested entries, those views
            // keep their previous text.
            if (item.items != null && item.items.size() > 0) {
                EventUtils.trackEventWithProperties(11700, 18, new Pair<String, String>("symbol", item.items.get(0).fd_code));

                Double yield = Double.valueOf(item.items.get(0).yield);
                com.sollenex.fund.djbasiclib.utils.FundViewUtils.setPercentSpans(holder.itemView.getContext(), holder.yieldValue, yield, 1f, 0.6f);
                String yieldName = item.items.get(0).yield_name;
                holder.yieldName.setText(yieldName);
            }
            // For an item id of 7, the link is superRankPath + "7" with key_component_id 10 and
            // key_rank_id 7 appended. item.id + "" turns the id into text for the parameter.
            String link_url = SuperRankModule.superRankPath + item.id;
            link_url = NumberFormatUtils.appendQueryParam(link_url, "key_component_id", SuperRankModule.moduleCode);
            link_url = NumberFormatUtils.appendQueryParam(link_url, "key_rank_id", item.id + "");

            // The row click uses the adapter's sourceId, which is the delegate's url field passed
            // in at construction.
            bindUrlWithPageId(holder.itemView, link_url, sourceId);
        }

        @Override
        public int getItemCount() {
            // placeholder rows while no data is loaded
            return items.size() > 0 ? items.size() : 3;
        }
    }
}
