/*
 * Feeds a ViewPager from a replaceable list of fragments and gives each fragment an item id that
 * stays the same when the list is reordered or replaced with a list that still contains it.
 */
package com.sollenex.android.common.setting.magicindicator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentListAdapter extends FragmentPagerAdapter {
  private final ArrayList<Fragment> fragments = new ArrayList<>();
  private final Map<Fragment, Long> itemIds = new HashMap<>();
  private long nextItemId;

  FragmentListAdapter(FragmentManager fm) {
    super(fm);
  }

  public void setFragments(List<Fragment> newData) {
    fragments.clear();
    fragments.addAll(newData);
    // Drops ids of fragments no longer listed and keeps the rest, then numbers newcomers from the
    // counter: [A,B] gives A=0 and B=1, and a later [B,C] keeps B=1 and gives C=2.
    itemIds.keySet().retainAll(fragments);
    for (Fragment fragment : fragments) {
      if (!itemIds.containsKey(fragment)) {
        itemIds.put(fragment, nextItemId++);
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public long getItemId(int position) {
    return itemIds.get(fragments.get(position));
  }

  @Override
  public int getItemPosition(Object object) {
    int index = fragments.indexOf(object);
    // A fragment that is no longer listed reports POSITION_NONE, so the pager discards its page.
    return index >= 0 ? index : POSITION_NONE;
  }

  @Override
  public Fragment getItem(int i) {
    return fragments.get(i);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }
}
