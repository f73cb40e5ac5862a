/*
 * Hosts a three-page pager of index evaluation views: a valuation rank list, an enhanced-index
 * list and a smart-index list. The views are held in pageViews and shown through the inner adapter
 * with a tab strip above them. At creation the pages are built and each is asked to refresh. The
 * views call back into this activity, which sends H5Client requests and pushes the parsed
 * responses into the matching page through setTitles and update. The two tab-list requests fill
 * parallel arrays of codes and names, which are later passed to the detail screens opened from
 * item clicks. A bottom description panel slides between collapsed and expanded states, and a tips
 * popup points at the rank list.
 */
package com.sollenex.android.index;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.h5.H5Client;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.widget.TipsPopup;
import com.sollenex.android.index.model.IndexEnhanceRsp;
import com.sollenex.android.index.model.IndexEnhanceTitleRsp;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.model.SmartIndexTitleRsp;
import com.sollenex.android.index.protocols.RefreshableView;
import com.sollenex.android.index.views.EvaIndexEnhanceView;
import com.sollenex.android.index.views.EvaRankView;
import com.sollenex.android.index.views.EvaSmartIndexView;

public class IndexEvaluateActivity extends BaseActivity
        implements View.OnClickListener, EvaIndexEnhanceView.EnhanceCallback, EvaRankView.RankCallback, EvaSmartIndexView.Callback {

    @BindView(R.id.index_tab)
    TabPageIndicator mTabPageIndicator;
    @BindView(R.id.index_pager)
    ViewPager pagerIndex;
    @BindView(R.id.action_back)
    ImageView actionBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_expand)
    ImageView ivExpand;
    @BindView(R.id.ll_tip_expand_container)
    LinearLayout llExpandContainer;
    @BindView(R.id.ll_bottom_desc)
    LinearLayout llBottomDescContainer;
    @BindView(R.id.bottom_desc_bg_view)
    View flDescBg;
    @BindView(R.id.ll_eva_high)
    LinearLayout llEvaHigh;
    @BindView(R.id.ll_eva_mid)
    LinearLayout llEvaMid;
    @BindView(R.id.ll_eva_low)
    LinearLayout llEvaLow;
    @BindView(R.id.iv_desc_chart)
    ImageView ivDescChart;
    @BindView(R.id.tv_desc_title)
    TextView tvDescTitle;
    @BindView(R.id.tips_shadow_view)
    View shadowView;

    /**
     * Slots are fixed by tab position: 0 is rank, 1 is enhanced index and 2 is smart index. The
     * adapter is given this same array reference, so the loaders and the pager work on the same
     * view objects.
     */
    RefreshableView[] pageViews = new RefreshableView[3];

    /**
     * Records whether the bottom description panel is expanded. It is flipped only at the end of
     * each slide animation in toggleDescPanel, never when the animation starts.
     */
    boolean descExpanded = false;

    TipsPopup tipsPopup; // drop down tips for rank view
    String[] indexCodes;  // index codes of the enhanced index tabs
    String[] fundCodes; // fund codes of the enhanced index tabs
    /**
     * Fund code arrays of the smart index tabs, in tab order. The field stays null until the smart
     * tab list loads, and onShowMore passes it to the detail screen.
     */
    String[] smartFundCodes;
    String[] smartIndexTitles;  // store the index names
    String[] enhanceIndexTitles;  // store the enhanced index names

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_evaluation_activity);
        getSupportActionBar().hide();
        // Binding must follow setContentView, because it looks the annotated views up in the
        // inflated layout, and initViews uses those fields right away.
        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {

        tvTitle.setText(getString(R.string.index_evaluation));
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // setupViewPager must fill every pageViews slot before loadAllViews calls refresh on them;
        // in the reverse order the refresh calls would hit null slots.
        setupViewPager();
        loadAllViews();
        mTabPageIndicator.setTextHorizontalMargin(((int) DensityUtil.dpToPx(10.0F)));
        mTabPageIndicator.setViewPager(pagerIndex);  // note the order must be after pagerIndex.setAdapter()
        // Leaving the rank page (position 1 or 2) dismisses the tips popup without dropping it.
        // Position 0 does nothing here, so the popup reappears only when rank data loads again.
        pagerIndex.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        if (tipsPopup != null) {
                            tipsPopup.dismiss();
                        }
                        break;
                    case 2:
                        if (tipsPopup != null) {
                            tipsPopup.dismiss();
                            break;
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The expand handle and the dimmed background both go through onClick, which toggles the
        // panel.
        llExpandContainer.setOnClickListener(this);
        flDescBg.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Dropping the reference here makes the next successful rank load build a new popup
        // anchored to the current view.
        if (tipsPopup != null) {
            tipsPopup.dismiss();
            tipsPopup = null;
        }

        // Portrait is requested again on every resume, for example after returning from the
        // landscape detail opened by onFullScreenRequested.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TrackEvent event = new TrackEvent(2810, 1);
        EventTracker.getInstance().track(event);

    }

    /**
     * Only position 0 shows the tips. The popup is created on first use, anchored 20 px to the
     * left and half the anchor's measured height down, then reused. Any other position dismisses
     * an existing popup.
     */
    private void showRankTips(View anchorView, int position) {
        if (position == 0) {
            if (tipsPopup == null)
                tipsPopup = new TipsPopup(IndexEvaluateActivity.this, "index_eva_rank_tips", "点击查看更多数据")
                        .anchorTo(anchorView, -20, anchorView.getMeasuredHeight() / 2);
            tipsPopup.show();
        } else {
            if (tipsPopup != null)
                tipsPopup.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The popup is dismissed but kept, so onResume can clear it and let a later load create a
        // new one.
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
    }

    /**
     * Sends the top-level request for one page. 0 loads the rank list directly, while 1 and 2
     * first load their tab lists and then call loadItemDetail once per tab. Any other value does
     * nothing. Results arrive later in the callbacks, so the code and title arrays stay null until
     * those callbacks have run.
     */
    private void loadIndexData(int viewIndex) {
        switch (viewIndex) {
            case 0:
                H5Client.request("/index_eva/dj", "get", null, new H5Client.H5Callback() {
                    @Override
                    public void onSuccess(JsonElement json) {
                        Log.d("DJ_Feature", "succ: " + json.toString());
                        // Only a JSON object that has a data member is parsed; any other response
                        // leaves the rank page untouched.
                        if (json.isJsonObject() && ((JsonObject) json).has("data")) {
                            JsonObject data = ((JsonObject) json).get("data").getAsJsonObject();
                            IndexEvaRankRsp resp = new Gson().fromJson(data, IndexEvaRankRsp.class);
                            // The rank page has a single list, so it is updated with a null key.
                            pageViews[0].update(null, resp);

                            // show tips of pointing to item detail view
                            showRankTips(((EvaRankView) pageViews[0]).getTipsAnchorView(), 0);
                        }
                    }

                    @Override
                    public void onFailure() {
                        Log.e("DJ_Feature", "faild: ");
                        // On failure the rank page still receives an update call, with null data.
                        pageViews[0].update(null, null);
                    }
                }, this);
                break;
            case 1:

                H5Client.request("/index_eva/enhanced_index_fund/types", "get", null, new H5Client.H5Callback() {
                    @Override
                    public void onSuccess(JsonElement json) {
                        if (pageViews[2] == null)
                            return;
                        if (json.isJsonObject()) {
                            JsonObject obj = ((JsonObject) json);
                            if (obj.has("data")) {
                                JsonObject data = obj.get("data").getAsJsonObject();
                                IndexEnhanceTitleRsp resp = new Gson().fromJson(data, IndexEnhanceTitleRsp.class);
                                // A missing or empty item list clears the tabs and returns before
                                // the arrays are rebuilt, so the arrays from an earlier load stay
                                // as they were.
                                if (resp.items == null || resp.items.size() == 0) {
                                    pageViews[1].setTitles(null);
                                    return;
                                }
                                pageViews[1].setTitles(resp.items);
                                // The three arrays are sized to the tab count and indexed by tab
                                // position, so the position passed to onEnhanceItemClick picks
                                // matching entries. For example, with 3 tabs, position 1 reads
                                // indexCodes[1], fundCodes[1] and enhanceIndexTitles[1].
                                indexCodes = new String[resp.items.size()];
                                fundCodes = new String[resp.items.size()];
                                enhanceIndexTitles = new String[resp.items.size()];

                                for (int i = 0; i < resp.items.size(); i++) {
                                    IndexEnhanceTitleRsp.ItemsBean item = resp.items.get(i);

                                    // Network request for item list
                                    String index_code = item.index_code;
                                    String fd_code_array = item.fd_code_array;
                                    enhanceIndexTitles[i] = item.name;
                                    indexCodes[i] = index_code;
                                    fundCodes[i] = fd_code_array;
                                    // Enhanced tab details are keyed by the index code. It is
                                    // passed as loadItemDetail's first argument, even though that
                                    // parameter is named fundCode.
                                    loadItemDetail(index_code, 1);

                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed tab-list request clears the enhanced page's tabs.
                        pageViews[1].setTitles(null);
                    }
                }, this);
                break;
            case 2:

                H5Client.request("/index_eva/smart_index_fund/types", "get", null, new H5Client.H5Callback() {
                    @Override
                    public void onSuccess(JsonElement json) {
                        if (pageViews[1] == null)
                            return;
                        Log.d("DJ_Feature", "succ: " + json.toString());
                        if (json.isJsonObject()) {
                            JsonObject obj = ((JsonObject) json);
                            if (obj.has("data")) {
                                JsonObject data = obj.get("data").getAsJsonObject();
                                SmartIndexTitleRsp resp = new Gson().fromJson(data, SmartIndexTitleRsp.class);
                                // Same handling as the enhanced list: an empty result clears the
                                // tabs and leaves earlier arrays in place.
                                if (resp.items == null || resp.items.size() == 0) {
                                    pageViews[2].setTitles(null);
                                    return;
                                }
                                pageViews[2].setTitles(resp.items);
                                // Smart titles and fund code strings are stored by tab position,
                                // like the enhanced arrays, for onShowMore.
                                smartIndexTitles = new String[resp.items.size()];
                                smartFundCodes = new String[resp.items.size()];
                                for (int i = 0; i < resp.items.size(); i++) {

                                    // network request for item list
                                    smartIndexTitles[i] = resp.items.get(i).name;
                                    String fd_code_array = resp.items.get(i).fd_code_array;
                                    smartFundCodes[i] = fd_code_array;
                                    // Smart tab details are keyed by the tab's fund code string,
                                    // not by an index code.
                                    loadItemDetail(fd_code_array, 2);
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        pageViews[2].setTitles(null);
                    }
                }, this);

                break;
            default:
                break;
        }
    }

    @Override
    protected void setupSwipeBack() {
        initSwipeBack();
    }

    // 1 for enhanced index, 2 for smart index
    private void loadItemDetail(String fundCode, int type) {
        // Both types request page 1 with a size of 5, sent as string values. The key given here
        // comes back as the first argument of update, which ties each response to its tab.
        switch (type) {
            case 1:
                JsonObject params = new JsonObject();
                params.addProperty("page", String.valueOf(1));
                params.addProperty("size", String.valueOf(5));
                String format = String.format("/index_eva/enhanced_index_fund/gain_contrast/%s", fundCode);
                H5Client.request(format, "get", params, new H5Client.H5Callback() {
                    @Override
                    public void onSuccess(JsonElement json) {

                        // A null or non-object response, or one without data, is skipped without
                        // touching the page.
                        if (json != null && json.isJsonObject()) {
                            JsonObject obj = ((JsonObject) json);
                            if (obj.has("data")) {
                                JsonObject data = obj.get("data").getAsJsonObject();
                                IndexEnhanceRsp resp = new Gson().fromJson(data, IndexEnhanceRsp.class);
                                pageViews[1].update(fundCode, resp);
                            }
                        }
                    }

                    // A failed detail request for a single tab is ignored, and that tab keeps
                    // whatever it showed before.
                    @Override
                    public void onFailure() {

                    }
                }, this);
                break;
            case 2:
                JsonObject params2 = new JsonObject();
                params2.addProperty("page", String.valueOf(1));
                params2.addProperty("size", String.valueOf(5));
                String format2 = String.format("/index_eva/fund_gain_list/%s", fundCode);
                H5Client.request(format2, "get", params2, new H5Client.H5Callback() {
                    @Override
                    public void onSuccess(JsonElement json) {

                        if (json != null && json.isJsonObject()) {
                            JsonObject obj = ((JsonObject) json);
                            if (obj.has("data")) {
                                JsonObject data = obj.get("data").getAsJsonObject();
                                SmartIndexItemRsp resp = new Gson().fromJson(data, SmartIndexItemRsp.class);
                                // The smart page receives the same fund code string that built the
                                // request path.
                                pageViews[2].update(fundCode, resp);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                }, this);
                break;
        }

    }

    /**
     * Asks each page to refresh once at startup. Every slot must already have been filled by
     * setupViewPager.
     */
    private void loadAllViews() {
        pageViews[0].refresh();
        pageViews[2].refresh();
        pageViews[1].refresh();
    }

    /**
     * Builds the three page views, registers this activity as each view's callback and stores each
     * one by tab position, so the order of creation does not affect which tab a view lands in. The
     * listener added here records a tracking event carrying the selected tab's label.
     */
    private void setupViewPager() {
        RefreshableView head = new EvaRankView(this);
        ((EvaRankView) head).setCallBack(this);
        pageViews[0] = head;

        RefreshableView last = new EvaSmartIndexView(this);
        ((EvaSmartIndexView) last).setCallBack(this);
        pageViews[2] = last;

        RefreshableView middle1 = new EvaIndexEnhanceView(this);
        ((EvaIndexEnhanceView) middle1).setCallBack(this);
        pageViews[1] = middle1;

        // setup tabs
        IndexPagerAdapter adapter = new IndexPagerAdapter();
        // The adapter keeps the pageViews array itself, so it shows these exact views.
        adapter.setPages(pageViews);
        pagerIndex.setAdapter(adapter);
        pagerIndex.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TrackEvent event = new TrackEvent(2810, 2);
                // Position 1 falls into the final else branch and records the enhanced-index
                // label.
                if (position == 0) {
                    event.addProperty("click", "估值排行");
                } else if (position == 2) {
                    event.addProperty("click", "聪明指数");
                } else {
                    event.addProperty("click", "指数增强");
                }
                EventTracker.getInstance().track(event);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Night mode swaps in the night theme in place of the base theme.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }


    @Override
    public void onRefreshRequested() {
        // pull to refresh
        loadIndexData(0);
    }

    /**
     * The item is cast to a rank row both for the tracking event's index name and for opening the
     * rank detail screen.
     */
    @Override
    public void onItemClick(Object item) {

        // SNB EVENT
        TrackEvent event = new TrackEvent(2810, 4);
        String name = ((IndexEvaRankRsp.ItemsBean) item).name;
        event.addProperty("index", name);
        EventTracker.getInstance().track(event);

        if (item != null) {
            EvaRankItemDetailActivity.startWithItem(this, ((IndexEvaRankRsp.ItemsBean) item));
        }
    }

    /**
     * Adapter over a fixed array of three views. instantiateItem adds the stored view to the
     * container and returns that same view as the page key, so isViewFromObject is a plain
     * identity test and destroyItem removes that view. Views are never recreated, so each page
     * keeps its loaded content while it is off screen.
     */
    public class IndexPagerAdapter extends PagerAdapter {
        public RefreshableView[] pages;

        public void setPages(RefreshableView[] pages) {
            this.pages = pages;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Adding a view that is still attached to a parent throws, so this relies on
            // destroyItem having removed the view first.
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object != null)
                container.removeView((View) object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return ResourceUtil.getString(R.string.index_tab_evaluate_rank);
                case 1:
                    return ResourceUtil.getString(R.string.index_tab_index_enhance);
                case 2:
                    return ResourceUtil.getString(R.string.index_tab_smart_index);
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public int getCount() {
            // The count is fixed at 3, matching the length of pageViews. setPages must run before
            // the pager first asks for items.
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

    }

    /**
     * Full-screen request from a page: records a tracking event, then opens the landscape detail
     * with type value 1000.
     */
    @Override
    public void onFullScreenRequested() {
        // SNB EVENT
        TrackEvent event = new TrackEvent(2810, 3);
        EventTracker.getInstance().track(event);

        Intent i = new Intent(this, LandscapeIndexDetailActivity.class);
        i.putExtra(LandscapeIndexDetailActivity.landscapeTypeKey, 1000);
        startActivity(i);
    }

    /**
     * Smart page reload requests the smart tab list again, which in turn fetches each tab's list
     * again.
     */
    @Override
    public void onRefresh() {
        loadIndexData(2);
    }

    /**
     * Smart item click: records an event and opens a web page through WebRouter, with the title
     * placed in the path.
     */
    @Override
    public void onItemClick(String title) {
        // SNB EVENT
        TrackEvent event = new TrackEvent(2810, 12);
        EventTracker.getInstance().track(event);

        WebRouter.open("https://fundapp.example/info/" + title + "?source=dj_android_xqzsgz", this);
    }

    /**
     * Opens explanation type 1, which IndexExplainActivity shows with its smart index layout.
     */
    @Override
    public void onHeaderClick() {
        Intent intent = new Intent(this, IndexExplainActivity.class);
        intent.putExtra("key_explain_type", 1);
        startActivity(intent);
    }

    /**
     * Opens the portrait detail with type 1001. The current tab and fund codes are attached only
     * after the smart tab list has loaded, and the titles likewise, so before loading the screen
     * receives only the type.
     */
    @Override
    public void onShowMore(String title, String type, int position) {
        // SNB EVENT

        TrackEvent event = new TrackEvent(2810, 11);
        event.addProperty("click", title);
        EventTracker.getInstance().track(event);

        Intent i = new Intent(this, PortraitDetailActivity.class);
        i.putExtra("key_explain_type", 1001);
        if (smartFundCodes != null) {
            i.putExtra("key_curr_tab", position);
            i.putExtra("key_fund_codes", smartFundCodes);
        }
        if (smartIndexTitles != null) {
            i.putExtra("key_title_names", smartIndexTitles);
        }
        startActivity(i);
    }

    /**
     * Enhanced page reload requests the enhanced tab list and its per-tab details again.
     */
    @Override
    public void onEnhanceReload() {
        loadIndexData(1);
    }

    /**
     * Records an event and opens a web page through WebRouter, with the info id placed in the
     * path.
     */
    @Override
    public void onEnhanceInfoClick(String infoID) {
        // SNB EVENT
        TrackEvent event = new TrackEvent(2810, 16);
        EventTracker.getInstance().track(event);

        WebRouter.open("https://fundapp.example/info/" + infoID + "?source=dj_android_xqzsgz", this);
    }

    /**
     * Opens explanation type 2, which IndexExplainActivity shows with its enhanced index layout.
     */
    @Override
    public void onEnhanceExplainClick() {
        Intent intent = new Intent(this, IndexExplainActivity.class);
        intent.putExtra("key_explain_type", 2);
        startActivity(intent);
    }

    /**
     * The tracking event is recorded first. The method then returns without opening anything until
     * the enhanced tab list has filled indexCodes and fundCodes. Otherwise it opens the portrait
     * detail with type 1002, the parallel arrays and the tapped position.
     */
    @Override
    public void onEnhanceItemClick(String tabTitle, String indexCode, int position) {
        // snb event
        TrackEvent event = new TrackEvent(2810, 15);
        event.addProperty("click", tabTitle);
        EventTracker.getInstance().track(event);

        if (indexCodes == null || indexCodes.length == 0 || fundCodes == null || fundCodes.length == 0)
            return;

        Intent i = new Intent(this, PortraitDetailActivity.class);
        i.putExtra("key_explain_type", 1002);

        if (indexCodes != null) {
            i.putExtra("key_index_codes", indexCodes);
            i.putExtra("key_fund_codes", fundCodes);
            i.putExtra("key_curr_tab", position);
        }
        if (enhanceIndexTitles != null) {
            i.putExtra("key_title_names", enhanceIndexTitles);
        }
        startActivity(i);
    }

    /**
     * Only the expand handle records a tracking event; a tap on the dimmed background just toggles
     * the panel.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_tip_expand_container:
                toggleDescPanel();

                // snb event
                TrackEvent event = new TrackEvent(2810, 9);
                EventTracker.getInstance().track(event);
                break;
            case R.id.bottom_desc_bg_view:
                toggleDescPanel();
                break;
        }
    }

    /**
     * Slides the description panel with a 300 ms translate animation, then sets bottomMargin so
     * the layout position matches the end of the slide. For example, with a 40 px handle and a 200
     * px panel, expanding translates by -160 and ends with bottomMargin 0. Collapsing translates
     * by +160 and ends with bottomMargin -160.
     */
    private void toggleDescPanel() {
        // if animation not finished yet, do nothing
        if (llBottomDescContainer.getAnimation() != null ||
                llBottomDescContainer.getLayoutAnimation() != null) {
            return;
        }

        TranslateAnimation animation;
        // The shadow appears as soon as expansion starts and disappears as soon as collapse
        // starts, before either slide runs.
        if (!descExpanded) {
            shadowView.setVisibility(View.VISIBLE);
            animation = new TranslateAnimation(0, 0, 0,
                    llExpandContainer.getHeight() - llBottomDescContainer.getHeight());
        } else {
            shadowView.setVisibility(View.GONE);
            animation = new TranslateAnimation(0, 0, 0,
                    -llExpandContainer.getHeight() + llBottomDescContainer.getHeight());
        }
        animation.setDuration(300);
        // fillAfter holds the panel at its end point until onAnimationEnd clears the animation and
        // applies the margin, so the panel does not jump back for a frame.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // hide the valuation level rows while the panel moves
                llEvaHigh.setVisibility(View.INVISIBLE);
                llEvaLow.setVisibility(View.INVISIBLE);
                llEvaMid.setVisibility(View.INVISIBLE);
                // The down arrow is set at the start of every slide; only the end of a collapse
                // restores the up arrow.
                ivExpand.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_arrow_down, IndexEvaluateActivity.this));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation also lets the guard at the top of toggleDescPanel accept
                // the next toggle.
                llBottomDescContainer.clearAnimation();
                // change margin to make position persistent
                FrameLayout.LayoutParams layoutParams =
                        ((FrameLayout.LayoutParams) (llBottomDescContainer.getLayoutParams()));
                if (!descExpanded) {
                    layoutParams.bottomMargin = 0;
                    flDescBg.setVisibility(View.VISIBLE);
                } else {
                    layoutParams.bottomMargin =
                            llExpandContainer.getHeight() - llBottomDescContainer.getHeight();
                    llEvaHigh.setVisibility(View.VISIBLE);
                    llEvaLow.setVisibility(View.VISIBLE);
                    llEvaMid.setVisibility(View.VISIBLE);
                    flDescBg.setVisibility(View.GONE);
                    ivExpand.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_arrow_up, IndexEvaluateActivity.this));
                }
                llBottomDescContainer.requestLayout();
                // The flag flips last, so the branches above still test the state from before this
                // toggle.
                descExpanded = !descExpanded;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llBottomDescContainer.startAnimation(animation);
    }
}
