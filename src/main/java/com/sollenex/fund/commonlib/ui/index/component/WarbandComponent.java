/*
 * Renders a ranked list of fund items under a header with a title, a subtitle and a link area.
 * bindWarband fills the header from WarbandModule, using built-in fallback text, then gives the
 * nested RecyclerView a new RankAdapter loaded with the module's items. When a row binds,
 * RankAdapter converts the stored JsonObject into an IndexWarbandItemBean with Gson. While it has
 * no items it shows three blank placeholder rows. Each filled row opens its link_url through
 * UrlClickDelegate.bindUrlWithPageId, with the component's url field as the page source.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 首页基金战队排行榜
 */
public class WarbandComponent extends UrlClickDelegate {


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // Assumes a WarbandHolder and a WarbandModule. module_title, module_sub_title, module_link
        // and items are inherited from IndexModuleBaseRsp.
        bindWarband((WarbandHolder) holder, (WarbandModule) data);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }

    public WarbandHolder inflateHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_warband_component, parent, false);
        WarbandHolder holder = new WarbandHolder(itemView);
        return holder;
    }

    public void bindWarband(WarbandHolder holder, WarbandModule data) {

        // The tag icon is hidden on every bind, so the layout's icon never shows for this
        // component.
        holder.iconView.setVisibility(View.GONE);

        // An empty title or subtitle, as FundStringUtil.isEmpty judges it, falls back to fixed
        // text.
        holder.titleView.setText(FundStringUtil.isEmpty(data.module_title) ? "基金战队" : data.module_title);
        holder.subtitleView.setText(FundStringUtil.isEmpty(data.module_sub_title) ? "王牌集结 精选优质好基金" : data.module_sub_title);
        bindUrl(holder.moreLayout, data.module_link);

        // A new adapter and a new layout manager are created on every bind, so a recycled holder
        // never shows rows from its previous module.
        RankAdapter adapter = new RankAdapter(WarbandComponent.this.url);
        holder.eventList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));

        // With null items the adapter stays empty, and getItemCount then reports three placeholder
        // rows.
        if (data.items != null) {
            adapter.setItems(data.items);
        }
        holder.eventList.setAdapter(adapter);

    }


    protected WarbandComponent() {
        super(null);
    }


    public static class WarbandModule extends IndexModuleBaseRsp {


        public WarbandModule() {
            module_id = "MODULE_WARBAND";
        }
    }


    public static class WarbandHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        LinearLayout moreLayout;
        RecyclerView eventList;

        public WarbandHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_tag);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_sub_title);
            moreLayout = itemView.findViewById(R.id.ll_more);
            eventList = itemView.findViewById(R.id.rv_hot_event);
        }
    }

    public static class RankAdapter extends RecyclerView.Adapter {

        /**
         * Elements must be JsonObjects. setItems accepts a raw List, and an element of any other
         * type fails with ClassCastException when bindItem reads it.
         */
        List<JsonObject> items = new ArrayList<>();
        private String source;

        public RankAdapter(String source) {
            this.source = source;
        }

        /**
         * Replaces the whole contents rather than appending, then tells the RecyclerView to redraw
         * every row.
         */
        public void setItems(List list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public RankItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_rank_item, parent, false);
            return new RankItemHolder(v);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RankItemHolder rankHolder = (RankItemHolder) holder;
            bindItem(rankHolder, position);
        }

        public void bindItem(RankItemHolder rankHolder, int position) {
            // Reached only for placeholder rows, because getItemCount returns 3 when the list is
            // empty. INVISIBLE keeps the icon's space in the layout.
            if (items.size() == 0) {
                rankHolder.rankIcon.setVisibility(View.INVISIBLE);
                rankHolder.rankTitle.setText("");
                rankHolder.rankSubtitle.setText("");
                rankHolder.yieldView.setText("");
                rankHolder.yieldName.setText("");
            } else {
                JsonObject object = items.get(position);
                // Parsing runs again on every bind. Fields missing from the JSON come out null in
                // the bean.
                Gson gson = new Gson();
                IndexWarbandItemBean item = gson.fromJson(object, IndexWarbandItemBean.class);
                // A null logo_url passes null to setImageURI instead of parsing it.
                rankHolder.rankIcon.setImageURI(item.logo_url == null ? null : Uri.parse(item.logo_url));
                rankHolder.rankTitle.setText(item.title);
                rankHolder.rankSubtitle.setText(item.sub_title);
                // A null or non-numeric yield throws inside Double.valueOf. It is caught and
                // logged, and yieldView is cleared.
                try {
                    Double yield = Double.valueOf(item.yield);
                    FundViewUtils.setPercentTextSized(rankHolder.yieldView, yield, 1.0f, 0.6f);
                } catch (Exception e) {
                    e.printStackTrace();
                    rankHolder.yieldView.setText("");
                }
                String name = item.yield_name;
                rankHolder.yieldName.setText(name);
                // this.source is the component's url field, captured when bindWarband created this
                // adapter.
                UrlClickDelegate.bindUrlWithPageId(rankHolder.itemView, item.link_url, this.source);
            }
        }

        @Override
        public int getItemCount() {
            // For example, 5 items give 5 rows and 0 items give 3 placeholder rows.
            return items.size() > 0 ? items.size() : 3;//无数据时显示3个占位项
        }

    }

    public static class RankItemHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView rankIcon;
        TextView rankTitle;
        TextView rankSubtitle;
        TextView yieldView;
        TextView yieldName;

        public RankItemHolder(View itemView) {
            super(itemView);
            rankIcon = itemView.findViewById(R.id.iv_rank_tag);
            rankTitle = itemView.findViewById(R.id.tv_rank_title);
            rankSubtitle = itemView.findViewById(R.id.tv_rank_subtitle);
            yieldName = itemView.findViewById(R.id.tv_yeild_name);
            yieldView = itemView.findViewById(R.id.tv_yeild);
        }
    }
}
