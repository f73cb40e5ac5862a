/*
 * Shows a centred, title-less dialog that pages through one swipe fragment per entry of two
 * parallel string-array resources. It opens on the index passed in the "extra_current" argument.
 * onCreate reads the arrays and builds the fragment list, onViewCreated wires the pager, adapter
 * and circle indicator to that list, and onResume fixes the window size. The list, the adapter
 * count and the offscreen limit all take titles.length as the page count.
 */
package com.sollenex.android.common.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.cube.create.CubeSwipeFragment;

import java.util.ArrayList;
import java.util.List;

public class TopListDialogFragment extends DialogFragment {
    View rootView;
    private String[] titles;
    private String[] descriptions;
    private List<Fragment> fragments;
    private SNBViewPager pager = null;
    private CirclePageIndicator indicator = null;
    private int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.titles = ResourceUtil.getStringArray(R.array.top_list_pop_title);
        this.descriptions = ResourceUtil.getStringArray(R.array.top_list_pop_description);
        // getArguments() must not be null; if the key is missing, getInt gives page 0.
        currentIndex = getArguments().getInt("extra_current");
        // If either array is missing, the hosting activity is finished and no fragments are built.
        if (titles == null || descriptions == null) {
            getActivity().finish();
        } else {
            buildFragments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        rootView = inflater.inflate(R.layout.common_swipe_view_pager, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.pager = (SNBViewPager) rootView.findViewById(R.id.pager);
        this.indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);

        TopListPagerAdapter adapter = new TopListPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // The offscreen limit is as large as the page count, so the pager keeps every page's
        // fragment alive instead of destroying distant ones.
        pager.setOffscreenPageLimit(titles.length);
        indicator.setViewPager(pager);
        indicator.setFillColor(ResourceUtil.getColor(R.color.blk_level4));
        indicator.setPageColor(ResourceUtil.getColor(R.color.blk_level4));
        indicator.setStrokeWidth(0);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The start page is set through the indicator after setViewPager, so the pager and the
        // highlighted dot begin on the same page.
        indicator.setCurrentItem(currentIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is applied on each resume, once the dialog window exists: 270 by 290 dp,
        // converted to pixels for the screen density.
        getDialog().getWindow().setLayout((int) DensityUtils.dpToPx(270), (int) DensityUtils.dpToPx(290));
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    private void buildFragments() {
        // Clearing before refilling lets a repeat call rebuild the list without duplicates.
        // descriptions needs at least as many entries as titles, or descriptions[i] throws.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();
        for (int i = 0; i < titles.length; i++) {
            CubeSwipeFragment cubeSwipeFragment = CubeSwipeFragment.newInstance(descriptions[i], i, titles[i]);
            fragments.add(cubeSwipeFragment);
        }
    }

    class TopListPagerAdapter extends FragmentPagerAdapter {

        public TopListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions below getCount, so the modulo leaves the index
            // unchanged: with 3 titles, position 2 gives 2 % 3 = 2.
            return fragments.get(position % titles.length);
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
