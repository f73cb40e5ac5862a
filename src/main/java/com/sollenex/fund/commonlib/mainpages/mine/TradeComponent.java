/*
 * Binds the "mine" page's trade entry grid: in-progress order count, auto-invest, buy fund,
 * dividend method, trade records and account settings. Each entry container is linked to a fixed
 * page through bindUrlWithPageId, with this component's source url as the page id. In skin mode
 * bindViewHolder hides the dividend entry, shows account settings and swaps four icons. The order
 * count entry appears only when a count string is present.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.config.AppConfig;

/**
 * 我的页交易入口Component
 */
public class TradeComponent extends UrlClickDelegate<TradeComponent.TradeViewHolder, TradeComponent.TradeInfo2> {
    /**
     * The count is kept as text and shown as given; an empty or null value hides its entry.
     */
    public static class TradeInfo2 {
        public String tradingCount; //交易中单数
    }

    /**
     * Holds the entry containers used for click binding and the icons replaced in skin mode.
     */
    public static class TradeViewHolder extends RecyclerView.ViewHolder {
        View tradingCountContainer; //交易中单数
        TextView tradingCountText;
        View aipContainer; //定投
        View tradeInfoContainer; //交易记录
        View fenhongContainer; //分红方式
        View buyFundContainer; //买基金
        View accountSettingContainer; //账户设置
        ImageView settingIcon; //设置图标
        ImageView dividendIcon; //分红图标
        ImageView tradeRecordIcon; //交易记录图标
        ImageView buyFundIcon; //买基金图标
        ImageView reserveIcon; //预约交易图标

        public TradeViewHolder(View itemView) {
            super(itemView);

            tradingCountContainer = itemView.findViewById(R.id.trading_count);
            tradingCountText = (TextView)itemView.findViewById(R.id.trading_count_text);
            aipContainer = itemView.findViewById(R.id.aip_container);
            tradeInfoContainer = itemView.findViewById(R.id.trade_info_container);
            fenhongContainer = itemView.findViewById(R.id.fenhong_container);
            buyFundContainer = itemView.findViewById(R.id.buy_fund_container);
            accountSettingContainer = itemView.findViewById((R.id.account_setting_container));

            settingIcon = (ImageView)itemView.findViewById(R.id.iv_setting);
            dividendIcon = (ImageView)itemView.findViewById(R.id.iv_dividend);
            tradeRecordIcon = (ImageView)itemView.findViewById(R.id.iv_trade_record);
            buyFundIcon = (ImageView)itemView.findViewById(R.id.iv_buy_fund);
            reserveIcon = (ImageView)itemView.findViewById(R.id.iv_reserve);
        }
    }

    public TradeComponent(String sourceUrl) {
        super(TradeInfo2.class);
        this.url =sourceUrl;
    }

    @Override
    public TradeViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_header_icon,parent,false);
        return new TradeViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(TradeViewHolder tradeViewHolder, TradeInfo2 tradeInfo) {
        // Only the skin branch changes visibility and icons; outside it the layout's own defaults
        // stay.
        if(isSkinMode()) {
            //皮肤模式下的入口与图标配置
            tradeViewHolder.fenhongContainer.setVisibility(View.GONE);
            tradeViewHolder.accountSettingContainer.setVisibility(View.VISIBLE);

            tradeViewHolder.tradeRecordIcon.setImageResource(R.drawable.icon_trade_fund_record);
            tradeViewHolder.settingIcon.setImageResource(R.drawable.icon_trade_fund_setting);
            tradeViewHolder.buyFundIcon.setImageResource(R.drawable.icon_trade_fund_buy);
            tradeViewHolder.reserveIcon.setImageResource(R.drawable.icon_trade_fund_reserve);
        }
        //显示tradingCount
        if (TextUtils.isEmpty(tradeInfo.tradingCount)) {
            tradeViewHolder.tradingCountContainer.setVisibility(View.GONE);
        } else {
            tradeViewHolder.tradingCountContainer.setVisibility(View.VISIBLE);
            tradeViewHolder.tradingCountText.setText(tradeInfo.tradingCount);
            //跳转到交易中
            bindUrlWithPageId(tradeViewHolder.tradingCountContainer, "https://funds.example/trade-list/on-way",url);
        }
        //定投
        bindUrlWithPageId(tradeViewHolder.aipContainer, "https://funds.example/autoinvesment/list-all",url);
        //买基金
        bindUrlWithPageId(tradeViewHolder.buyFundContainer, "https://funds.example/search",url);
        //分红方式
        bindUrlWithPageId(tradeViewHolder.fenhongContainer, "https://funds.example/fenhong",url);
        //交易记录
        bindUrlWithPageId(tradeViewHolder.tradeInfoContainer, "https://funds.example/trade-list/all",url);
        //账户设置
        bindUrlWithPageId(tradeViewHolder.accountSettingContainer, "https://funds.example/setting/account",url);
    }

    /**
     * Reads the app config on every bind instead of caching it.
     */
    private boolean isSkinMode() {
        return AppConfig.getInstance().isSkinApp();
    }
}
