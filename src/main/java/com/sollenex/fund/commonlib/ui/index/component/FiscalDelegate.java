/*
 * Binds the fiscal product module of an index list as a card with a title, a subtitle, a "more"
 * link and a nested vertical list of products. bindHolder fills the header, using built-in default
 * texts when the module's title or subtitle is empty. It then builds a fresh FiscalAdapter over
 * the module's JSON items and links the more area to a column page. FiscalAdapter turns each JSON
 * item into an IndexFiscalItemBean with Gson, shows its name, lock period and yield, and links the
 * row to that product's fiscal page. While it has no items, it shows three placeholder rows.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.IndexFiscalItemBean;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class FiscalDelegate extends UrlClickDelegate {
    public static class FiscalModule extends IndexModuleBaseRsp {
        /**
         * Both prefixes build on RouteManager.baseUrl. Column pages continue with /column/, and
         * single products continue with /fiscal/ followed by their code.
         */
        public static final String columnPathPrefix = RouteManager.baseUrl + "/column/";
        public static final String fiscalPathPrefix = RouteManager.baseUrl + "/fiscal/";

        public FiscalModule() {
            this.module_id = "MODULE_FISCAL";
        }
    }

    protected FiscalDelegate() {
        super(null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object module) {
        // The holder must be a HotEventHolder from createViewHolder and the module a FiscalModule,
        // or these casts throw.
        bindHolder((HotEventHolder) holder, (FiscalModule) module);
    }

    public static class FiscalItemHolderTitle extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView lockDayView;
        TextView lockDayDescView;
        TextView yieldNameView;
        TextView yieldView;

        public FiscalItemHolderTitle(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tv_fiscal_title);
            this.yieldView = view.findViewById(R.id.tv_fiscal_yield);
            this.yieldNameView = view.findViewById(R.id.tv_fiscal_yield_name);
            this.lockDayView = view.findViewById(R.id.tv_lock_day);
            this.lockDayDescView = view.findViewById(R.id.tv_lock_day_desc);
        }
    }


    public static class FiscalAdapter extends RecyclerView.Adapter {
        /**
         * Starts empty and is filled only by setItems; its size drives both getItemCount and
         * bindItem.
         */
        List<JsonObject> items = new ArrayList<>();

        /**
         * The delegate's url, passed with each row link to bindUrlWithPageId.
         */
        private String linkPrefix;


        public FiscalAdapter(String linkPrefix) {
            this.linkPrefix = linkPrefix;
        }

        public void setItems(List items) {
            // Null or empty input is ignored and the current items are kept, so the placeholder
            // rows remain when a module has no items.
            if (items != null && items.size() > 0) {
                this.items.clear();
                this.items.addAll(items);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FiscalItemHolderTitle) holder, position);
        }

        public FiscalItemHolderTitle createItemHolder(final ViewGroup parent, int viewType) {
            return new FiscalItemHolderTitle(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_fiscal_item, parent, false));
        }

        public void bindItem(final FiscalItemHolderTitle holder, int position) {
            // Placeholder rows only hide the lock-day description and return, leaving the other
            // texts as inflated.
            if (items.size() == 0) {
                holder.lockDayDescView.setVisibility(View.INVISIBLE);
                return;
            }
            JsonObject item = items.get(position);

            if (item == null) {
                return;
            }

            try {
                // A new Gson parses the row on every bind. Any exception from parsing or from
                // formatting the yield is caught below and logged, and the texts set before it
                // remain.
                IndexFiscalItemBean fiscalItem = new Gson().fromJson(item, IndexFiscalItemBean.class);

                holder.titleView.setText(fiscalItem.fdName);
                holder.lockDayDescView.setText(fiscalItem.lockDayDesc);
                holder.lockDayView.setText(fiscalItem.lockDay);
                holder.yieldNameView.setText(fiscalItem.yieldName);
                FundViewUtils.setPercentSpansWithDigits(holder.itemView.getContext(), holder.yieldView, Double.valueOf(fiscalItem.yield), 1.0f, 0.6f, 4);

                // For fdCode 000001, the link is baseUrl + /fiscal/000001 with key_component_id=12
                // appended as a query parameter.
                final String linkUrl = NumberFormatUtils.appendQueryParam(FiscalModule.fiscalPathPrefix + fiscalItem.fdCode, "key_component_id", "12");
                bindUrlWithPageId(holder.itemView, linkUrl, linkPrefix);

            } catch (Exception e) {
                Logger.logError(e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // With no items it reports 3 rows, which bindItem renders as placeholders; otherwise
            // it reports one row per item.
            return items.size() == 0 ? 3 : items.size();
        }

    }


    public static class HotEventHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subTitleView;
        TextView moreView;
        ImageView moreIconView;
        ImageView tagView;
        RecyclerView listView;
        LinearLayout moreContainer;

        public HotEventHolder(View view) {
            super(view);
            moreContainer = view.findViewById(R.id.ll_more);
            titleView = view.findViewById(R.id.tv_title);
            listView = view.findViewById(R.id.rv_hot_event);
            tagView = view.findViewById(R.id.iv_tag);
            subTitleView = view.findViewById(R.id.tv_sub_title);
            moreView = view.findViewById(R.id.tv_more);
            moreIconView = view.findViewById(R.id.iv_more_icon);
        }
    }

    public HotEventHolder createHolder(final ViewGroup parent) {
        return new HotEventHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_hot_event_component, parent, false));
    }

    public void bindHolder(HotEventHolder holder, FiscalModule module) {
        // The tag image is always hidden for this module.
        holder.tagView.setVisibility(View.GONE);
        // When FundStringUtil.isEmpty reports the title empty, a built-in default text is shown
        // instead; the subtitle on the next line follows the same rule.
        holder.titleView.setText(FundStringUtil.isEmpty(module.module_title) ? "\u77ed\u671f\u7406\u8d22" : module.module_title);
        holder.subTitleView.setText(FundStringUtil.isEmpty(module.module_sub_title) ? "\u671f\u9650\u7075\u6d3b\uff0c\u6536\u76ca\u7a33\u5065" : module.module_sub_title);
        holder.moreView.setText(ResourceUtil.getString(R.string.sort_more));
        holder.moreView.setVisibility(View.VISIBLE);
        holder.moreIconView.setVisibility(View.VISIBLE);

        // A new adapter and layout manager are created on every bind, so a recycled holder never
        // shows the previous module's rows. The delegate's url becomes the adapter's link prefix.
        FiscalAdapter adapter = new FiscalAdapter(url);
        holder.listView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        adapter.setItems(module.items);
        holder.listView.setAdapter(adapter);

        // The more area links to column 12 with key_component_id=12, the same id used for the
        // product rows.
        final String linkUrl = NumberFormatUtils.appendQueryParam(FiscalModule.columnPathPrefix + "12", "key_component_id", "12");
        bindUrl(holder.moreContainer, linkUrl);
    }

}
