/*
 * Turns the user's industries into fragment pager pages, at most nine, each titled with the
 * industry's name. Each page is a new FragmentArgs whose arguments carry that industry's id under
 * "extra_industry_id". The list is kept by reference, not copied.
 */
package com.sollenex.android.community.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.community.fragment2.FragmentArgs;
import com.sollenex.android.community.model.IndustryOfUser;

import java.util.List;

public class IndustryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private List<IndustryOfUser> industries;

    public IndustryPagerAdapter(FragmentManager fm, List<IndustryOfUser> industryIds) {
        super(fm);
        industries = industryIds;
        LogManager.logger.d("RecommendUserByIndustryPagerAdapter mIndustryIds = " + industries);
    }

    @Override
    public Fragment getItem(int position) {
        FragmentArgs fragment = new FragmentArgs();
        Bundle args = new Bundle();
        args.putInt("extra_industry_id", industries.get(position).getId());
        fragment.setArguments(args);
        LogManager.logger.d("getItem position = " + position + " fragment = " + fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list gives no pages; otherwise the count is capped, so 12 industries show 9 pages
        // and positions 9 to 11 are never requested.
        return industries != null ? Math.min(industries.size(), 9) : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return industries.get(position).getName();
    }
}
