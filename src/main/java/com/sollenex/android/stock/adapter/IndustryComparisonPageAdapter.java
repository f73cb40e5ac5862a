/*
 * Shows nine financial metrics for industry comparison, one page per metric, and each page holds a
 * ListView with an IndustryComparisonAdapter for that metric's key. pageTitles and apiKeys are
 * parallel arrays: the title at a position names the page whose key sits at the same position.
 * Keep their order and length matched, because the page count comes from the titles while the key
 * is read by the same index.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.sollenex.android.R;
import com.sollenex.android.stockmodule.quotecenter.adapter.IndustryComparisonAdapter;

public class IndustryComparisonPageAdapter extends PagerAdapter {

    private Context context;
    private static final String[] pageTitles = {
            "每股收益",
            "每股净资产",
            "每股现金流",
            "净利润",
            "营业收入",
            "总资产",
            "总股本",
            "净资产收益率",
            "毛利率"
    };

    public static final String[] apiKeys = {
            "basiceps",
            "naps" ,
            "peropecashpershare",
            "netprofit",
            "mainbusiincome",
            "totalassets",
            "totalshare",
            "weightedroe",
            "salegrossprofitrto"
    };

    public IndustryComparisonPageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pageTitles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is inflated again and added to the container, and destroyItem removes it. The
        // view itself is returned as the page key, which is why isViewFromObject compares by
        // identity.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.stock_industry_comparison_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        IndustryComparisonAdapter adapter = new IndustryComparisonAdapter(context, apiKeys[position], null);
        listView.setAdapter(adapter);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

}
