/*
 * Binds the banner module of an index list. Each holder carries a BannerView carousel and an empty
 * placeholder image, and bindHolder shows exactly one of them depending on whether the module has
 * banners. For a non-empty list it sizes the carousel from the module's image dimensions and
 * passes the banners to it. On each banner tap it reports an event, tags the target URL with query
 * parameters and posts it with the delegate's url.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.logging.core.Logger;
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

public class BannerDelegate extends UrlClickDelegate {
    public static class BannerModule extends IndexModuleBaseRsp {
        /**
         * Stored per instance as an ordinary field rather than computed on demand.
         */
        public String className = BannerModule.class.getCanonicalName();
        public List<Banner> banners;
        public IndexWrap.ImageWrapper imageWrapper;

        public BannerModule() {
            this.module_id = "MODULE_BANNER";
        }
    }

    protected BannerDelegate() {
        super(null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object module) {
        // The holder must come from createViewHolder and the module must be a BannerModule, or
        // these casts throw.
        bindHolder((BannerHolder) holder, (BannerModule) module);
    }

    public static class BannerHolder extends RecyclerView.ViewHolder {
        public BannerView bannerView;
        public ImageView emptyView;

        public BannerHolder(View view) {
            super(view);
            bannerView = (BannerView) view.findViewById(R.id.banner);
            emptyView = view.findViewById(R.id.iv_empty_holder);
        }
    }

    public BannerHolder createHolder(final ViewGroup parent) {
        return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_banner, parent, false));
    }

    public void bindHolder(BannerHolder holder, BannerModule bannerModule) {
        // A null list and an empty list both take the placeholder branch. Each branch sets both
        // visibilities, so a recycled holder never keeps the other state.
        if (bannerModule.banners == null || bannerModule.banners.size() == 0) {
            holder.bannerView.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        } else {
            holder.emptyView.setVisibility(View.GONE);
            holder.bannerView.setVisibility(View.VISIBLE);

            // The default width-to-height ratio is 3.2 when the module has no image size.
            // Multiplying by 1.0f makes the division floating point, so w 750 and h 250 give 3.0
            // rather than an integer quotient.
            float aspectRatio = 32 * 0.1f; // 3.2
            if (bannerModule.imageWrapper != null) {
                aspectRatio = bannerModule.imageWrapper.w * 1.0f / bannerModule.imageWrapper.h;
            }

            holder.bannerView.setData(aspectRatio, bannerModule.banners);
            holder.bannerView.setOnBannerClickListener(new BannerView.OnBannerClickListener() {
                @Override
                public void onBannerClick(String targetUrl) {
                    DJEvent event = new DJEvent(11700, 4);
                    EventManager.getInstance().report(event);
                    // Two query parameters are appended in turn, key_component_id=-1 and then
                    // source, before the URL is posted.
                    targetUrl = FundStringUtil.appendQueryParam(targetUrl, "key_component_id", "-1");
                    targetUrl = FundStringUtil.appendQueryParam(targetUrl, "source", "dj_android_banner_new");
                    postUrlEvent(targetUrl, url);
                    Logger.log("banner  url = " + FundStringUtil.appendQueryParam(targetUrl, "key_component_id", "-1"));
                }
            });
        }
    }
}
