/*
 * Renders the top banner carousel as one RecyclerView item. createViewHolder inflates a layout and
 * finds its BannerView. bindViewHolder casts the row data to BannerModule and passes its banner
 * list and an aspect ratio to that view. Each banner click reports a DJEvent, adds query
 * parameters to the tapped link and hands it to UrlClickDelegate.postUrlEvent together with this
 * component's inherited url field.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.Banner;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.model.IndexWrap;
import com.sollenex.fund.commonlib.ui.widget.BannerView;

import java.util.List;

/**
 * 首页首屏 banner 视图
 */
public class TopBannerComponent extends UrlClickDelegate {



    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // The casts assume the holder came from createViewHolder and the data is a BannerModule;
        // any other type throws ClassCastException.
        bindBanner((BannerHolder) holder, (BannerModule) data);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }

    public BannerHolder inflateHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_topbanner_component, parent, false);
       return new BannerHolder(itemView);
    }

    public void bindBanner(BannerHolder holder, BannerModule data) {

        // A null or empty list hides the carousel and returns before any data or click listener is
        // set.
        if(data.banners==null || data.banners.size()==0){
            holder.banner.setVisibility(View.GONE);
            return;
        }

        // Visibility is reset here because a recycled holder may have been hidden by an earlier
        // bind that had no banners.
        holder.banner.setVisibility(View.VISIBLE);
        // 3.2 is the width-to-height ratio used when imageWrap is absent; with w 750 and h 300 the
        // ratio becomes 750/300 = 2.5. The division is done in float, so an h of 0 gives Infinity
        // or NaN rather than an exception.
        float ratio = 3.2f;
        if(data.imageWrap!=null){
            int w = data.imageWrap.w;
            int h = data.imageWrap.h;
            ratio = w*1.0f/h;
        }

        holder.banner.setData(ratio, data.banners);
        // Each bind replaces the listener that a recycled holder carried from its previous use.
        holder.banner.setOnBannerClickListener(new BannerView.OnBannerClickListener() {

            @Override
            public void onBannerClick(String url) {

                DJEvent djEvent = new DJEvent(11700,4);
                EventManager.getInstance().report(djEvent);

                String finalUrl = FundStringUtil.appendQueryParam(url, "key_component_id", "-1");
                finalUrl = FundStringUtil.appendQueryParam(finalUrl, "source", "dj_android_banner_new");

                UrlClickDelegate.postUrlEvent(finalUrl, TopBannerComponent.this.url);
                String showUrl= FundStringUtil.appendQueryParam(finalUrl, "key_component_id", "-1");
                com.logging.core.Logger.log("banner  url = "+showUrl);

            }
        });
    }


    protected TopBannerComponent() {
        super(null);
    }


    public static class BannerModule extends IndexModuleBaseRsp{
        public List<Banner> banners;
        public IndexWrap.ImageWrapper imageWrap;
        public String className = BannerModule.class.getCanonicalName();

        public BannerModule() {
            module_id = "MODULE_BANNER";
        }
    }


    public static class BannerHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once from R.id.banner; bindBanner assumes the inflated layout contains it.
         */
        public BannerView banner;

        public BannerHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
        }
    }
}
