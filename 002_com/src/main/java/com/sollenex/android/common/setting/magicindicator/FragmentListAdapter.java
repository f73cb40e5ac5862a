package com.sollenex.android.common.setting.magicindicator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
  private final ArrayList<Fragment> fragments = new ArrayList<>();

  /**
   * Package-private, so only this package creates the adapter.
   */
  FragmentListAdapter(FragmentManager fm) {
    super(fm);
  }

  /**
   * Replaces all pages and tells the pager to refresh.
   */
  public void setFragments(List<Fragment> newData) {
    fragments.clear();
    fragments.addAll(newData);
    notifyDataSetChanged();
  }

  @Override
  public Fragment getItem(int i) {
    // i must be below getCount.
    return fragments.get(i);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }
}
