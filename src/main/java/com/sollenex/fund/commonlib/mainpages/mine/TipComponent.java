/*
 * Shows a single maintenance tip bar on the "mine" page, built from an InnerMsg. TipInfo.fromMsg
 * copies the message fields, URL-encoding its link, and buildUrlWithType packs them all into query
 * parameters of the tip detail address. bindViewHolder shows the summary and binds the tip text to
 * that address with the tip's own type, and the close button to the same address with type
 * "close", both through bindUrlWithPageId. createViewHolder chooses a skin or default layout.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.InnerMsg;

import java.net.URLEncoder;

/**
 * 维护提示栏
 */
public class TipComponent extends UrlClickDelegate<TipComponent.TipViewHolder, TipComponent.TipInfo> {
    /**
     * Every field is kept as it is so it can be passed on as a query parameter; type defaults to
     * "maintain" only until fromMsg overwrites it.
     */
    public static class TipInfo {
        public String tipId;
        public String userId;
        public String title;
        public String description;
        public String summary;
        public String icon;
        public String read;
        public String encodedUrl;
        public String timestamp;
        public long createdAt;
        public String type="maintain";
        public String orderType;

        /**
         * The message url is URL-encoded here only when non-empty, before it is passed to
         * appendQueryParam; an empty one leaves encodedUrl null.
         */
        public static TipInfo fromMsg(InnerMsg unreadMessage) {
            TipInfo tip = new TipInfo();
            tip.tipId = unreadMessage.id;
            tip.icon =unreadMessage.icon;
            tip.userId = unreadMessage.uid;
            tip.title = unreadMessage.title;
            if(!TextUtils.isEmpty(unreadMessage.url)){
                tip.encodedUrl =URLEncoder.encode(unreadMessage.url);
            }
            tip.read = unreadMessage.read;
            tip.type = unreadMessage.ttype;
            tip.orderType = unreadMessage.order_type;
            tip.summary =unreadMessage.summary;
            tip.timestamp =unreadMessage.ts;
            tip.description = unreadMessage.description;
            tip.createdAt =unreadMessage.created_at;
            return tip;
        }

        // 拼接提示详情链接，ttype取传入的类型
        public String buildUrlWithType(String type){
            // Parameters are appended in a fixed order, one call each, and createdAt is turned
            // into text by concatenation, so 0 becomes "0".
            String url  ="https://funds.example/tips";
            url = FundStringUtil.appendQueryParam(url,"id",tipId);
            url = FundStringUtil.appendQueryParam(url,"uid",userId);
            url = FundStringUtil.appendQueryParam(url,"title",title);
            url = FundStringUtil.appendQueryParam(url,"description",description);
            url = FundStringUtil.appendQueryParam(url,"url",encodedUrl);
            url = FundStringUtil.appendQueryParam(url,"ttype",type);
            url = FundStringUtil.appendQueryParam(url,"read",read);
            url = FundStringUtil.appendQueryParam(url,"order_type",orderType);
            url = FundStringUtil.appendQueryParam(url,"summary",summary);
            url = FundStringUtil.appendQueryParam(url,"ts",timestamp);
            url = FundStringUtil.appendQueryParam(url,"created_at",""+createdAt);
            return url;
        }

        /**
         * Uses the type copied from the message, unlike the close action, which supplies its own.
         */
        public String buildUrl() {
            return buildUrlWithType(type);
        }
    }

    public static class TipViewHolder extends RecyclerView.ViewHolder {
        View tipContainer;
        TextView tipText;
        View tipCloseButton;

        public TipViewHolder(View itemView) {
            super(itemView);

            tipContainer = itemView.findViewById(R.id.tip_container);
            tipText = (TextView)itemView.findViewById(R.id.tip);
            tipCloseButton = itemView.findViewById(R.id.tip_close);
        }
    }

    /**
     * Set to 1000 for skin layouts and 1001 otherwise each time a holder is created.
     */
    private int layoutType =1001;

    public TipComponent(String url) {
        super(TipInfo.class);
        this.url =url;
    }

    @Override
    public TipViewHolder createViewHolder(ViewGroup parent) {
        View itemView = null;
        // Skin apps inflate the alternate tip layout; both layouts must provide the tip container,
        // text and close ids.
        if(AppConfig.getInstance().isSkinApp()) {
            layoutType =1000;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_mine_header_tip_xueqiu,parent,false);
        } else {
            layoutType =1001;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_mine_header_tip,parent,false);
        }
        return new TipViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(TipViewHolder holder, TipInfo tip) {
        Logger.log("tips summary："+tip.summary);
        // An empty summary leaves the text view as it was, so it keeps the layout text or the text
        // from an earlier bind.
        if(!FundStringUtil.isEmpty(tip.summary)) {
            holder.tipText.setText(tip.summary);
        }
        holder.tipText.requestFocus();
        //点击提示跳转详情
        bindUrlWithPageId(holder.tipText,tip.buildUrl(),url);
        //关闭按钮
        bindUrlWithPageId(holder.tipCloseButton,tip.buildUrlWithType("close"),url);
    }
}
