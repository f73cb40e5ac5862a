/*
 * Shows a horizontally scrolling row of recommended users or stocks. bindData reads a JSON object
 * with type, id and elements, sets the title and reuses this holder's adapter for that type. It
 * then restores a saved scroll position. A scroll listener writes the horizontal offset back into
 * the timeline's data string whenever scrolling stops, so the next bind of that entry can restore
 * it.
 */
package com.sollenex.android.publictimeline.holder;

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
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.community.adapter.RecommendAdapter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.publictimeline.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.PublicTimelineItemFragmentV2;

public class RecommendHolder extends PublicTimelineBaseHolder{

    @BindView(R.id.recommend_title)
    TextView headerTitle;

    @BindView(R.id.recommend_container)
    RecyclerView list;

    /**
     * Kept across binds, so a recycled holder updates its existing adapters with setData instead
     * of building new ones.
     */
    private RecommendAdapter userAdapter;
    private RecommendAdapter stockAdapter;

    public RecommendHolder(ViewGroup parent, LayoutInflater inflater) {
        super();
        view = inflater.inflate(R.layout.timeline_recommend_container, parent, false);
        ButterKnife.bind(this, view);
        type = PublicTimelineAdapterV2.TYPE.RECOMMEND;
        view.setTag(this);
    }

    @Override
    public void bindData(@NonNull final PublicTimelineItemFragmentV2 fragment, @NonNull final PublicTimeline timeline, int position, @NonNull d_2 imageLoader, @NonNull c_2 displayListener) {
        final JsonObject json = GsonProvider.getGson().fromJson(timeline.getData(), JsonObject.class);
        // The type, id and elements keys must be present. Gson's get returns null for a missing
        // key, and the chained call would then throw.
        String type = json.get("type").getAsString();
        String settingVersionId = json.get("id").getAsString();
        JsonArray elements = json.get("elements").getAsJsonArray();

        String title;
        list.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Removes listeners from earlier binds, which captured other timeline entries and would
        // write this row's offset into them.
        list.clearOnScrollListeners();
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastScrollState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 滚动停止时把横向偏移写回 timeline 数据
                if (lastScrollState != RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    json.addProperty("scroll", recyclerView.computeHorizontalScrollOffset());
                    timeline.setData(GsonProvider.getGson().toJson(json));
                }
                lastScrollState = newState;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Any other type value leaves the title and adapter from the previous bind in place.
        if ("USER".equals(type)) {
            if (json.has("name") && !json.get("name").isJsonNull()) {
                title = json.get("name").getAsString();
            } else {
                title = "推荐用户";
            }
            headerTitle.setText(title);

            if (userAdapter == null) {
                // settingVersionId reaches the adapter only here; later binds pass only the new
                // elements and the timeline id.
                userAdapter = new RecommendAdapter(fragment, 1001, elements, settingVersionId);
            } else {
                userAdapter.setData(elements);
            }

            //这里更新了adapter的id
            userAdapter.setTimelineId(timeline.getTimelineId());
            list.setAdapter(userAdapter);
        } else if ("STOCK".equals(type)) {
            if (json.has("name") && !json.get("name").isJsonNull()) {
                title = json.get("name").getAsString();
            } else {
                title = "推荐股票";
            }

            headerTitle.setText(title);

            //这里也是一样
            if (stockAdapter == null) {
                stockAdapter = new RecommendAdapter(fragment, 1002, elements, settingVersionId);
            } else {
                stockAdapter.setData(elements);
            }
            stockAdapter.setTimelineId(timeline.getTimelineId());
            list.setAdapter(stockAdapter);
        }

        // 恢复上次保存的横向滚动位置
        if (json.has("scroll")) {
            int scrollX = json.get("scroll").getAsInt();
            int itemWidth = (int) DensityUtil.dpToPx(144.0f);
            // Turns the saved pixel offset back into an item plus an offset, assuming every item
            // is 144dp wide. With 144dp = 432px and scrollX = 1000, fix = 1000/432 + 1 = 3 and the
            // offset is 432*3 - 1000 = 296. Item 3's start then sits 296px in, as it did at scroll
            // offset 1000.
            int fix = (int) (scrollX / itemWidth) + 1;
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(fix, itemWidth * fix - scrollX);
        }
    }

}
