/*
 * Shows two topic lists in swipeable tabs, one TopicFragment per built-in user group (ids 1 and 2,
 * named from string resources). onCreate builds the groups, sizes the fragment cache to match, and
 * hands the adapter to the ViewPager and the tab indicator. The adapter keeps that array in step
 * with the pager. instantiateItem stores whatever fragment the pager actually attaches, and
 * getItem reuses a cached fragment before creating a new one. The page count comes from the
 * array's length, so the group list and the array must stay the same size.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.community.topic.TopicFragment;
import com.sollenex.android.community.model.UserGroup;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class TopicDetailActivity extends AppBaseActivity {


    @BindView(R.id.indicator)
    TabPageIndicator tabPageIndicator;
    @BindView(R.id.pager)
    ViewPager viewPager;

    /**
     * One slot per group, filled by instantiateItem; each slot is null until its page is first
     * attached.
     */
    private TopicFragment[] fragments = null;

    private TopicPagerAdapter pagerAdapter;

    private ArrayList<UserGroup> userGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_topic_detail);
        ButterKnife.bind(this);

        UserGroup group1 = new UserGroup();
        group1.setGroupId(1L);
        group1.setName(getString(R.string.all));

        UserGroup group2 = new UserGroup();
        group2.setGroupId(2L);
        group2.setName(getString(R.string.status_source_disuss));

        userGroups.add(group1);
        userGroups.add(group2);

        // Sized from the group list so that getCount reports 2. It must exist before the adapter
        // is set on the pager.
        fragments = new TopicFragment[userGroups.size()];

        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());

        pagerAdapter.notifyDataSetChanged();

        viewPager.setAdapter(pagerAdapter);
        tabPageIndicator.setViewPager(viewPager);
    }

    class TopicPagerAdapter extends FragmentPagerAdapter {

        public TopicPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment that instantiateItem cached, if this position was attached
            // before.
            if (fragments[position] != null) {
                return fragments[position];
            }

            // Only the page shown at creation time is marked selected. At startup the current item
            // is 0, so page 0 gets true and page 1 gets false.
            boolean isSelected = TopicDetailActivity.this.viewPager.getCurrentItem() == position;
            return TopicFragment.newInstance(userGroups.get(position), isSelected);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may reattach a fragment the FragmentManager already holds without
            // calling getItem, for example after the activity is recreated. Caching its result
            // keeps the array pointing at the attached instance.
            TopicFragment fragment = (TopicFragment) super.instantiateItem(container,
                    position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Follows the array length, not the group list.
            return fragments != null ? fragments.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return userGroups.get(position).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as stale on notifyDataSetChanged, so the pager
            // rebuilds pages instead of keeping them.
            return PagerAdapter.POSITION_NONE;
        }

    }
}
