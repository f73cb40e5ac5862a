/*
 * Renders a money-fund card: a title row linking to a column page, and up to two fund cells side
 * by side, built from the module's first two JSON items. When the module has no items the holder
 * collapses the whole card to zero size; otherwise the card is restored to full width and wrapped
 * height. Each cell shows the yield as a percent string with a smaller % sign, the yield label and
 * the fund name, and links to a fund page built from fd_code. The column link and the fund links
 * share MfModule's componentId as key_component_id.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

public class IndexMfComponent extends UrlClickDelegate<IndexMfComponent.MfViewHolder, IndexMfComponent.MfModule> {
    @Override
    public MfViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.index_mf_component, parent, false);
        return new MfViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(MfViewHolder holder, MfModule module) {
        // A blank module title or subtitle falls back to fixed default text.
        holder.titleView.setText(FundStringUtil.isEmpty(module.module_title) ? "货币基金" : module.module_title);
        holder.subtitleView.setText(FundStringUtil.isEmpty(module.module_sub_title) ? "稳健收益,申赎免费" : module.module_sub_title);
        // The column link is static and does not come from the module: columnUrl with
        // key_component_id=9 appended.
        String columnUrlTemp = (FundStringUtil.appendQueryParam(MfModule.columnUrl, "key_component_id", MfModule.componentId));
        bindUrl(holder.titleContainer, columnUrlTemp);

        // Visibility is set on every bind, so a recycled holder that was collapsed is restored
        // when data arrives.
        if (module.items == null || module.items.size() == 0) {
            holder.setContentVisible(false);
        } else {
            holder.setContentVisible(true);
        }

        // Any exception here is caught and only logged, and the rest of the right side is then
        // skipped. That covers a null or empty list, or a field that cannot be read as a string.
        // A single item fills only the left side. The title row bound above stays in place.
        try {

            JsonObject leftItem = module.items.get(0);
            // An empty JsonObject returns false for every has call, which is how the right side
            // gets skipped without separate null checks.
            JsonObject rightItem = module.items.size() > 1 ? module.items.get(1) : new JsonObject();

            if (leftItem.has("yield")) {
                // The yield is formatted with 4 as the digits argument and suffixed with %, so the
                // % is the last character. If the formatted value is 2.1234, the text 2.1234% has
                // first = 6: characters 0 to 5 keep full size and the % at index 6 is drawn at 0.6
                // size.
                String gainPercent = FundStringUtil.formatStringWithDigits(leftItem.get("yield").getAsString(), 4) + "%";
                SpannableString span = new SpannableString(gainPercent);
                int first = span.toString().indexOf("%");
                com.logging.core.Logger.log("span:0/" + first + "/" + (first + 1));
                span.setSpan(new RelativeSizeSpan(1f), 0, first, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new RelativeSizeSpan(0.6f), first, first + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.leftGainPercent.setText(span);
            }
            if (leftItem.has("yield_name")) {
                holder.leftGainTitle.setText(leftItem.get("yield_name").getAsString());
            }
            if (leftItem.has("fd_name")) {
                holder.leftFundName.setText(leftItem.get("fd_name").getAsString());
            }

            if (rightItem.has("yield")) {
                // The same percent formatting as the left side, applied to the right cell.
                String gainPercent = FundStringUtil.formatStringWithDigits(rightItem.get("yield").getAsString(), 4) + "%";
                SpannableString span = new SpannableString(gainPercent);
                int first = span.toString().indexOf("%");
                com.logging.core.Logger.log("span:0/" + first + "/" + (first + 1));
                span.setSpan(new RelativeSizeSpan(1f), 0, first, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new RelativeSizeSpan(0.6f), first, first + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.rightGainPercent.setText(span);
            }
            if (rightItem.has("yield_name")) {
                holder.rightGainTitle.setText(rightItem.get("yield_name").getAsString());
            }
            if (rightItem.has("fd_name")) {
                holder.rightFundName.setText(rightItem.get("fd_name").getAsString());
            }

            if (leftItem.has("fd_code")) {
                // The fund link is mfUrlPrefix + fd_code + a trailing slash, followed by
                // key_component_id=9. A cell without fd_code gets no link from this bind.
                String leftUrl = MfModule.mfUrlPrefix + leftItem.get("fd_code").getAsString() + "/";
                leftUrl = FundStringUtil.appendQueryParam(leftUrl, "key_component_id", MfModule.componentId);
                bindUrl(holder.leftContainer, leftUrl);
            }

            if (rightItem.has("fd_code")) {
                String rightUrl = MfModule.mfUrlPrefix + rightItem.get("fd_code").getAsString() + "/";
                rightUrl = FundStringUtil.appendQueryParam(rightUrl, "key_component_id", MfModule.componentId);

                bindUrl(holder.rightContainer, rightUrl);
            }
        } catch (Exception e) {
            com.logging.core.Logger.error(e.toString());
        }
    }

    protected IndexMfComponent() {
        super(null);
    }

    public static class MfViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, subtitleView;
        LinearLayout titleContainer;
        TextView leftGainPercent, rightGainPercent, leftFundName, rightFundName, leftGainTitle, rightGainTitle;
        FrameLayout leftContainer, rightContainer;

        public MfViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_mf_title);
            subtitleView = itemView.findViewById(R.id.tv_mf_subtitle);
            titleContainer = itemView.findViewById(R.id.ll_mf_title);
            leftGainPercent = itemView.findViewById(R.id.tv_left_gain_per);
            rightGainPercent = itemView.findViewById(R.id.tv_right_gain_per);
            leftFundName = itemView.findViewById(R.id.tv_left_fund_name);
            rightGainPercent = itemView.findViewById(R.id.tv_right_gain_per);
            rightFundName = itemView.findViewById(R.id.tv_right_fund_name);
            leftGainTitle = itemView.findViewById(R.id.tv_left_gain_title);
            rightGainTitle = itemView.findViewById(R.id.tv_right_gain_title);
            leftContainer = itemView.findViewById(R.id.fl_left);
            rightContainer = itemView.findViewById(R.id.fl_right);

        }

        /**
         * Collapsing sets GONE and a 0x0 size, and setLayoutParams at the end makes the parent
         * RecyclerView apply the new size. itemView's params are cast to
         * RecyclerView.LayoutParams, so this only works once the parent RecyclerView has assigned
         * them.
         */
        public void setContentVisible(boolean isVisible) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
            }

            itemView.setLayoutParams(layoutParams);
        }
    }

    public static class MfModule extends IndexModuleBaseRsp {
        /**
         * These fields are static and not final, so their values are shared by every MfModule and
         * every bind. componentId serves as key_component_id for both the column link and the fund
         * links.
         */
        public static String columnUrl = RouteManager.baseUrl + "/column/9";
        public static String componentId = "9";
        public static final String mfUrlPrefix = RouteManager.baseUrl + "/mf/";

        public MfModule() {
            this.module_id = "MODULE_MF";
        }

    }
}
