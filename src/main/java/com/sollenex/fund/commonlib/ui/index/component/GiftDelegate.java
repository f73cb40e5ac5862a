/*
 * Renders the gift module of an index list as a single tappable image. createViewHolder builds the
 * row from the gift component layout, and bindViewHolder forwards the cast holder and module to
 * bindHolder. bindHolder uses only the first JSON item: it loads image_url into the image and
 * opens image_link through RouteManager on tap. For a newcomer, it also posts a JSON payload made
 * of component id 14 and the item itself, together with the delegate's url.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

public class GiftDelegate extends UrlClickDelegate {
    public static class GiftModule extends IndexModuleBaseRsp {
        public GiftModule() {
            this.module_id = "MODULE_GIFT";
        }
    }

    protected GiftDelegate() {
        super(null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object module) {
        // The holder must come from createViewHolder and the module must be a GiftModule, or these
        // casts throw.
        bindHolder((GiftHolder) holder, (GiftModule) module);
    }

    public static class GiftHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView giftImage;

        public GiftHolder(View view) {
            super(view);
            giftImage = view.findViewById(R.id.iv_gift);
        }
    }

    String linkUrl;

    public GiftHolder createHolder(final ViewGroup parent) {
        View itemView = ViewInflater.inflate(R.layout.index_gift_component, parent, false);
        return new GiftHolder(itemView);
    }

    public void bindHolder(GiftHolder holder, GiftModule module) {
        // Null titles and subtitles become empty strings in place, so binding changes the module
        // object.
        if (module.module_title == null) {
            module.module_title = "";
        }

        if (module.module_sub_title == null) {
            module.module_sub_title = "";
        }

        // With no items, the holder's image and click listener are cleared before returning,
        // so a recycled holder shows nothing from an earlier module.
        if (module.items == null || module.items.size() <= 0) {
            holder.giftImage.setImageURI((String) null);
            holder.giftImage.setOnClickListener(null);
            holder.giftImage.setClickable(false);
            return;
        }
        // Only the first item is used; later items are ignored.
        JsonObject item = module.items.get(0);

        if (item.has("image_link")) {
            // linkUrl is shared by the delegate. Every listener opens the link of its own row.
            linkUrl = item.get("image_link").getAsString();
            final String rowLinkUrl = linkUrl;
            holder.giftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RouteManager.getInstance().openUrlFromContext(ActivityHandler.getInstance().getHostActivity(), rowLinkUrl);
                }
            });
        }

        // image_url is passed to the image view as a string URI.
        if (item.has("image_url")) {
            String imageUrl = item.get("image_url").getAsString();
            holder.giftImage.setImageURI(imageUrl);
        }

        if (AppPreferences.getInstance().isNewcomer()) {
            // The item is nested under key_index_json. For example, item {"image_url":"u"} gives
            // {"key_component_id":"14","key_index_json":{"image_url":"u"}}, which is posted as a
            // string with the delegate's url.
            JsonObject payload = new JsonObject();
            payload.addProperty("key_component_id", "14");
            payload.add("key_index_json", item);
            postUrlEvent(payload.toString(), url);
        }
    }
}
