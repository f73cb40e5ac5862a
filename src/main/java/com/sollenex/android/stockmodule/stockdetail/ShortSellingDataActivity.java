/*
 * Shows short-selling statistics for one stock as two swipeable pages under a tab strip. onCreate
 * reads the symbol and a start-page type from the intent, and closes at once when the symbol is
 * empty. Otherwise it builds two ShortSellingProportionFragment pages for that symbol, with
 * indices 0 and 1, and hands them to an inner pager adapter that reads the activity's fragments
 * list and titles array. The tab indicator is bound to the pager only after the adapter is set,
 * and type 1 then moves to the second page.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.stockdetail.fragment.ShortSellingProportionFragment;

import java.util.ArrayList;

public class ShortSellingDataActivity extends StockModuleBaseActivity {
    private String[] titles;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private String symbol;
    private int type;

    /**
     * Serves pages straight from the outer activity's fragments list and titles array, so the
     * titles resource must hold at least as many entries as there are fragments, which is two
     * here.
     */
    class ShortSellingPagerAdapter extends FragmentPagerAdapter {
        public ShortSellingPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return (Fragment) ShortSellingDataActivity.this.fragments.get(i);
        }

        @Override
        public int getCount() {
            return ShortSellingDataActivity.this.fragments.size();
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int i) {
            return ShortSellingDataActivity.this.titles[i];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_short_selling_data);
        this.setTitle(getString(R.string.short_selling_statistics));
        this.resetActionBarBackground();
        this.titles = getResources().getStringArray(R.array.short_selling);
        this.tabIndicator = ((TabPageIndicator) this.findViewById(R.id.short_selling_indicator));
        this.viewPager = ((ViewPager) this.findViewById(R.id.short_selling_view_pager));
        this.fragments = new ArrayList();
        this.symbol = this.getIntent().getStringExtra("extra_symbol");
        this.type = this.getIntent().getIntExtra("extra_type", 0);
        // A missing or empty symbol ends the activity before any page or adapter is created.
        if (TextUtils.isEmpty(symbol)) {
            this.finish();
            return;
        }
        ShortSellingProportionFragment shortSellingProportionFragment = ShortSellingProportionFragment.newInstance(0, symbol);
        ShortSellingProportionFragment shortSellingProportionFragment2 = ShortSellingProportionFragment.newInstance(1, symbol);
        this.fragments.add(shortSellingProportionFragment);
        this.fragments.add(shortSellingProportionFragment2);
        this.viewPager.setAdapter(new ShortSellingDataActivity.ShortSellingPagerAdapter(this.getSupportFragmentManager()));
        this.tabIndicator.setViewPager(this.viewPager);
        // Any type other than 1 keeps the first page, including the default 0 used when the extra
        // is absent.
        if(this.type == 1) this.viewPager.setCurrentItem(1,true);
    }
}
