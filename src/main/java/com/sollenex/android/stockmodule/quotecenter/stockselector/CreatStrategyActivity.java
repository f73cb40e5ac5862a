/*
 * Opens a screen for building a stock-screening strategy, with three tabbed pages fed from one
 * configuration read from the bundled asset strategy_select.json. The static start methods put the
 * category, strategy id, name, cached data and a no-category flag into the Intent, and onCreate
 * reads them back under the same key strings, so both sides must keep the spelling exactly as
 * written. onCreate parses the config first and closes the screen if that yields null. Otherwise
 * it builds one CreateStrategyFragment per config section (getCn, getHk, getUs) and hands them to
 * a ViewPager whose tab labels come from a string array.
 */
package com.sollenex.android.stockmodule.quotecenter.stockselector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.model.stockselector.CacheStrategyData;
import com.sollenex.android.stockmodule.model.stockselector.CreateStrategyData;
import com.sollenex.android.stockmodule.quotecenter.stockselector.strategy.CreateStrategyFragment;
import com.sollenex.android.stockmodule.quotecenter.stockselector.util.JsonUtils;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 创建策略
 */
public class CreatStrategyActivity extends StockModuleBaseActivity {

    /**
     * Filled from Intent extras in onCreate; getStringExtra returns null for an absent extra, so
     * these can be null afterwards despite the empty defaults, e.g. strategyId after
     * startWithCategory.
     */
    public String category = "";
    public String dataCache = "";
    public String strategyId = "";
    public Boolean noCategoryCreate = false;
    public String name = "";

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    /**
     * Fragments and tab titles are matched by index in the pager adapter, so titles needs at least
     * as many entries as fragments holds (three).
     */
    private ArrayList<Fragment> fragments;
    private String[] titles;

    /**
     * Passes every extra except the no-category flag, which onCreate then reads as false.
     */
    public static void start(Context context,
                             String category, String strategyId, String name, String dataCache) {
        Intent intent = new Intent(context, CreatStrategyActivity.class);
        intent.putExtra("categoty", category);
        intent.putExtra("strateg_id", strategyId);
        intent.putExtra("data_cache", dataCache);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    public static void startWithCategory(Context context, String category) {
        Intent intent = new Intent(context, CreatStrategyActivity.class);
        intent.putExtra("categoty", category);
        context.startActivity(intent);
    }

    public static void startWithNoCategoryCreate(Context context,
                                                 String category, Boolean noCategoryCreate) {
        Intent intent = new Intent(context, CreatStrategyActivity.class);
        intent.putExtra("categoty", category);
        intent.putExtra("none_categoty_creat", noCategoryCreate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_strategy);
        resetActionBarBackground();
        category = getIntent().getStringExtra("categoty");
        strategyId = getIntent().getStringExtra("strateg_id");
        dataCache = getIntent().getStringExtra("data_cache");
        noCategoryCreate = getIntent().getBooleanExtra("none_categoty_creat", false);
        name = getIntent().getStringExtra("name");
        // Title is name when non-empty; otherwise the flag picks between the two create-strategy
        // strings, e.g. a null name with the flag true gives create_strategy_new.
        String partTitle = noCategoryCreate ? getString(R.string.create_strategy_new) : getString(R.string.create_strategy);
        setTitle(TextUtils.isEmpty(name) ? partTitle : name);
        // The config is read before any view is bound so a null result can finish the screen at
        // once; the early return keeps the rest of onCreate from reading a null config.
        CreateStrategyData strategyData = readStrategyConfig();
        CacheStrategyData cacheData = JsonUtils.fromJson(dataCache, CacheStrategyData.class);
        if (strategyData == null) {
            finish();
            return;
        }

        titles = getResources().getStringArray(R.array.create_strategy_title_list);
        tabIndicator = findViewById(R.id.short_selling_indicator);
        TabIndicatorStyler.stylePageIndicator(tabIndicator);
        viewPager = findViewById(R.id.short_selling_view_pager);
        fragments = new ArrayList<>();
        // Cached strategy data reaches the fragments only when category is the empty string; any
        // other value, including null, hands them null instead. Each fragment gets its own config
        // section with the same id and name.
        CreateStrategyFragment cnFragment = CreateStrategyFragment.newInstance(strategyData.getCn(),
                "".equals(category) ? cacheData : null, "", strategyId, name);
        CreateStrategyFragment hkFragment = CreateStrategyFragment.newInstance(strategyData.getHk(),
                "".equals(category) ? cacheData : null, "", strategyId, name);
        CreateStrategyFragment usFragment = CreateStrategyFragment.newInstance(strategyData.getUs(),
                "".equals(category) ? cacheData : null, "", strategyId, name);
        fragments.add(cnFragment);
        fragments.add(hkFragment);
        fragments.add(usFragment);
        // A limit of two keeps the views of all three pages alive from any position, so switching
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new StrategyPagerAdapter(getSupportFragmentManager()));
        tabIndicator.setViewPager(viewPager);

        // 根据分类选中对应页签
        if ("".equals(category)) {
            // With an empty category the pager opens on the second tab (index 1), animated;
            // otherwise it stays on the first.
            viewPager.setCurrentItem(1, true);
        } else if ("".equals(category)) {
            viewPager.setCurrentItem(2, true);
        }
    }

    @Nullable
    public static CreateStrategyData readStrategyConfig() {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        CreateStrategyData resultBean = null;
        try {
            inputStream = AppContext.AppContextHolder.getAssets().open("strategy_select.json");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            resultBean = new Gson().fromJson(bufferedReader, CreateStrategyData.class);
        } catch (IOException exception) {
            LogManager.INSTANCE.report(exception);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    LogManager.INSTANCE.report(exception);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException exception) {
                    LogManager.INSTANCE.report(exception);
                }
            }
        }
        return resultBean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serves the prebuilt fragments list rather than creating fragments in getItem, so that list
     * must be filled before the adapter is set, as onCreate does.
     */
    class StrategyPagerAdapter extends FragmentPagerAdapter {
        public StrategyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
