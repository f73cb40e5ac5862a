/*
 * Renders the asset summary header of the "mine" page: total assets, cumulative gain, holding gain
 * and daily gain, plus an eye toggle that masks these figures and an optional entry to asset
 * analysis. createViewHolder picks a skin or default layout and records the matching icon style,
 * and bindViewHolder writes each formatted figure both as text and as the view's tag. The tag copy
 * lets updateAssetVisibility swap between masked strings and the real values without rebinding.
 * The hidden flag lives in UserSettings, so it persists across binds.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.MineWrap;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.android.event.EventManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 我的页资产概览component
 */
public class AssetsComponent extends UrlClickDelegate<AssetsComponent.AssetsViewHolder, AssetsComponent.AssetsInfo> {

    /**
     * Display model built from a MineWrap; only dailyGain starts as NaN, so an absent daily figure
     * shows the no-earnings placeholder while the other numbers fall back to 0.
     */
    public static class AssetsInfo {
        public double dailyGain =Double.NaN; //日收益
        public double totalAssets;
        public double totalGain;
        public long timestamp;
        public double holdGain;
        boolean needShowAnalysis =false;

        /**
         * Copies the five figures only when the wrap has a holding summary; otherwise totals stay
         * 0, timestamp stays 0 and dailyGain stays NaN, but the analysis flag is copied either
         * way.
         */
        public static AssetsInfo fromWrap(MineWrap wrap) {
            AssetsInfo info = new AssetsInfo();
            if(wrap.holdingSummary!=null) {
                info.dailyGain = wrap.holdingSummary.dailyGain;
                info.totalAssets = wrap.holdingSummary.totalAssets;
                info.timestamp =wrap.holdingSummary.ts;
                info.totalGain =wrap.holdingSummary.totalGain;
                info.holdGain = wrap.holdingSummary.holdGain;
            }

            info.needShowAnalysis =wrap.needShowAnalysis;
            return info;
        }
    }

    public static class AssetsViewHolder extends RecyclerView.ViewHolder {
        TextView totalGainView;
        TextView  totalAssetsView;
        TextView dailyGainView;
        TextView totalAssetsTitleView;
        TextView dailyGainTitleView;
        ImageView hideAssetsView;
        View assetAnalysisView; //资产分析能力入口
        TextView holdingGainView;

        public AssetsViewHolder(View itemView) {
            super(itemView);

            totalGainView = (TextView)itemView.findViewById(R.id.tv_total_gain);
            totalAssetsView = (TextView)itemView.findViewById(R.id.tv_total_assets_value);
            dailyGainView=(TextView)itemView.findViewById(R.id.tv_daily_gain);
            totalAssetsTitleView = (TextView)itemView.findViewById(R.id.tv_total_assets_title);
            dailyGainTitleView = (TextView)itemView.findViewById(R.id.tv_daily_gain_title);
            hideAssetsView = (ImageView)itemView.findViewById(R.id.hide_assets);
            assetAnalysisView = itemView.findViewById(R.id.vg_asset_analysis);
            holdingGainView = (TextView) itemView.findViewById(R.id.tv_holding_gain);
        }
    }

    /**
     * Starts equal to ICON_STYLE.NORMAL and is overwritten by every createViewHolder call, so all
     * holders of this component share the last chosen style when their eye icon is drawn.
     */
    int iconStyle = 931;

    public AssetsComponent(String sourceUrl) {
        super(AssetsInfo.class);
        this.url =sourceUrl;
    }

    @Override
    public AssetsViewHolder createViewHolder(ViewGroup parent) {
        View itemView;
        // Skin apps get the alternate layout and eye icons; the icon style must be set here
        // because updateEyeIcon reads it later, at bind time.
        if(AppConfig.getInstance().isSkinApp()) {
            iconStyle = ICON_STYLE.SKIN;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_mine_header_xueqiu,parent,false);
        } else {
            iconStyle = ICON_STYLE.NORMAL;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_mine_header,parent,false);
        }
        return new AssetsViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(AssetsViewHolder assetsViewHolder, final AssetsInfo assetsInfo) {
        //设置蒙层
        assetsViewHolder.hideAssetsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click, flips the stored hidden flag, redraws from the view tags,
                // then persists the new flag so later binds keep it.
                EventManager.getInstance().report(new DJEvent(10400, 4));
                boolean hide = !UserSettings.getInstance().isHideAssets();
                updateAssetVisibility(assetsViewHolder,hide);
                UserSettings.getInstance().setHideAssets(hide);
            }
        });
        //资产分析入口
        assetsViewHolder.assetAnalysisView.setVisibility(assetsInfo != null && assetsInfo.needShowAnalysis?View.VISIBLE:View.GONE);
        // The analysis entry is bound to its page even when it is hidden, using this component's
        // source url as the page id.
        bindUrlWithPageId(assetsViewHolder.assetAnalysisView, "https://funds.example/analysis/assets",url);
        //展示数据
        if (assetsInfo == null) {
            // With no data every figure shows "--"; the tags get the same text so unmasking
            // restores "--" rather than the "0" fallback.
            assetsViewHolder.totalAssetsView.setText("--");
            assetsViewHolder.totalGainView.setText("--");
            assetsViewHolder.dailyGainView.setText("--");
            assetsViewHolder.holdingGainView.setText("--");
            assetsViewHolder.totalAssetsView.setTag("--");
            assetsViewHolder.totalGainView.setTag("--");
            assetsViewHolder.dailyGainView.setTag("--");
            assetsViewHolder.holdingGainView.setTag("--");
            // Applied after the placeholders so a user who chose to hide assets still sees the
            // masked strings.
            updateAssetVisibility(assetsViewHolder, UserSettings.getInstance().isHideAssets());
            return;
        }

        //累计收益
        assetsViewHolder.totalGainView.setText(formatGain(assetsInfo.totalGain));
        // The tag keeps the real formatted value; updateAssetVisibility reads it back when the eye
        // is reopened.
        assetsViewHolder.totalGainView.setTag(formatGain(assetsInfo.totalGain));
        //持有资产
        if (Double.isNaN(assetsInfo.totalAssets)) {
            // NaN total assets shows "--"; other values go through the grouped formatter.
            assetsViewHolder.totalAssetsView.setText("--");
            assetsViewHolder.totalAssetsView.setTag("--");
        } else {
            assetsViewHolder.totalAssetsView.setText(FundStringUtil.formatGrouped(assetsInfo.totalAssets));
            assetsViewHolder.totalAssetsView.setTag(FundStringUtil.formatGrouped(assetsInfo.totalAssets));
        }
        //持有收益
        assetsViewHolder.holdingGainView.setText(formatGain(assetsInfo.holdGain));
        assetsViewHolder.holdingGainView.setTag(formatGain(assetsInfo.holdGain));
        //日收益标题
        assetsViewHolder.dailyGainTitleView.setText(formatDailyGainTitle(assetsInfo));
        //日收益
        if (Double.isNaN(assetsInfo.dailyGain)) {
            // NaN daily gain means no earnings yet, so a placeholder phrase replaces the number
            // while the dated title set just above stays.
            assetsViewHolder.dailyGainView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            assetsViewHolder.dailyGainView.setText("暂无收益");
            assetsViewHolder.dailyGainView.setTag("暂无收益");
        } else if (Double.isInfinite(assetsInfo.dailyGain)) {
            // An infinite daily gain shows "--" and replaces the dated title with the plain label,
            // since the date would not apply.
            assetsViewHolder.dailyGainView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            assetsViewHolder.dailyGainView.setText("--");
            assetsViewHolder.dailyGainView.setTag("--");
            assetsViewHolder.dailyGainTitleView.setText("日收益");
        } else {
            // Each of the three branches sets the text size to 12dip, so a recycled holder always
            // ends up at the same size.
            assetsViewHolder.dailyGainView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            assetsViewHolder.dailyGainView.setText(formatGain(assetsInfo.dailyGain));
            assetsViewHolder.dailyGainView.setTag(formatGain(assetsInfo.dailyGain));
        }

        // 根据记忆将小眼睛设置过
        updateAssetVisibility(assetsViewHolder, UserSettings.getInstance().isHideAssets());
    }

    /**
     * NaN gives "--"; positive values get a "+" prefix, so 12.5 shows a leading plus, while 0 and
     * negatives such as -3 rely on the formatter's own sign.
     */
    private String formatGain( double dailyGain) {
        if(Double.isNaN(dailyGain)) {
            return "--";
        }
        if(dailyGain>0) {
            return "+"+FundStringUtil.formatTwoDecimals(dailyGain);
        } else {
            return FundStringUtil.formatTwoDecimals(dailyGain);
        }
    }

    /**
     * Builds the daily gain title with the month and day of the summary time in the device's
     * locale and zone; a timestamp of 0 gives the epoch's date.
     */
    private String formatDailyGainTitle( AssetsInfo assetsInfo) {
        Date date = new Date(assetsInfo.timestamp);
        return String.format("日收益(%s)",new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date));
    }

    /**
     * Marker values used only to compare iconStyle when choosing eye drawables.
     */
    interface ICON_STYLE{
        int SKIN=804; //皮肤样式
        int NORMAL=931; //默认样式
    }

    /**
     * Masking overwrites only the text; the tags are untouched, so unmasking restores the last
     * bound values, or "0" for a view that has never been bound.
     */
    private void updateAssetVisibility(AssetsViewHolder holder, boolean hideTotalAssets) {
        if (hideTotalAssets) {
            holder.totalAssetsView.setText(ResourceUtil.getString(R.string.fund_mine_page_total_hide_assets));
            holder.totalGainView.setText(ResourceUtil.getString(R.string.fund_mine_page_hide_assets));
            holder.dailyGainView.setText(ResourceUtil.getString(R.string.fund_mine_page_hide_assets));
            holder.holdingGainView.setText(ResourceUtil.getString(R.string.fund_mine_page_hide_assets));
        } else {
            holder.totalAssetsView.setText(holder.totalAssetsView.getTag()==null?"0":(String)holder.totalAssetsView.getTag());
            holder.totalGainView.setText(holder.totalGainView.getTag()==null?"0":(String)holder.totalGainView.getTag());
            holder.dailyGainView.setText(holder.dailyGainView.getTag()==null?"0":(String)holder.dailyGainView.getTag());
            holder.holdingGainView.setText(holder.holdingGainView.getTag()==null?"0":(String)holder.holdingGainView.getTag());
        }
        updateEyeIcon(holder,hideTotalAssets);
    }

    /**
     * Default style uses the user-assets eye drawables; any other style value falls to the common
     * eye drawables.
     */
    private void updateEyeIcon(AssetsViewHolder holder, boolean hide) {
        if (hide) {
            holder.hideAssetsView.setImageDrawable(ResourceUtil.getDrawable(iconStyle==ICON_STYLE.NORMAL?R.drawable.icon_userassets_eyeclose:R.drawable.icon_common_eye_close));
        } else {
            holder.hideAssetsView.setImageDrawable(ResourceUtil.getDrawable(iconStyle==ICON_STYLE.NORMAL?R.drawable.icon_userassets_eyeopen:R.drawable.icon_common_eye_open));
        }
    }
}
