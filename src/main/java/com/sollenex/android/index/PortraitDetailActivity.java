/*
 * Shows a tabbed pager of detail pages for one of two explain types, 1001 or 1002, read from the
 * launching intent, with each tab backed by a prebuilt DetailPage view. onCreate reads the intent
 * extras. initViews builds the pages, the adapter and the tab strip. loadData then sends one
 * network request per page, and each success callback parses the response's "data" object and
 * hands it to the page at the same index. currentTab is shared between the pager listener and the
 * full-screen button, which reopens the same codes and tab in LandscapeIndexDetailActivity.
 */
package com.sollenex.android.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.AppSettings;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.h5.H5Client;
import com.sollenex.android.base.util.ScreenUtils;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.widget.TipsPopup;
import com.sollenex.android.index.model.IndexEnhanceRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.protocols.DetailPage;
import com.sollenex.android.index.views.IndexEnhancePortraitDetailView;
import com.sollenex.android.index.views.SmartIndexDetailView;

import java.lang.reflect.Type;

/**
 * Registered as the callback on every page it creates, through PortraitDetailCallback for type
 * 1002 pages and YieldCallback for type 1001 pages.
 */
public class PortraitDetailActivity extends BaseActivity implements IndexEnhancePortraitDetailView.PortraitDetailCallback, SmartIndexDetailView.YieldCallback {
    /**
     * 智能1001还是增强1002
     */
    int explainType;
    TabPageIndicator tabIndicator;
    ViewPager pager;
    DetailPagerAdapter pagerAdapter;

    /**
     * One view per tab, indexed like the title and code arrays. It stays null when explainType is
     * neither 1001 nor 1002, and the adapter then reports zero pages.
     */
    DetailPage[] detailPages;
    /**
     * 菜单详情名称
     */
    String[] defaultTitles = {"", ""};
    /**
     * The default lengths fix the tab counts: 9 pages for type 1002 and 4 for type 1001.
     */
    String[] enhanceTitles = {"", "", "", "", "", "", "", "", ""};
    String[] smartTitles = {"", "", "", ""};
    String[] indexCodes;
    String[] fundCodes;
    /**
     * Starts as the tab given in the intent and then follows the pager, so the full-screen view
     * opens at the tab being viewed.
     */
    int currentTab;
    ImageView fullScreenView;
    private TextView titleTextView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portrait_detail_activity);
        // A missing extra falls back to type 1001.
        explainType = getIntent().getIntExtra("key_explain_type", 1001);
        currentTab=getIntent().getIntExtra("key_curr_tab",0);

        fundCodes = getIntent().getStringArrayExtra("key_fund_codes");
        indexCodes = getIntent().getStringArrayExtra("key_index_codes");
        getSupportActionBar().hide();

        // initViews must run before loadData, because the requests write into detailPages and the
        // tips popup is anchored on fullScreenView, and both are set up there.
        initViews();
        loadData();
    }

    @Override
    protected void applyTheme() {
        if (AppSettings.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    protected void setupSwipeBack() {
        disableSwipeBack();
    }

    private void initViews() {
        // Pages are built before the intent's title array replaces the defaults below, so the page
        // count comes from the default arrays, not from key_title_names.
        initPages();
        pagerAdapter = new DetailPagerAdapter();
        titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(getString(R.string.index_evaluation));
        String[] stringArrayExtra = getIntent().getStringArrayExtra("key_title_names");
        // For the two known types the title set above is cleared to empty, while any other type
        // keeps the string resource.
        if (explainType == 1001) {
            titleTextView.setText("");
            if (stringArrayExtra != null) {
                smartTitles = stringArrayExtra;
            }
        } else if (explainType == 1002) {
            titleTextView.setText("");
            if (stringArrayExtra != null) {
                enhanceTitles = stringArrayExtra;
            }
        }

        backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortraitDetailActivity.this.finish();
            }
        });
        pager = (ViewPager) findViewById(R.id.pager_detail);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_layout);
        tabIndicator.setTabAverage(false);
        tabIndicator.setViewPager(pager);
        pager.setCurrentItem(currentTab);
        fullScreenView = (ImageView) findViewById(R.id.iv_to_full_screen);
        fullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PortraitDetailActivity.this, LandscapeIndexDetailActivity.class);
                intent.putExtra(LandscapeIndexDetailActivity.landscapeTypeKey, explainType);
                // The arrays and currentTab are passed as they are, and title names are added only
                // for the two known types.
                intent.putExtra(LandscapeIndexDetailActivity.codeArrayKey, fundCodes);
                intent.putExtra(LandscapeIndexDetailActivity.indexCodeKey,indexCodes);
                intent.putExtra(LandscapeIndexDetailActivity.currTabKey,currentTab);
                if (explainType == 1001) {
                    intent.putExtra(LandscapeIndexDetailActivity.titleNamesKey, smartTitles);
                } else if (explainType == 1002) {
                    intent.putExtra(LandscapeIndexDetailActivity.titleNamesKey, enhanceTitles);
                }
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing leaves tipsPopup non-null, so showTips will not show the popup again in this
        // activity.
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
    }

    private void initPages() {
        if (explainType == 1001) {
            createSmartPages();
        } else if (explainType == 1002) {
            createEnhancePages();
        }
    }

    private void createEnhancePages() {
        detailPages = new DetailPage[enhanceTitles.length];
        // A count mismatch is only logged, and loading still pairs codes with pages up to the
        // shorter length.
        if (fundCodes != null && fundCodes.length != detailPages.length) {
            Log.e("DJ_Feature", "generateSmartDetailPages: tabs count error");
        }

        for (int i = 0; i < detailPages.length; i++) {
            detailPages[i] = new IndexEnhancePortraitDetailView(this);
            detailPages[i].setCallback(this);
        }
    }

    private void createSmartPages() {
        detailPages = new DetailPage[smartTitles.length];
        Log.d("DJ_Feature", detailPages.length + "");
        if (fundCodes != null && fundCodes.length != detailPages.length) {
            Log.e("DJ_Feature", "generateSmartDetailPages: tabs count error");
        }

        for (int i = 0; i < detailPages.length; i++) {
            detailPages[i] = new SmartIndexDetailView(this);
            detailPages[i].setCallback(this);
        }
    }

    private void loadData() {
        if (explainType == 1001) {
            loadSmartData();
        } else if (explainType == 1002) {
            loadEnhanceData();
        }
    }

    /**
     * Does nothing when indexCodes is null or empty. Otherwise it requests one index code per page
     * up to the shorter array, so 9 pages and 5 codes fill pages 0 to 4 and leave the other four
     * pages without data. pageIndex is a final copy of i, so each callback writes to the page that
     * made its request.
     */
    private void loadEnhanceData() {
        if (indexCodes == null || indexCodes.length == 0) {
            return;
        }

        for (int i = 0; i < Math.min(detailPages.length, indexCodes.length); i++) {

            JsonObject params = new JsonObject();
            // Asks for page 1 with a size of 9999, so one response can carry up to 9999 entries.
            params.addProperty("page", String.valueOf(1));
            params.addProperty("size", String.valueOf(9999));
            final int pageIndex = i;
            H5Client.request(String.format("/index_eva/enhanced_index_fund/gain_contrast/%s", indexCodes[i]),
                    "", params, new H5Client.H5Callback() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            // parseResponse can return null, and that null is passed to the page
                            // as it is.
                            Object result = parseResponse(data, IndexEnhanceRsp.class);
                            if (detailPages[pageIndex] != null) {
                                detailPages[pageIndex].setDetailData((IndexEnhanceRsp) result);
                            }
                            // This runs after every successful response, but the popup appears
                            // only once, because showTips does nothing while tipsPopup is set.
                            showTips(fullScreenView);
                        }

                        @Override
                        public void onFailure() {
                            Log.e("DJ_Feature", "faild: net error");
                        }
                    }, this);
        }

    }

    /**
     * Creates and shows the popup at most once per activity. Type 1001 attaches it at four fifths
     * of the target's measured width and a quarter of its height upward. Type 1002 attaches it
     * beside the target at offset -10, 0. xOff is only logged.
     */
    private void showTips(View targetView) {
        if (tipsPopup == null) {
            int scrW = ScreenUtils.getScreenWidth(this);
            int scrH = ScreenUtils.getScreenHeight(this);
            int xOff = scrW - targetView.getMeasuredWidth();
            Log.d("DJ_Feature", "showIndexEvaTips: x off=" + xOff);
            if (explainType == 1001) {
                tipsPopup = (new TipsPopup(this, "index_eva_smart_tips", "左右滑动可以查看更多数据"))
                        .attach(targetView, targetView.getMeasuredWidth() * 4 / 5, -targetView.getMeasuredHeight() / 4, false);
            } else if (explainType == 1002) {
                tipsPopup = (new TipsPopup(this, "index_eva_enhance_tips", "点此查看更多数据")).attachBeside(targetView, -10, 0);
            }
            tipsPopup.show();
        }
    }

    /**
     * Follows the same flow as loadEnhanceData, but it is keyed by fundCodes, uses a different
     * path and SmartIndexItemRsp, and anchors the popup on the first page instead of the
     * full-screen button.
     */
    private void loadSmartData() {
        if (fundCodes == null || fundCodes.length == 0) {
            return;
        }
        for (int i = 0; i < Math.min(detailPages.length, fundCodes.length); i++) {

            JsonObject params = new JsonObject();
            params.addProperty("page", String.valueOf(1));
            params.addProperty("size", String.valueOf(9999));
            final int pageIndex = i;
            H5Client.request(String.format("/index_eva/fund_gain_list/%s", fundCodes[i]), "", params, new H5Client.H5Callback() {
                @Override
                public void onSuccess(JsonElement data) {
                    Object result = parseResponse(data, SmartIndexItemRsp.class);
                    if (detailPages[pageIndex] != null) {
                        detailPages[pageIndex].setDetailData((SmartIndexItemRsp) result);
                    }
                    showTips(detailPages[0]);

                }

                @Override
                public void onFailure() {
                    Log.e("DJ_Feature", "faild: net error");
                }
            }, this);
        }
    }


    /**
     * Returns the value under the top-level "data" key, converted by Gson into clazz. It returns
     * null when data is null, is not a JSON object or has no "data" key. A "data" value that is
     * not a JSON object makes getAsJsonObject throw.
     */
    private Object parseResponse(JsonElement data, Type clazz) {
        if (data != null && data.isJsonObject()) {
            JsonObject obj = data.getAsJsonObject();

            if (obj.has("data")) {
                JsonObject dataObj = obj.get("data").getAsJsonObject();
                return new Gson().fromJson(dataObj, clazz);
            }
        }
        return null;
    }

    /**
     * onItemClick and onCodeClick open the same URL built from the code and differ only in the
     * event they track.
     */
    @Override
    public void onItemClick(String code) {
        TrackEvent snbEvent = new TrackEvent(2810, 12);
        EventTracker.getInstance().track(snbEvent);
        String url = "https://fundapp.example/info/" + code + "?source=dj_android_xqzsgz";
        UrlRouter.open(url, this);
    }

    @Override
    public void onCodeClick(String code) {
        TrackEvent snbEvent = new TrackEvent(2810, 16);
        EventTracker.getInstance().track(snbEvent);
        String url = "https://fundapp.example/info/" + code + "?source=dj_android_xqzsgz";
        UrlRouter.open(url, this);
    }

    /**
     * Serves the prebuilt views in detailPages instead of creating new ones. instantiateItem adds
     * the stored view and returns it as the key, isViewFromObject compares by identity, and
     * destroyItem only removes the view from the container, so a page keeps its loaded data when
     * it scrolls off and back.
     */
    public class DetailPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return detailPages == null ? 0 : detailPages.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up by position, so the active title array needs at least as many
            // entries as there are pages.
            if (explainType == 1001) {
                return smartTitles[position];
            } else if (explainType == 1002) {
                return enhanceTitles[position];
            }
            return super.getPageTitle(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(detailPages[position]);
            return detailPages[position];
        }
    }

    /**
     * Set by the first showTips call and never cleared afterwards.
     */
    TipsPopup tipsPopup;
}
