/*
 * Shows capital-flow data through two selectors: a North/South toggle made of two TextViews, and a
 * three-entry period navigator (Minute, Day, Week) that switches child fragments inside
 * fl_container by hiding and showing them. The starting type comes from the market argument, where
 * "1" means North and anything else means South. Every type or period change ends in
 * refreshCurrentFragment, which pushes the current type into the child for the current period.
 * onViewCreated removes stale children, builds new ones and the navigator, and then posts the
 * first period switch and toggle styling to a later pass. Clicks on either selector also report
 * tracking events.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sollenex.android.commonui.magicindicator.TitleViewBuilder;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache;
import com.sollenex.android.stockmodule.quotecenter.widget.ExactlyWrapPagerIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class SouthNorthContainerFragment extends ThemedFragment {

    /**
     * value is passed to the minute chart fragment, "1" for North and "2" for South.
     */
    enum Type {
        North("1"),
        South("2");
        String value;

        Type(String value) {
            this.value = value;
        }
    }

    /**
     * value is not read in this class; Day and Week are handed to
     * SouthNorthWeekBusFragment.newInstance.
     */
    enum Period implements Serializable {
        Minute("1m"),
        Day("day"),
        Week("week");
        String value;

        Period(String value) {
            this.value = value;
        }
    }

    /**
     * These defaults agree: market "1" maps to North, and the first period tab is Minute.
     */
    private String market = "1";
    private Type type = Type.North;
    private Period period = Period.Minute;
    TextView northTab, southTab;
    private SouthNorthChartFragment minuteFragment;
    private SouthNorthWeekBusFragment dayFragment;
    private SouthNorthWeekBusFragment weekFragment;
    /**
     * Index-aligned with periods and with the order of fragments built in createFragments: minute,
     * day, week.
     */
    private final String[] tabTitles = new String[] {"今日", "历史每日", "历史每周"};
    private final Period[] periods = new Period[] {Period.Minute, Period.Day, Period.Week};

    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Drives the indicator's selection and animation without a ViewPager; positions come only from
     * title clicks.
     */
    private FragmentContainerHelper navigatorHelper = new FragmentContainerHelper();

    public static SouthNorthContainerFragment newInstance(String market) {
        SouthNorthContainerFragment fragment = new SouthNorthContainerFragment();
        Bundle args = new Bundle();
        args.putString("market", market);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Example: market "2" gives South; a missing key falls back to "1", which gives North.
        if (getArguments() != null) {
            market = getArguments().getString("market", "1");
            type = TextUtils.equals(market, "1") ? Type.North : Type.South;
        }

        View view = themedInflater.inflate(R.layout.fragment_south_north_container, container, false);
        bindViews(view);
        return view;
    }



    private void bindViews(View view) {
        northTab = (TextView) view.findViewById(R.id.tv_north);
        southTab = (TextView) view.findViewById(R.id.tv_south);

        // In night mode both tabs start with the night drawable; setType later keeps it on the
        // selected tab only.
        if (ThemeManager.getInstance().isNightModeLegacy(getContext())) {
            northTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.north_capital_flow_title_indicator_night);
            southTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.north_capital_flow_title_indicator_night);
        }

        northTab.setOnClickListener(new DebouncedClickListener(){
            @Override
            protected void onSingleClick(View v) {
                // 切换为北向
                setType(Type.North);
                trackTypeClick("北向资金");
            }
        });
        southTab.setOnClickListener(new DebouncedClickListener(){
            @Override
            protected void onSingleClick(View v) {
                // 切换为南向
                setType(Type.South);
                trackTypeClick("南向资金");
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragments.clear();
        // Removes children left in the container from an earlier view, such as restored ones, so
        // the new instances created next do not stack on top of them.
        FragmentTransaction cleanup = getChildFragmentManager().beginTransaction();
        for (Fragment old : getChildFragmentManager().getFragments()) {
            if (old.getId() == R.id.fl_container) {
                cleanup.remove(old);
            }
        }
        cleanup.commitAllowingStateLoss();
        createFragments();
        initIndicator(view);
        // Highlights the first title without animation, to match the switchPeriod(0) posted below.
        navigatorHelper.handlePageSelected(0, false);
        if (northTab != null) {
            northTab.post(() -> selectInitialTab());
        }
    }

    private void selectInitialTab() {
        // Shows the minute child first, then styles the toggle; each call ends in a refresh of the
        // current child.
        switchPeriod(0);
        setType(type);
    }

    private void createFragments() {
        // The minute child receives the type value at creation; for example, market "2" passes
        // "2".
        minuteFragment = SouthNorthChartFragment.newInstance(type.value);
        fragments.add(minuteFragment);
        dayFragment = SouthNorthWeekBusFragment.newInstance(Period.Day);
        fragments.add(dayFragment);
        weekFragment = SouthNorthWeekBusFragment.newInstance(Period.Week);
        fragments.add(weekFragment);
    }

    private void initIndicator(View view) {
        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = TitleViewBuilder
                        .create(context)
                        .setIndex(position)
                        .setText(tabTitles[position])
                        .setTextSize(14)
                        .setNormalColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context))
                        .setSelectedColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                        .build();
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves the highlight, swaps the visible child, then reports the click, in
                        // that order.
                        navigatorHelper.handlePageSelected(position, false);
                        switchPeriod(position);
                        trackTabClick(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A pill indicator of 64dp by 24dp with at least 8dp of horizontal padding, filled
                // with the theme's selected color.
                ExactlyWrapPagerIndicator indicator = new ExactlyWrapPagerIndicator(context);
                indicator.setFillColor(DisplayUtils.getThemeColor(R.attr.attr_quote_center_tab_indicator_selected_color, context));
                indicator.setRoundRadius(100);
                indicator.setIndicatorWidth((int) DisplayUtils.dipToPxFloat(64));
                indicator.setIndicatorHeight((int) DisplayUtils.dipToPxFloat(24));
                indicator.setMinHorizontalPadding((int) DisplayUtils.dipToPxFloat(8));
                return indicator;
            }
        });
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);
        // Attaching lets handlePageSelected move this indicator.
        navigatorHelper.attachMagicIndicator(magicIndicator);
    }

    private void switchPeriod(int pos) {
        period = periods[pos];
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Hides every other child that is already added; children never shown are skipped.
        for (int i = 0, len = fragments.size(); i < len; i++) {
            if (i != pos) {
                Fragment fragment = fragments.get(i);
                if (fragment.isAdded()) {
                    transaction.hide(fragment);
                }
            }
        }
        Fragment fragment = fragments.get(pos);
        // The first visit adds the child and later visits only show it. Example: tapping index 2
        // first hides the added minute child, skips the unadded day child and adds the week child.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_container, fragment);
        }
        // Allowed even after state has been saved, in which case the change is not kept on
        // restore.
        transaction.commitAllowingStateLoss();
        refreshCurrentFragment();
    }

    private void trackTabClick(int pos) {
        if (pos >= tabTitles.length) return;

        // This local type is the market label and hides the field; the event code still uses the
        // field, 180 for North and 181 for South.
        String type = TopListCache.getMarketLabel("GGT", market);

        int eventCode = Type.North == this.type ? 180 : 181;
        TrackEvent trackEvent = new TrackEvent(2800, eventCode);
        trackEvent.addProperty("type", type);
        trackEvent.addProperty("tab", tabTitles[pos]);
        EventFacade.report(trackEvent);
    }

    private void trackTypeClick(String type) {
        String typeStr = TopListCache.getMarketLabel("GGT", market);

        // Reports event 194 for either direction, with the market label and the clicked direction
        // as its properties.
        if (!TextUtils.isEmpty(type)) {
            int eventCode = 194;
            TrackEvent trackEvent = new TrackEvent(2800, eventCode);
            trackEvent.addProperty("type", typeStr);
            trackEvent.addProperty("tab", type);
            EventFacade.report(trackEvent);
        }
    }

    public void refreshMinuteChart() {
        // Acts only while the Minute period is showing; otherwise nothing is refreshed.
        if (period.equals(Period.Minute)) {
            minuteFragment.updateDateLabel(type.value);
        }
    }

    private void setType(Type type) {
        this.type = type;
        // Styling needs a context, so it runs only while attached, but the field and the child
        // refresh are updated either way.
        if (getActivity() != null) {
            boolean isNorth = Type.North.equals(this.type);
            int highLightColor = DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, getContext());
            int commonColor = DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, getContext());

            northTab.setTextColor(isNorth ? highLightColor : commonColor);
            northTab.setTypeface(Typeface.defaultFromStyle(isNorth ? Typeface.BOLD : Typeface.NORMAL));

            southTab.setTextColor(isNorth ? commonColor : highLightColor);
            southTab.setTypeface(Typeface.defaultFromStyle(isNorth ? Typeface.NORMAL : Typeface.BOLD));

            setTabDrawable(northTab, isNorth);
            setTabDrawable(southTab, !isNorth);
        }

        refreshCurrentFragment();
    }

    private void refreshCurrentFragment() {
        // Only the child for the current period is updated; the others pick up the type when they
        // are next shown.
        if (period.equals(Period.Minute)) {
            minuteFragment.updateDateLabel(type.value);
        } else if (period.equals(Period.Day)) {
            dayFragment.setMarketType(type);
        } else if (period.equals(Period.Week)) {
            weekFragment.setMarketType(type);
        }
    }

    private void setTabDrawable(TextView textView, boolean isVisible) {
        // The selected tab gets the night or day underline drawable to match the theme; the other
        // tab has its drawables cleared.
        int drawable = ThemeManager.getInstance().isNightModeLegacy(getContext()) ? R.drawable.north_capital_flow_title_indicator_night : R.drawable.north_capital_flow_title_indicator;
        if (isVisible) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawable);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
