/*
 * Feeds a ViewPager with StockDetailFragment pages over a list of quotes. It reports a much larger
 * virtual page count so the user can keep swiping around the list, and getRealPosition folds any
 * page index back onto a quote. Fragments handed to destroyItem are queued and reused by
 * instantiateItem instead of being created again. fragmentPositions records which virtual page
 * each fragment shows. Adds and removes are batched into one FragmentTransaction, opened by
 * instantiateItem or clearCachedFragments and committed in finishUpdate.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class StockDetailPagerAdapter extends PagerAdapter {
    private ArrayList<StockQuote> quotes = new ArrayList<>();
    private int sourceType;
    private String symbol;
    private FragmentTransaction transaction = null;
    private Fragment currentFragment = null;
    private Context context;

    /**
     * Filled by destroyItem and drained first-in first-out by instantiateItem.
     */
    private Queue<StockDetailFragment> recycledFragments = new LinkedList<>();
    /**
     * Maps each fragment to the virtual page it shows; entries are written on creation and on
     * reuse.
     */
    private Map<StockDetailFragment, Integer> fragmentPositions = new HashMap<>();
    private FragmentManager fragmentManager;

    /**
     * The only page created without delayed loading, so it must be set before that page is
     * instantiated.
     */
    private int primaryPosition;

    public StockDetailPagerAdapter(FragmentManager fm, Context context, ArrayList<StockQuote> quotes,
            int sourceType, String symbol) {
        this.fragmentManager = fm;
        this.context = context;
        this.sourceType = sourceType;
        this.quotes = quotes;
        this.symbol = symbol;
    }

    @Override
    public int getCount() {
        // A single quote gives one page with no wrapping. Otherwise the multiplier shrinks as the
        // list grows: 5 quotes give 5000 pages, 50 give 5000, 500 give 5000 and 2000 give 4000. An
        // empty list gives 0.
        if (quotes == null) {
            return 0;
        }
        if (quotes.size() == 1){
            return 1;
        }

        if (quotes.size() < 10){
            return quotes.size() * 1000;
        } else if (quotes.size() < 100){
            return quotes.size() * 100;
        } else if (quotes.size() < 1000){
            return quotes.size() * 10;
        } else {
            return quotes.size() * 2;
        }
    }

    public StockDetailFragment createFragment(int position){
        int realPosition = getRealPosition(position);

        StockQuote quote = quotes.get(realPosition);
        // Delayed loading applies to every page except the primary one, or to none when there is
        // only one quote.
        boolean delayedLoad = quotes.size() != 1 && position != primaryPosition;
        StockDetailFragment fragment = StockDetailFragment.newInstance(quote, sourceType, symbol, delayedLoad);
        fragmentPositions.put(fragment, position);
        return fragment;
    }

    public int getRealPosition(int position) {
        // Java's % keeps the sign of the dividend, so negative results are shifted up by the list
        // size. With 3 quotes and a count of 3000, position 1501 gives (1501-3000)%3 = -2, which
        // becomes 1. Position 1500 gives 0.
        int realPosition = (position - getCount()) % quotes.size();
        if (realPosition < 0) {
            realPosition = realPosition + quotes.size();
        }
        return realPosition;
    }

    public StockDetailFragment findFragmentByPosition(int position){
        // When no fragment is mapped to the position, a fresh unattached fragment is returned
        // rather than null.
        if (fragmentPositions.containsValue(position)){
            for (Map.Entry<StockDetailFragment, Integer> entry : fragmentPositions.entrySet()){
                if (entry.getValue() == position){
                    return entry.getKey();
                }
            }
        }
        return new StockDetailFragment();
    }

    public Map<StockDetailFragment, Integer> getFragmentPositions(){
        return fragmentPositions;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // One transaction collects every change made between startUpdate and finishUpdate.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        StockDetailFragment stockDetailFragment;
        // A reused fragment stays in the fragment manager, so it is only remapped and reset, not
        // added again.
        if (recycledFragments.size() > 0) {
            stockDetailFragment = recycledFragments.poll();
            fragmentPositions.put(stockDetailFragment, position);
            stockDetailFragment.reuse();

            // Take one more recycled fragment out of the cache and hand it to the transaction
            if (recycledFragments.size() > 0){
                Fragment replaceFragment = recycledFragments.poll();
                fragmentPositions.remove(replaceFragment);
                transaction.remove(replaceFragment);
            }
        } else {
            stockDetailFragment = createFragment(position);
            transaction.add(container.getId(), stockDetailFragment );
        }

        // New or reused pages stay hidden from the menu and the visibility hint until
        // setPrimaryItem makes one of them current.
        if (stockDetailFragment != currentFragment) {
            stockDetailFragment.setMenuVisibility(false);
            stockDetailFragment.setUserVisibleHint(false);
        }

        return stockDetailFragment;
    }



    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        StockDetailFragment stockDetailFragment = (StockDetailFragment) object;
        // The fragment is not removed from the fragment manager here; it only waits in the queue
        // for reuse.
        recycledFragments.offer(stockDetailFragment);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary page changes: the previous page is hidden and the new one is
        // shown.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (transaction != null) {
            // Committed synchronously, so the added and removed fragments take effect before the
            // pager continues with this update.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    public void setPrimaryPosition(int primaryPosition) {
        this.primaryPosition = primaryPosition;
    }

    /**
     * Removes only the queued fragments and forgets every position mapping. The open transaction
     * is committed by the next finishUpdate.
     */
    public void clearCachedFragments(){
        currentFragment = null;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        for (StockDetailFragment stockDetailFragment : recycledFragments){
            transaction.remove(stockDetailFragment);
        }
        recycledFragments.clear();
        fragmentPositions.clear();
    }

}
