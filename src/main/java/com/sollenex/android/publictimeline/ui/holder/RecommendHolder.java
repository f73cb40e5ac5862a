/*
 * Shows a horizontal carousel of recommended users or stocks. bind reads a JsonObject with type,
 * id and elements keys from the timeline data, picks the header title and an adapter by type, and
 * restores a horizontal scroll position saved earlier. A scroll listener writes the current offset
 * back into that same JsonObject and serialises it into the timeline. This is how the position
 * survives the row being recycled and bound again.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.community.adapter.RecommendAdapter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

public class RecommendHolder extends PublicTimelineHolder {
    @BindView(R.id.recommend_title)
    TextView headerTitle;
    @BindView(R.id.recommend_container)
    RecyclerView list;
    /**
     * There is one cached adapter per type, each paired with the id it was built for, kept in
     * userCacheToken or stockCacheToken.
     */
    private RecommendAdapter userAdapter;
    private RecommendAdapter stockAdapter;
    private String userCacheToken;
    private String stockCacheToken;

    public RecommendHolder(ViewGroup parent, LayoutInflater mLayoutInflater) {
        itemView = mLayoutInflater.inflate(R.layout.timeline_recommend_container, parent, false);
        ButterKnife.bind(this, itemView);
        this.categoryType = CategoryType.RECOMMEND;
        itemView.setTag(this);
    }

    @Override
    public void bind(@NonNull final PublicTimelineItemFragmentV2 fragment, @NonNull final PublicTimeline timeline, @NonNull PublicTimelineCategory category, int position, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions imageOptions) {
        final JsonObject data = GsonHolder.getGson().fromJson(timeline.getData(), JsonObject.class);

        // The type, id and elements keys must all be present: JsonObject.get returns null for a
        // missing key, and the chained call then throws.
        String type = data.get("type").getAsString();
        String cacheToken = data.get("id").getAsString();
        JsonArray elements = data.get("elements").getAsJsonArray();

        list.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Dropping old listeners stops those from earlier binds, each holding another item's data,
        // from writing into the wrong timeline.
        list.clearOnScrollListeners();
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastState = RecyclerView.SCROLL_STATE_IDLE;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The offset is saved only when scrolling comes to rest after movement; going from
                // idle to idle saves nothing.
                if (lastState != RecyclerView.SCROLL_STATE_IDLE) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        data.addProperty("scroll",recyclerView.computeHorizontalScrollOffset());
                        timeline.setData(GsonHolder.getGson().toJson(data));
                    }
                }
                lastState = newState;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Any type other than USER or STOCK leaves the title and adapter from the previous binding
        // in place.
        if ("USER".equals(type)) {
            // A missing or JSON-null name falls back to a default heading for recommended users;
            // the STOCK branch has its own heading for stocks.
            String title = data.has("name") && !data.get("name").isJsonNull() ? data.get("name").getAsString() : "推荐用户";
            headerTitle.setText(title);
            // Each holder keeps one adapter per type and reuses it for the same id, replacing only its elements.
            if (userAdapter == null || !cacheToken.equals(userCacheToken)) {
                userAdapter = new RecommendAdapter(fragment, 1001, elements, cacheToken);
                userCacheToken = cacheToken;
            } else {
                userAdapter.setData(elements);
            }
            userAdapter.setTimelineId(timeline.getTimelineId());
            list.setAdapter(userAdapter);

        } else if ("STOCK".equals(type)) {
            String title = data.has("name") && !data.get("name").isJsonNull() ? data.get("name").getAsString() : "推荐股票";
            headerTitle.setText(title);
            // This follows the same rule as the USER branch but with its own token, so a row that
            // switches type does not discard the other type's adapter.
            if (stockAdapter == null || !cacheToken.equals(stockCacheToken)) {
                stockAdapter = new RecommendAdapter(fragment, 1002, elements, cacheToken);
                stockCacheToken = cacheToken;
            } else {
                stockAdapter.setData(elements);
            }
            stockAdapter.setTimelineId(timeline.getTimelineId());
            list.setAdapter(stockAdapter);
        }

        // 恢复上次保存的横向滚动位置
        if (data.has("scroll")) {
            int scrollOffset = data.get("scroll").getAsInt();
            int itemWidth = (int) DensityUtil.dp2px(144);
            // Each item is taken to be 144dp wide. At density 3.0 that is 432px, so a saved offset
            // of 500 gives viewPosition 500/432+1 = 2 and an inset of 864-500 = 364. Item 2 is
            // then placed 364px from the left edge, which puts item 0 back at -500.
            int viewPosition = scrollOffset / itemWidth + 1;
            ((LinearLayoutManager)list.getLayoutManager()).scrollToPositionWithOffset(viewPosition,itemWidth * viewPosition - scrollOffset);
        }
    }
}
