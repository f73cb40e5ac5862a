/*
 * Supplies the search screen's tab pages. Titles come from the shared TAB_TITLES list, which is
 * replaced by a SearchConfig's tab names when the config has any tabs. Each page is a
 * BaseSearchFragment chosen by tab id. getItem builds a page through createFragment and
 * bindFragment, which hand it the listener, the input field and the current keyword.
 * instantiateItem records whatever the FragmentManager returns into the fragments array so callers
 * can reach live pages. setSearchConfig must run before pages are instantiated because it
 * allocates that array.
 */
package com.sollenex.android.common.search;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sollenex.android.community.model.SearchConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchPagerAdapter extends FragmentPagerAdapter {
    private String keyword;
    private EditText inputView;
    /**
     * Indexed by page position and sized in setSearchConfig; a slot stays null until its page is
     * instantiated.
     */
    private BaseSearchFragment[] fragments;
    private SearchPagerListener listener;

    /**
     * Static, so every adapter instance shares it; setSearchConfig clears and refills it, which
     * changes getCount and the titles everywhere.
     */
    public static List<String> TAB_TITLES = new ArrayList<>(Arrays.asList("综合", "股票", "用户", "组合"));
    private SearchConfig searchConfig;

    /**
     * A null config or one without tabs leaves the titles as they were. The array is then sized to
     * the title count, which is 4 with the default titles.
     */
    public void setSearchConfig(SearchConfig searchConfig) {
        this.searchConfig = searchConfig;
        if(searchConfig!=null&& searchConfig.getTab()!=null && searchConfig.getTab().size()!=0){
            TAB_TITLES.clear();
            for (int i=0;i<searchConfig.getTab().size();i++){
                SearchConfig.Tab  tab= searchConfig.getTab().get(i);
                TAB_TITLES.add(tab.getName());
            }
        }

        fragments = new BaseSearchFragment[TAB_TITLES.size()];
    }

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setListener(SearchPagerListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setInputView(EditText inputView) {
        this.inputView = inputView;
    }

    /**
     * The tab id defaults to position+1, so without a config positions 0 to 3 map to ids 1 to 4
     * (composite, stock, user, cube). A config tab supplies its own id, so an id of 5 yields
     * StockTopicFragment, and any unknown id falls back to CompositeSearchFragment.
     */
    public BaseSearchFragment createFragment(int postion) {
        BaseSearchFragment fragment;
        int tabId=postion+1;
        if(searchConfig!=null && searchConfig.getTab()!=null && postion<searchConfig.getTab().size()){
            tabId=searchConfig.getTab().get(postion).getTabId();
        }
        switch (tabId) {
            case 1:
                fragment = new CompositeSearchFragment();
                break;
            case 2:
                fragment = new StockSearchFragment();
                break;
            case 3:
                fragment = new UserSearchFragment();
                break;
            case 4:
                fragment = new CubeSearchFragment();
                break;
            case 5:
                fragment = new StockTopicFragment();
                break;
            case 6:
                fragment = new StockLiveFragment();
                break;
            default:
                fragment = new CompositeSearchFragment();
                break;
        }
        bindFragment(fragment);
        return (BaseSearchFragment) fragment;
    }

    /**
     * The keyword is read at creation time and passed as the "extra_keyword" argument, which
     * UserSearchFragment reads in onCreate. A later setKeyword call does not reach fragments that
     * already exist.
     */
    private void bindFragment(BaseSearchFragment fragment) {
        fragment.setSearchListener(listener);
        fragment.setSearchEditText(inputView);

        Bundle args = new Bundle();
        args.putString("extra_keyword", keyword);
        fragment.setArguments(args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment the FragmentManager already holds instead of a fresh one
        // from getItem, so recording it here keeps the array pointing at the attached instance.
        BaseSearchFragment fragment = (BaseSearchFragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    public BaseSearchFragment[] getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int postion) {
        return createFragment(postion);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) TAB_TITLES.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated on notifyDataSetChanged
        return -2;
    }

    /**
     * Callbacks from the pages to the host. UserSearchFragment calls onSearchLoading(true) when a
     * fresh result arrives and onTrackEvent when an item is clicked.
     */
    public interface SearchPagerListener {
        void onTabSelected(int position);

        void onSearchLoading(boolean isEmpty);

        void onTrackEvent(int action, int category, String label, long value, int index);
    }
}
