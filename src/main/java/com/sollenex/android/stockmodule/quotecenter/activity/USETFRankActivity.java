/*
 * Shows US ETF ranking lists in a pager with one tab per fund type, where the fund types come from
 * an API request. onCreate reads the optional USETFType extra, sets up the pager and the
 * MagicIndicator tab strip, and then requests the fund types. A successful response fills
 * fundTypes, picks the starting tab that matches the extra's parent type, and refreshes both the
 * adapter and the tab strip. The adapter and the page listener share a cache of fragments keyed by
 * fund type code. Selecting a page calls that fragment's Callback.onAction and reports a tracking
 * event.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder;
import com.sollenex.android.commonui.magicindicator.TitleViewBuilder;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.Callback;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.FundType;
import com.sollenex.android.stockmodule.model.USETFType;
import com.sollenex.android.stockmodule.quotecenter.fragment.USETFRankFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class USETFRankActivity extends StockModuleBaseActivity {

    /**
     * Cache keyed by fund type code rather than by position. getItem and instantiateItem fill it
     * and destroyItem prunes it, and page selection looks fragments up here to call onAction.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private MagicIndicator magicIndicator;

    private FragmentPagerAdapter adapter;
    /**
     * Backs both the pager adapter and the navigator adapter. setFundTypes replaces its contents
     * as a whole, so both report the same count.
     */
    private List<FundType> fundTypes = new ArrayList<>();

    private SwitchSwipeEnableViewPager pager = null;
    /**
     * Index of the tab to open first, which stays 0 unless a fund type matches the extra's parent
     * type. getItem also reads it to decide which fragment receives the extra's own type.
     */
    int currentPosition = 0;
    private USETFType usetfType;

    /**
     * Returns without launching when usetfType is null. The type travels as a Parcelable extra
     * under "bean", which readIntent reads back.
     */
    public static void start(Context context, USETFType usetfType) {
        if (usetfType == null) return;
        Intent intent = new Intent(context, USETFRankActivity.class);
        intent.putExtra("bean", usetfType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_us_etf_rank);
        setTitle("雪球-ETF");
        // The intent is read before the views are set up and before the request is sent, so
        // setFundTypes and getItem can see usetfType.
        readIntent();
        initViews();
        loadFundTypes();
    }

    private void readIntent() {
        usetfType = getIntent().getParcelableExtra("bean");
    }


    private void initViews() {
        adapter = new FundTypePagerAdapter(getSupportFragmentManager());
        pager = (SwitchSwipeEnableViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        // 指示区
        magicIndicator = (MagicIndicator) findViewById(R.id.indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return fundTypes.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int i) {
                // 12dp converted to pixels and passed twice to setPadding, giving each title the
                // same padding on both sides.
                int padding = (int) DisplayUtils.dipToPxFloat(12.0F);

                // Each title is bound to the pager with its own index. Selected text uses the
                // level-1 theme text color and unselected text uses level 3.
                return TitleViewBuilder.create(context)
                        .setIndex(i)
                        .setViewPager(pager)
                        .setText(fundTypes.get(i).getTypeName())
                        .setTextSize(15)
                        .setSelectedColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                        .setNormalColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context))
                        .setPadding(padding, padding)
                        .build();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Rounded underline 8dp wide and 3dp tall, offset 6dp, in the same color as the
                // selected title.
                return LinePagerIndicatorBuilder.create(context)
                        .setLineWidth((int) DisplayUtils.dipToPxFloat(8.0F))
                        .setLineHeight((int) DisplayUtils.dipToPxFloat(3.0F))
                        .setRoundRadius(100.0F)
                        .setYOffset(DisplayUtils.dipToPxFloat(6.0F))
                        .setColors(new Integer[]{DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context)})
                        .setMode(2)
                        .build();
            }
        });
        // With adjust mode off, tabs keep their own width and the strip scrolls, instead of the
        // screen width being split evenly among the tabs.
        commonNavigator.setAdjustMode(false);
        DisplayUtils.getAppDimenPixelSize(R.dimen.quote_center_padding);
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so the underline
        // follows swipes.
        ViewPagerHelper.bind(magicIndicator, pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int p2) {
            }

            @Override
            public void onPageSelected(int i) {
                // The fragment for that type may not be created yet, hence the null check. The
                // cast requires every cached fragment to implement Callback.
                if (fragments.get(getTypeAt(i)) != null) {
                    ((Callback) fragments.get(getTypeAt(i))).onAction();
                }
                trackTabSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int p1) {
            }
        });
    }

    private void loadFundTypes() {
        // On failure only an error is shown, so fundTypes stays as it was and the pager may keep
        // zero tabs.
        StockModuleManager.getInstance().getBasicApi().getScreenerFundTypes(3, new ResponseListener<List<FundType>>() {
            @Override
            public void onResponse(List<FundType> response) {
                setFundTypes(response);
            }

            @Override
            public void onErrorResponse(final SNBFClientException error) {
                ErrorNotifier.showError(error);
            }

        });
    }


    private void setFundTypes(final List<FundType> types) {
        // A null or empty response leaves the current tabs and starting position untouched.
        if (types == null || types.isEmpty()) return;
        fundTypes.clear();
        fundTypes.addAll(types);
        if (usetfType != null) {
            // The loop has no break, so when several types match, the last one wins. For example,
            // types [10, 20, 20] with parent type 20 give currentPosition 2.
            for (int i = 0; i < types.size(); i++) {
                if (usetfType.getParentType() == types.get(i).getType()) {
                    currentPosition = i;
                }
            }
        }

        adapter.notifyDataSetChanged();
        // Posted to the pager's queue so the tab strip refresh and the page switch run after this
        // callback returns.
        pager.post(new Runnable() {
            @Override
            public void run() {
                magicIndicator.getNavigator().notifyDataSetChanged();
                pager.setCurrentItem(currentPosition);
                // An offscreen limit equal to the tab count keeps every tab's fragment alive, so
                // the cache keeps all of them for onPageSelected.
                pager.setOffscreenPageLimit(types.size());
                // setCurrentItem(0) on a pager already at 0 does not fire onPageSelected, so the
                // first tab's onAction is called here directly.
                if(currentPosition == 0){
                    ((Callback) fragments.get(getTypeAt(currentPosition))).onAction();
                }
            }
        });
    }

    /**
     * Indexes fundTypes directly, so callers must pass a position inside the current list.
     */
    private int getTypeAt(int position) {
        return fundTypes.get(position).getType();
    }

    @Override
    protected boolean shouldSwipeBack() {
        // Swipe-back is allowed only before the pager exists or while the first tab is shown. On
        // later tabs a horizontal swipe changes the page instead.
        return pager == null || pager.getCurrentItem() == 0;
    }


    class FundTypePagerAdapter extends FragmentPagerAdapter {
        public FundTypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment is built only when none is cached for this type. Otherwise the cached one
            // is returned.
            if (fragments.get(getTypeAt(position)) == null) {
                USETFRankFragment fragment;
                // Only the fragment at the starting position gets the extra's own type as well as
                // its fund type. All other tabs get just their fund type.
                if (usetfType != null && currentPosition == position) {
                    fragment = USETFRankFragment.Companion.newInstance(fundTypes.get(position), usetfType.getType());
                } else {
                    fragment = USETFRankFragment.Companion.newInstance(fundTypes.get(position));
                }
                fragments.put(getTypeAt(position), fragment);
            }
            return fragments.get(getTypeAt(position));
        }

        @Override
        public int getCount() {
            return fundTypes.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // super may return a fragment the FragmentManager already holds instead of one from
            // getItem(). Storing the returned instance keeps the map pointing at the live fragment.
            fragments.put(getTypeAt(position), fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Fragments missing from the cache report POSITION_NONE, which makes the pager drop
            // them on notifyDataSetChanged. Cached ones report their index within the SparseArray.
            int index = POSITION_NONE;
            if (object instanceof Fragment) {
                index = fragments.indexOfValue((Fragment) object);
            }
            return index == -1 ? POSITION_NONE : index;
        }

        @Override
        public long getItemId(int position) {
            // Using the type code as the item id makes FragmentPagerAdapter tag each fragment by
            // its type, so the same type maps to the same fragment even if the list order changes.
            if (position < fundTypes.size())
                return fundTypes.get(position).getType();
            else
                return super.getItemId(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            // Removing the destroyed fragment from the cache makes getItem build a new one the
            // next time that type is shown.
            int index = fragments.indexOfValue((Fragment) object);
            if (index >= 0) fragments.removeAt(index);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title when the position is past the end of the list.
            return fundTypes.size() > position ? fundTypes.get(position).getTypeName() : "";
        }
    }

    private void trackTabSelected(int i) {
        // Reports the selected tab by its display name, not by its index.
        TrackEvent event = new TrackEvent(2800, 132);
        event.addProperty("tab", fundTypes.get(i).getTypeName());
        EventFacade.report(event);
    }


}
