/*
 * Renders a summary card for one product. It shows a title and a subtitle with fallback text, two
 * yield figures read from the first JsonObject in the module's items, and a link bound to both the
 * whole card and the buy button. The link is XjbModule's static routeUrl tagged with its static
 * componentId. Any exception during binding is logged and stops the remaining steps.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

/**
 * 首页现金宝component
 */
public class XjbComponent extends UrlClickDelegate {

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        bindXjb((XjbHolder) holder, (XjbModule) data);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }

    public XjbHolder inflateHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_xjb_component, parent, false);
        XjbHolder holder = new XjbHolder(itemView);
        return holder;
    }

    public void bindXjb(XjbHolder holder, XjbModule data) {
        // Everything after the failing statement is skipped. A missing key makes JsonObject.get
        // return null and getAsString throw, and a non-numeric annual_yield7d fails in
        // Double.valueOf. Either way the later texts and click bindings are not applied.
        try {
            holder.titleView.setText(FundStringUtil.isEmpty(data.module_title) ? "现金宝 新手必备" : data.module_title);
            holder.subtitleView.setText(FundStringUtil.isEmpty(data.module_sub_title) ? "货基现金 100元起存 随存随取" : data.module_sub_title);

            // With no items only the title and subtitle are set, and no click link is bound.
            if(data.items==null || data.items.size()==0) {
                return;
            }
            // Only the first item is read; any further items are ignored.
            JsonObject object = data.items.get(0);
            String yieldStr = object.get("annual_yield7d").getAsString();
            // The yield string passes through formatStringWithDigits with 2 before it is parsed
            // and handed to the percent span formatter.
            Double yield = Double.valueOf(FundStringUtil.formatStringWithDigits(yieldStr,2));
            com.sollenex.fund.djbasiclib.utils.FundViewUtils.setPercentSpansWithDigits(holder.itemView.getContext(),holder.leftGainPer,yield,1.0f,0.5f,4);
            holder.leftGainTitle.setText(object.get("annual_yield7d_name").getAsString());
            holder.rightGainPer.setText(object.get("annual_gain").getAsString());
            holder.rightGainTitle.setText(object.get("annual_gain_name").getAsString());
            // This local url shadows the inherited url field, so both bindings below use the
            // product link, not the component's url.
            final String url = FundStringUtil.appendQueryParam(XjbModule.routeUrl,
                "key_component_id",XjbModule.componentId);
            // 整体点击绑定
            bindUrl(holder.itemView, url);
            //购买绑定
            bindUrl(holder.buyButton,url);
        } catch (Exception e) {
            com.logging.core.Logger.d("首页改版", e.toString());
        }
    }


    protected XjbComponent() {
        super(null);
    }


    public static class XjbModule extends IndexModuleBaseRsp {

        /**
         * routeUrl is built once, when XjbModule is initialised, so a later change to
         * RouteManager.baseUrl is not picked up. Both fields are public and non-final, and
         * reassigning them affects every later bind.
         */
        public static String routeUrl = RouteManager.baseUrl+"/xjb/000730";
        public static String componentId = "2";
        public XjbModule() {
            module_id = "MODULE_XJB";
        }
    }


    public static class XjbHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        TextView leftGainPer;
        TextView leftGainTitle;
        TextView rightGainPer;
        TextView rightGainTitle;
        Button buyButton;

        public XjbHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_xjb_title);
            subtitleView = itemView.findViewById(R.id.tv_xjb_subtitle);
            leftGainPer = itemView.findViewById(R.id.tv_left_gain_per);
            rightGainPer = itemView.findViewById(R.id.tv_right_gain_per);
            buyButton = itemView.findViewById(R.id.btn_buy_xjb);
            leftGainTitle = itemView.findViewById(R.id.tv_left_gain_title);
            rightGainTitle = itemView.findViewById(R.id.tv_right_gain_title);
        }
    }
}
