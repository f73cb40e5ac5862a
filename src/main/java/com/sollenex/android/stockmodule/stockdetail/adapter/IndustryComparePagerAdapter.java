/*
 * Pager with one page per financial indicator, each page a list comparing that indicator across an
 * industry. The constructor fixes two parallel arrays, page titles and the keys handed to
 * IndustryComparisonAdapter, picking one of two orders from the compare type. Pages are built
 * fresh in instantiateItem and removed in destroyItem.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.quotecenter.adapter.IndustryComparisonAdapter;

public class IndustryComparePagerAdapter extends PagerAdapter {
    private Context context;
    private final String compareType;

    private String[] indicatorTitles;
    public String[] indicatorKeys;

    public IndustryComparePagerAdapter(Context context, String _compareType) {
        this.context = context;
        this.compareType = _compareType;

        // Only the exact value "type_new_industry_compare" selects the ten-entry order that adds
        // pettm; anything else, null and empty included, selects nine entries. Titles and keys
        // must keep the same length and order, since a page position indexes both.
        if(compareType == null || TextUtils.isEmpty(compareType) || !TextUtils.equals(compareType, "type_new_industry_compare")){
            indicatorTitles = new String[]{"每股收益", "每股净资产", "每股现金流", "净利润", "营业收入", "总资产", "总股本", "净资产收益率", "毛利率"};
            indicatorKeys = new String[]{"basiceps", "naps", "peropecashpershare", "netprofit", "mainbusiincome", "totalassets", "totalshare", "weightedroe", "salegrossprofitrto"};
        } else {
            indicatorTitles = new String[]{"每股收益", "营业收入", "净利润", "净资产收益率", "每股净资产", "市盈率TTM", "毛利率", "总资产", "每股现金流", "总股本"};
            indicatorKeys = new String[]{"basiceps", "mainbusiincome", "netprofit", "weightedroe", "naps", "pettm", "salegrossprofitrto", "totalassets", "peropecashpershare", "totalshare"};
        }
    }

    @Override
    public int getCount() {
        return indicatorTitles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.stock_industry_comparison_list, container, false);
        final ListView lv = (ListView) root.findViewById(R.id.list_view);
        // The page's list adapter receives this page's key and the same compare type.
        IndustryComparisonAdapter listAdapter = new IndustryComparisonAdapter(context, indicatorKeys[position], compareType);
        lv.setAdapter(listAdapter);
        container.addView(root);
        return root;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated root itself, so identity is the match.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return indicatorTitles[position];
    }


}
