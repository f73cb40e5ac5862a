/*
 * Keeps the two search pages in one array that the pager adapter, the tab row and the text watcher
 * all share, along with the last typed keyword. Typing searches only the page on screen. Switching
 * pages, by swipe or by tab tap, highlights the tab and reruns the stored keyword on the new page,
 * so both pages follow one query.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.R;
import com.sollenex.android.common.search.BaseSearchFragment;
import com.sollenex.android.common.search.CubeSearchFragment;
import com.sollenex.android.common.search.StockSearchFragment;
import com.sollenex.temp.AppBaseActivity;

/**
 * Picks a stock or a cube for the editor: a search box over two pages (stocks, cubes), both in
 * select mode (search type 1), so a tapped row goes back to the caller as "extra_stock".
 */
public class SearchStockCubeActivity extends AppBaseActivity {

    /**
     * Index 0 is stocks and 1 is cubes; tab views and pager positions use the same indices.
     */
    private final BaseSearchFragment[] pages = new BaseSearchFragment[2];
    private ViewPager pager;
    private TextView[] tabs;
    /**
     * Starts empty, never null, so onPageSelected can pass it before anything is typed.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_stock_cube);
        pages[0] = new StockSearchFragment();
        pages[1] = new CubeSearchFragment();
        for (BaseSearchFragment page : pages) {
            // Sets select mode on the fresh instances; instantiateItem sets it again on whatever
            // instance the pager really uses.
            page.setSearchType(1);
        }
        pager = findViewById(R.id.search_pager);
        // With this behaviour only the current page is resumed; the other page stays started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After a configuration change or a restore, the fragment manager can return an
                // existing fragment instead of the one from getItem. Storing it keeps the array
                // pointing at the instance on screen, so search() reaches the visible page. The
                // search type is then reapplied to that instance.
                Object item = super.instantiateItem(container, position);
                pages[position] = (BaseSearchFragment) item;
                pages[position].setSearchType(1);
                return item;
            }
        });
        tabs = new TextView[]{findViewById(R.id.tab_stock), findViewById(R.id.tab_cube)};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            // A tap only moves the pager; highlighting and searching happen in onPageSelected.
            tabs[i].setOnClickListener(v -> pager.setCurrentItem(position));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // Runs the stored keyword on the page just selected, so both tabs show results for
                // the same query.
                pages[position].search(keyword);
            }
        });
        // ViewPager does not call onPageSelected for the initial page, so the first tab is marked
        // here.
        selectTab(0);
        EditText input = findViewById(R.id.search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed before storing, so leading or trailing spaces are not part of the query.
                keyword = s.toString().trim();
                // Only the visible page searches on each edit; the other page catches up when it
                // is selected.
                pages[pager.getCurrentItem()].search(keyword);
            }
        });
        // Cancel closes without setting a result.
        findViewById(R.id.search_cancel).setOnClickListener(v -> finish());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }
}
