/*
 * Shows a sortable table of the funds that track one index, in full-screen landscape, using the
 * index code passed in the launching intent. onCreate reads the code and fund type, binds the
 * views and calls loadIndexTraces. The response handler picks the item group that matches the fund
 * type, builds a LandScapeSortAdapter over it and attaches it to the related-funds view. On a
 * first load the title row is filled by addTitleViews, whose clickable headers cycle a sort state
 * held in arrays that one listener captures, redraw the arrows through updateArrowIcons and ask
 * the adapter to re-sort. Tapping a fund code tracks an event, routes to that fund and finishes
 * this activity once loading begins.
 */
package com.sollenex.fund.quoation.detail.widget.landscape;

import com.sollenex.fund.quoation.R;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.BaseActivity;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.fund.IndexTraces;

import java.util.ArrayList;
import java.util.List;

public class LandScapeIndexDetailActivity extends BaseActivity {
    private EvaRelatedFundsListDetailView relatedFundsView;
    private LandScapeSortAdapter sortAdapter;
    ImageView portraitButton;
    private String fundCode;
    private String indexType;

    /**
     * Intent extra keys for the index code and the fund type; without a code loadIndexTraces sends
     * no request, and without a type the type defaults to "被动指数型".
     */
    public static String indexCodeExtraKey = "key_relate_fund_index_code";
    public static String indexTypeExtraKey = "key_relate_fund_index_type";
    /**
     * Group of funds from the latest response; each load replaces it and builds a new adapter over
     * it.
     */
    private List<IndexTraces.Item.FundItem> fundItems;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 宽屏无状态栏和标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_landscape);
        fundCode = getIntent().getStringExtra(indexCodeExtraKey);
        // The default type also decides the third column header, tracking error rather than excess
        // return.
        indexType = getIntent().getStringExtra(indexTypeExtraKey) == null ? "被动指数型" : getIntent().getStringExtra(indexTypeExtraKey);
        applyTransparentStatusBar();

        EventUtils.trackEventWithProperties( 14102,
                0,  new Pair<String, String>("code",fundCode));

        loadIndexTraces(false);
    }

    /**
     * Binds the list container and the portrait button; the button only finishes the activity.
     */
    private void applyTransparentStatusBar(){
        relatedFundsView = findViewById(R.id.v_container);
        portraitButton = findViewById(R.id.iv_btn_portrait);
        portraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches index traces for fundCode and rebuilds the adapter on each response; with true, the
     * scroll offset reset and title row setup are skipped, so the existing header and its sort
     * listener are kept and only the adapter is replaced.
     */
    public void loadIndexTraces(boolean fromRecyclerViewScrollListener) {
        if(fundCode == null || fundCode.length() == 0){
            return;
        }

        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleIndexTraces((IndexTraces) o);
            }

            public void handleIndexTraces(IndexTraces indexTraces) {

                // Stays 0 when no group's fund type matches indexType case-insensitively, so the
                // first group is shown.
                int index = 0;
                for (int i = 0; i < indexTraces.getItemList().size(); i++) {
                    if (indexTraces.getItemList().get(i).getFundType().equalsIgnoreCase(indexType)) {
                        index = i;
                        break;
                    }
                }

                fundItems = indexTraces.getItemList().get(index).getItems();

                sortAdapter = new LandScapeSortAdapter(LandScapeIndexDetailActivity.this, fundItems,
                        indexType, new LandScapeSortAdapter.FundClickListener() {

                    @Override
                    public void onFundCodeClick(String fundCode) {
                        EventUtils.trackEventWithProperties( 14102,
                                2,  new Pair<String, String>("code",fundCode));

                        FundRouter.routeByTypeWithCallback(LandScapeIndexDetailActivity.this, fundCode, new FundRouter.LoadingCallback() {
                            @Override
                            public void onLoading(boolean isLoading) {
                                if (isLoading) {
                                    // The activity finishes as soon as routing reports that
                                    // loading has started.
                                    finish();
                                }
                            }
                        });
                    }
                });

                // Only a first load resets the scroll offset and builds the title row, so headers
                // are not added again on later loads.
                if (!fromRecyclerViewScrollListener) {
                    sortAdapter.setScrollOffset(0);
                    relatedFundsView.setInitTitleViews(new EvaRelatedFundsListDetailView.OnTitleLayoutReadyListener() {
                        @Override
                        public void onTitleLayoutReady(LinearLayout linearLayout) {
                            int titleLayoutWidth = addTitleViews(linearLayout, indexType);
                            // Example: addTitleViews returns 8 × (90dp + 10dp) = 800dp; on a
                            // 700dp-wide display the visible area is 700 − 150 − 16 = 534dp, so
                            // the scroll width is set to 266dp, converted to pixels at runtime.
                            int scrollViewWidth = FundViewUtils.getDefaultDisplayWidth(getBaseContext()) -
                                    ResourceUtil.getDimensionPixelSize(R.dimen.common_150dp) -
                                    ResourceUtil.getDimensionPixelSize(R.dimen.common_16dp);
                            relatedFundsView.setScrollWidth(titleLayoutWidth - scrollViewWidth);
                        }
                    });
                }
                // The same adapter is given to the RecyclerView and to the container through
                // setScrollableAdapter, then refreshed.
                relatedFundsView.getRecyclerView().setAdapter(sortAdapter);
                relatedFundsView.setScrollableAdapter(sortAdapter);
                sortAdapter.notifyDataSetChanged();
            }

        };

        // The subscriber is registered with the activity before the request is issued.
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getTradeApi2().getIndexTraces(fundCode, httpSubscriber);
    }

    private int addTitleViews(LinearLayout parent,String fundType) {
        // Single-element arrays let the anonymous listener change state shared across every header
        // click in this row.
        final int[] clickCount = {0};
        final View[] lastTitleView = {null};
        String fundYieldOrError = "";
        if (fundType.equalsIgnoreCase("被动指数型")) {
            fundYieldOrError = "跟踪误差";
        } else if (fundType.equalsIgnoreCase("增强指数型")) {
            fundYieldOrError = "超额收益";
        }
        String[] titles = {"近1月", "近1年", fundYieldOrError, "基金规模", "运作费率", "申购费率", "成立年限", "操作"};
        final ArrayList<ImageView> arrowViews = new ArrayList<>();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the same header repeatedly gives counts 1, 2, 0, 1 and so on; clicking
                // a different header first resets to 0, so it starts at 1.
                if (lastTitleView[0] == null) {
                    lastTitleView[0] = v;
                }
                if (lastTitleView[0] != v) {
                    clickCount[0] = 0;
                    lastTitleView[0] = v;
                }
                clickCount[0]++;
                if (clickCount[0] >= 3) {
                    clickCount[0] = 0;
                }
                // Picks the SortType whose index equals the count, or SORT_NONE when none matches.
                LandScapeSortAdapter.SortType sort = LandScapeSortAdapter.SortType.SORT_NONE;
                for (LandScapeSortAdapter.SortType s : LandScapeSortAdapter.SortType.values()) {
                    if (s.getIndex() == clickCount[0]) {
                        sort = s;
                        break;
                    }
                }
                ImageView view = v.findViewById(R.id.compute_nav_icon_arrow);
                if(view != null){
                    // The tag's index serves as the arrow position; this matches because arrows
                    // are collected in column order and only the last column has none.
                    updateArrowIcons(arrowViews, sort, ((LandScapeSortAdapter.SortData) v.getTag()).getIndex());
                }
                // The adapter receives the column's SortData tag and the chosen sort type.
                sortAdapter.sortFunds((LandScapeSortAdapter.SortData) v.getTag(), sort);

            }
        };

        // Adds each column's width plus the 10dp right margin that createTitleView applies, so 8
        // columns give 800dp.
        int scrollWidth = 0;
        for (int i = 0; i < titles.length; i++) {
            int titleViewWidth = 0;
            if (i == titles.length - 1) {
                titleViewWidth = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
            } else {
                titleViewWidth = getResources().getDimensionPixelSize(R.dimen.common_90dp);
            }
            scrollWidth = scrollWidth + titleViewWidth + ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp);

            View titleView = createTitleView(titles[i], titleViewWidth, parent);
            // 设置title的tag，每一项都要写，为了改变箭头，要判断位置
            for (LandScapeSortAdapter.SortData sortData : LandScapeSortAdapter.SortData.values()) {
                if (i == sortData.getIndex()) {
                    if (i == 2) {
                        if (fundType.equalsIgnoreCase("被动指数型")) {
                            titleView.setTag(LandScapeSortAdapter.SortData.TRACE_ERROR);
                        } else if (fundType.equalsIgnoreCase("增强指数型")) {
                            titleView.setTag(LandScapeSortAdapter.SortData.EXCESS_EARNING);
                        }
                    } else {
                        titleView.setTag(sortData);
                    }
                }
            }

            ImageView sort_arrow = titleView.findViewById(R.id.compute_nav_icon_arrow);
            // “操作”没有箭头在这里
            if (i == titles.length - 1 && titleView instanceof LinearLayout) {
                ((LinearLayout) titleView).setGravity(Gravity.CENTER);
                sort_arrow.setVisibility(View.GONE);

            } else {
                arrowViews.add(sort_arrow);
                titleView.setOnClickListener(onClickListener);
            }
            parent.addView(titleView);
        }
        return scrollWidth;
    }

    /**
     * 点击标题栏更换箭头图片
     */
    private void updateArrowIcons(ArrayList<ImageView> arrowViews, LandScapeSortAdapter.SortType sort, int index) {
        // Only the clicked column's arrow changes direction; an index outside the list skips this
        // step but the other arrows are still reset.
        if (index < arrowViews.size()) {
            if (sort == LandScapeSortAdapter.SortType.SORT_UP) {
                arrowViews.get(index).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
            } else if (sort == LandScapeSortAdapter.SortType.SORT_DOWN) {
                arrowViews.get(index).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
            } else {
                arrowViews.get(index).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
            }
        }
        // Every other arrow returns to the default image, so at most one column shows a sort
        // direction.
        for (int i = 0; i < arrowViews.size(); i++) {
            if (i != index) {
                if (arrowViews.get(i).getDrawable() != ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default)) {
                    arrowViews.get(i).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                }
            }
        }

    }

    private View createTitleView(String text, int width, LinearLayout parent) {
        // Inflated with the parent so layout params resolve, but not attached; addTitleViews adds
        // it after tagging it.
        final View view = LayoutInflater.from(relatedFundsView.getContext())
                .inflate(R.layout.eva_related_indexes_title_item, parent, false);
        TextView title = view.findViewById(R.id.title);
        title.setText(text);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The fixed width replaces WRAP_CONTENT, and the 10dp right margin matches the spacing
        // counted in addTitleViews.
        params.width = width;
        //在每个view后面设置10dp的margin
        params.setMargins(0, 0, ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp), 0);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onResume() {
        super.onResume();
        // On API 27 and above, landscape is requested again on every resume and portrait on every
        // pause.
        if(Build.VERSION.SDK_INT >= 27){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onPause() {
        super.onPause();
        if(Build.VERSION.SDK_INT >= 27){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
