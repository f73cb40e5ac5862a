/*
 * Renders the home-page popularity block: a header with a title, a subtitle and a more link, above
 * a vertical list of entries. createViewHolder inflates the header holder, and bindViewHolder
 * casts its arguments and calls bindModule, which fills the header and builds a fresh
 * PopularityItemAdapter for the nested list on each bind. The adapter stores items as raw
 * JsonObject values and turns each one into an IndexWarbandItemBean with Gson only when its row
 * binds. Until items arrive, the nested list shows three blank placeholder rows. Each real row
 * gets a click through bindUrlWithPageId, with a link tagged by the module code.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.model.IndexWarbandItemBean;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页元件. 人气组合
 */

public class PopularityComponent extends UrlClickDelegate {

    /**
     * Callers must pass a PopularityHolder and a PopularityModule; any other types fail the casts
     * with ClassCastException.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object module) {
        bindModule((PopularityHolder) holder, (PopularityModule) module);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }


    public PopularityHolder inflateHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PopularityHolder(inflater.inflate(R.layout.index_popularity_component, parent, false));
    }

    public void bindModule(PopularityHolder holder, PopularityModule module) {
        holder.icon.setVisibility(View.GONE);
        // A title that FundStringUtil.isEmpty reports as empty falls back to fixed default text,
        // and the subtitle on the next line follows the same rule.
        holder.title.setText(FundStringUtil.isEmpty(module.module_title) ? "人气组合" : module.module_title);
        holder.subtitle.setText(FundStringUtil.isEmpty(module.module_sub_title) ? "跟着大V买指数" : module.module_sub_title);

        bindUrl(holder.moreLayout, module.module_link);

        // A new adapter is built on every bind and carries the delegate's url field as the page id
        // its rows pass to bindUrlWithPageId. When module.items is null the adapter stays empty
        // and shows placeholders.
        PopularityItemAdapter adapter = new PopularityItemAdapter(url);
        holder.list.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        if (module.items != null) {
            adapter.setItems(module.items);
        }
        holder.list.setAdapter(adapter);
    }

    /**
     * Hands null to the UrlClickDelegate constructor. Because the constructor is protected,
     * instances come only from this package or from subclasses.
     */
    protected PopularityComponent() {
        super(null);
    }


    public static class PopularityModule extends IndexModuleBaseRsp {
        /**
         * Mutable static code that this file appends as key_component_id to every item link.
         */
        public static String moduleCode = "15";

        public PopularityModule() {
            module_id = "MODULE_POPULARITY";
        }
    }

    public static class PopularityHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        LinearLayout moreLayout;
        RecyclerView list;

        public PopularityHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_tag);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subtitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.ll_more);
            list = (RecyclerView) itemView.findViewById(R.id.rv_hot_event);
        }
    }

    public static class PopularityItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView logo;
        TextView title;
        TextView subtitle;
        TextView yieldValue;
        TextView yieldName;

        public PopularityItemHolder(View view) {
            super(view);
            logo = (SimpleDraweeView) view.findViewById(R.id.iv_rank_tag);
            title = (TextView) view.findViewById(R.id.tv_rank_title);
            subtitle = (TextView) view.findViewById(R.id.tv_rank_subtitle);
            yieldName = (TextView) view.findViewById(R.id.tv_yeild_name);
            yieldValue = (TextView) view.findViewById(R.id.tv_yeild);
        }
    }

    public static class PopularityItemAdapter extends RecyclerView.Adapter {
        /**
         * Rows are kept as raw JSON, and an empty list switches the adapter into placeholder mode.
         */
        List<JsonObject> items = new ArrayList<>();
        protected String sourceId;

        public PopularityItemAdapter(String url) {
            sourceId = url;
        }

        /**
         * Replaces the whole list and redraws. A null argument would make addAll throw, which is
         * why bindModule checks module.items first.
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

        public PopularityItemHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.index_rank_item, parent, false);
            return new PopularityItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PopularityItemHolder) holder, position);
        }

        /**
         * With no data, each of the three placeholder rows is blanked and its logo made INVISIBLE,
         * which keeps its space. Otherwise the JsonObject at position is parsed into a bean on
         * every bind, so scrolling back to a row parses it again.
         */
        public void bindItem(PopularityItemHolder holder, int position) {
            if (items.size() == 0) {
                holder.logo.setVisibility(View.INVISIBLE);
                holder.title.setText("");
                holder.subtitle.setText("");
                holder.yieldValue.setText("");
                holder.yieldName.setText("");
                return;
            }

            JsonObject in = items.get(position);
            IndexWarbandItemBean item = new Gson().fromJson(in, IndexWarbandItemBean.class);

            // A null logo_url clears the image instead of passing null to Uri.parse.
            holder.logo.setImageURI(item.logo_url == null ? null : Uri.parse(item.logo_url));
            holder.title.setText(item.title);
            holder.subtitle.setText(item.sub_title);
            // A missing or non-numeric yield is caught so the rest of the row still binds. In that
            // case the value view is cleared.
            try {
                Double yield = Double.valueOf(item.yield);
                FundViewUtils.setPercentTextSized(holder.yieldValue, yield, 1, 0.6f);
            } catch (Exception e) {
                e.printStackTrace();
                holder.yieldValue.setText("");
            }
            String yieldName = item.yield_name;
            holder.yieldName.setText(yieldName);
            String link_url = item.link_url;
            // Tags the link with key_component_id set to moduleCode (15) before the click is
            // bound. For an item whose link_url is L, the row opens L with that parameter appended
            // by NumberFormatUtils.
            link_url = NumberFormatUtils.appendQueryParam(link_url, "key_component_id", PopularityModule.moduleCode);

            bindUrlWithPageId(holder.itemView, link_url, sourceId);
        }

        @Override
        public int getItemCount() {
            // placeholder rows while no data is loaded
            return items.size() > 0 ? items.size() : 3;
        }
    }
}
