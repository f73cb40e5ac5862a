/*
 * Wraps a ViewPager or a RecyclerView in an overscroll-decor bounce decorator and returns it as a
 * BannerPager. decorate puts a filter in front of the library adapter: a side that is turned off
 * never reports being at its end, so the decorator never starts a pull on that side.
 */
package com.sollenex.android.community.home.hot.view.pager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;
import me.everything.android.ui.overscroll.adapters.ViewPagerOverScrollDecorAdapter;

/**
 * Gives pagers and lists the bounce-back over-scroll (overscroll-decor). orientation: 0 vertical,
 * 1 horizontal; startSide/endSide: whether the start and the end may be pulled.
 */
public final class BannerPagerFactory {

    private BannerPagerFactory() {
    }

    public static BannerPager create(ViewPager viewPager, boolean startSide, boolean endSide) {
        // A ViewPager is always decorated horizontally.
        return new BannerPager(decorate(new ViewPagerOverScrollDecorAdapter(viewPager), 1, startSide, endSide));
    }

    public static BannerPager setUp(RecyclerView recyclerView, int orientation, boolean startSide, boolean endSide) {
        return new BannerPager(decorate(new RecyclerViewOverScrollDecorAdapter(recyclerView), orientation, startSide, endSide));
    }

    public static BannerPager attach(RecyclerView recyclerView, int orientation) {
        // Both ends may be pulled.
        return setUp(recyclerView, orientation, true, true);
    }

    private static IOverScrollDecor decorate(IOverScrollDecoratorAdapter adapter, int orientation, boolean startSide, boolean endSide) {
        IOverScrollDecoratorAdapter sided = new IOverScrollDecoratorAdapter() {
            @Override
            public View getView() {
                return adapter.getView();
            }

            @Override
            public boolean isInAbsoluteStart() {
                // Example: with startSide false this is false even when the list sits at its
                // start, so no bounce ever starts at that end.
                return startSide && adapter.isInAbsoluteStart();
            }

            @Override
            public boolean isInAbsoluteEnd() {
                return endSide && adapter.isInAbsoluteEnd();
            }
        };
        // Only 1 selects the horizontal decorator; 0 or any other value gives the vertical one.
        return orientation == 1 ? new HorizontalOverScrollBounceEffectDecorator(sided)
                : new VerticalOverScrollBounceEffectDecorator(sided);
    }
}
