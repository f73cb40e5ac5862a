/*
 * Renders the activity module of an index list as a single image row. createViewHolder inflates
 * the gift component layout, and bindViewHolder casts the holder and module and hands them to
 * bindHolder. bindHolder uses the module's first JSON item: it loads image_url into the image and
 * makes a tap on it open image_link through RouteManager from the host activity. A module with no
 * items leaves an empty, non-clickable image.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

public class ActivityDelegate extends UrlClickDelegate {
    public static class ActivityModule extends IndexModuleBaseRsp {
        public ActivityModule() {
            // The fixed id is set in the constructor, so every ActivityModule carries it from
            // creation.
            this.module_id = "MODULE_ACTIVITY";
        }
    }

    protected ActivityDelegate() {
        super(null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object module) {
        // The holder must come from createViewHolder and the module must be an ActivityModule; any
        // other type makes these casts throw ClassCastException.
        bindHolder((ActivityHolder) holder, (ActivityModule) module);
    }

    public static class ActivityHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView giftImage;

        public ActivityHolder(View view) {
            super(view);
            giftImage = view.findViewById(R.id.iv_gift);
        }
    }

    String linkUrl;

    public ActivityHolder createHolder(final ViewGroup parent) {
        // Inflated with attachToRoot false, so the RecyclerView adds the row to the parent rather
        // than the inflater.
        return new ActivityHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_gift_component, parent, false));
    }

    public void bindHolder(ActivityHolder holder, ActivityModule module) {
        // Null titles and subtitles are replaced in place with empty strings, so binding changes
        // the module object itself.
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
        // Only the first item is shown; any further items are ignored.
        JsonObject item = module.items.get(0);

        if (item.has("image_link")) {
            // linkUrl is a field of the delegate, not of the holder. The listener captures this
            // item's link at bind time, so it opens the link of the module it was bound to.
            linkUrl = item.get("image_link").getAsString();
            final String itemLink = linkUrl;
            holder.giftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RouteManager.getInstance().openUrlFromContext(ActivityHandler.getInstance().getHostActivity(), itemLink);
                }
            });
        }

        // image_url is read as a string and passed straight to the image view as a URI.
        if (item.has("image_url")) {
            String imageUrl = item.get("image_url").getAsString();
            holder.giftImage.setImageURI(imageUrl);
        }

        if (AppPreferences.getInstance().isNewcomer()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("key_component_id", "14");
            obj.add("key_index_json", item);
        }
    }
}
