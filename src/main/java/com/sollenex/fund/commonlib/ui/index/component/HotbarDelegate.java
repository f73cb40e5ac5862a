/*
 * Builds the hotbar module of an index list as a grid of shortcut icons, five per row.
 * createHolder makes a bare vertical LinearLayout in code. Each bind clears that layout and
 * rebuilds rows of inflated hotbar items, each with a name, a vector icon, an optional new badge
 * and a link tagged with key_component_id=-2. The last row is padded with invisible items so every
 * row has five cells.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.Hotbar;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;

import java.util.List;

public class HotbarDelegate extends UrlClickDelegate {
    public static class HotbarModule extends IndexModuleBaseRsp {
        public String className = HotbarModule.class.getCanonicalName();
        public List<Hotbar> hotbars;

        public HotbarModule() {
            this.module_id = "MODULE_HOTBAR";
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object module) {
        // The holder must come from createViewHolder and the module must be a HotbarModule, or
        // these casts throw.
        bindHolder((HotbarHolder) holder, (HotbarModule) module);
    }

    protected HotbarDelegate() {
        super(null);
    }

    public static class HotbarHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        public HotbarHolder(View view) {
            super(view);
            // The root view is the LinearLayout built in createHolder, which is why this cast
            // holds.
            container = (LinearLayout) view;
        }
    }

    /**
     * The number of cells per row, and also the divisor for the row count in bindHolder.
     */
    private static final int MAX_COL_COUNT = 5;

    public HotbarHolder createHolder(final ViewGroup parent) {
        LinearLayout v = new LinearLayout(parent.getContext());
        v.setOrientation(LinearLayout.VERTICAL);
        v.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        // Only top padding is set, 16dp from resources. The container matches the parent's width
        // and wraps its height.
        v.setPadding(0, ResourceUtil.getDimensionPixelSize(R.dimen.common_16dp), 0, 0);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(param);

        return new HotbarHolder(v);
    }

    public void bindHolder(HotbarHolder holder, HotbarModule module) {
        // Rows are rebuilt from scratch on every bind, so a recycled holder keeps no views from an
        // earlier module.
        holder.container.removeAllViews();

        final int itemCount = module.hotbars == null ? 0 : module.hotbars.size();
        // Rounds up. With 7 items, 7 % 5 = 2 > 0, so there are 7 / 5 + 1 = 2 rows. With 10 items
        // there are exactly 2 rows. Null or empty hotbars give 0 rows and an empty container.
        int rowCount = itemCount % MAX_COL_COUNT > 0 ? itemCount / MAX_COL_COUNT + 1 : itemCount / MAX_COL_COUNT;
        int current = 0;

        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = new LinearLayout(holder.container.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.container.addView(row, param);

            for (int j = 0; j < MAX_COL_COUNT; j++) {
                current = i * MAX_COL_COUNT + j;

                if (current < itemCount) {
                    Hotbar item = module.hotbars.get(current);
                    View itemView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.hotbar_item, row, false);

                    TextView nameView = (TextView) itemView.findViewById(R.id.name);
                    nameView.setText(item.name.or(""));
                    // The imgUrl value is turned into an Integer and used as a drawable resource
                    // id for VectorDrawableCompat.create, not as a web address.
                    VectorDrawableCompat drawable = VectorDrawableCompat.create(ResourceUtil.getResources(),
                            Integer.valueOf(item.imgUrl.get()), null);
                    ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
                    imageView.setImageDrawable(drawable);

                    String linkUrl = item.linkUrl.or("");
                    // An absent link becomes an empty string before key_component_id=-2 is
                    // appended.
                    linkUrl = FundStringUtil.appendQueryParam(linkUrl, "key_component_id", "-2");
                    bindUrl(itemView, linkUrl);

                    if (item.isNew) {
                        itemView.findViewById(R.id.new_image).setVisibility(View.VISIBLE);
                    } else {
                        itemView.findViewById(R.id.new_image).setVisibility(View.GONE);
                    }

                    row.addView(itemView);
                } else {
                    // 塞空view占位，防止错位
                    View emptyView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.hotbar_item, row, false);
                    // INVISIBLE, unlike GONE, keeps the cell's space in the row.
                    emptyView.setVisibility(View.INVISIBLE);
                    row.addView(emptyView);
                }
            }
        }
    }
}
