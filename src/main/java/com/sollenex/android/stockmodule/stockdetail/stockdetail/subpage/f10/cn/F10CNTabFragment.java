/*
 * Hosts four sub-pages for one stock behind four title tabs. The first time a tab is chosen, its
 * child fragment is added into a single shared container; after that it is only hidden and shown
 * again, so it keeps its view. loadData wires the title rows and opens tab 1. Every switch goes
 * through showTab, which restyles the titles, records the chosen number and title, reports a
 * tracking event, tells the chosen child it is shown, and scrolls every created child back to its
 * top. onVisible repeats the shown notice for the current tab, and any number other than 2, 3 or 4
 * means tab 1.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage;
import com.sollenex.temp.stock.StockQuote;

public class F10CNTabFragment extends StockDetailBasePage {


    /**
     * Child for tab 1. Like the other three child fields, it stays null until its tab is first
     * chosen and is reused after that, never recreated.
     */
    private F10CNOverviewFragment coreTabFragment;

    private F10CNCompanyInfoFragment financeTabFragment;
    private F10CNShareHolderFragment shareHolderTabFragment;

    private F10CNConceptSubjectFragment holdingTabFragment;
    private TextView title1View;
    private TextView title2View;
    private TextView title3View;
    private TextView title4View;
    /**
     * Text of the selected title view, set in updateTitleStyles. It is sent as the "name" property
     * of the tracking event.
     */
    private String currentTitle;
    /**
     * Starts at 1 to match the tab loadData opens first. onVisible uses it to choose which child
     * to notify.
     */
    private int currentTabNumber = 1;



    /**
     * Stores the quote under "quote" and the title's value under "title". This class never reads
     * either key back itself.
     */
    public static F10CNTabFragment newInstance(StockQuote stockQuote, TabTitle title) {
        Bundle args = new Bundle();
        F10CNTabFragment fragment = new F10CNTabFragment();
        args.putParcelable("quote", stockQuote);
        args.putString("title", title.value);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scrolls every child that has been created, not just the visible one, so each tab starts at
     * its top when it is selected again. The null checks skip tabs never opened. A just-added
     * child may not have its views yet, because commits run asynchronously; it has to tolerate
     * that call.
     */
    @Override
    public void loadContent() {
        if (coreTabFragment != null) {
            coreTabFragment.scrollToTop();
        }
        if (financeTabFragment != null) {
            financeTabFragment.scrollToTop();
        }
        if (shareHolderTabFragment != null) {
            shareHolderTabFragment.scrollToTop();
        }
        if (holdingTabFragment != null) {
            holdingTabFragment.scrollToTop();
        }
    }

    /**
     * Only the current tab's child gets onShow; hidden children are not notified. Before loadData
     * has created tab 1, nothing happens because coreTabFragment is null.
     */
    @Override
    public void onVisible() {
        dispatchTabVisible(currentTabNumber);
    }

    /**
     * The tabs' fragments load their own content when they are shown.
     */
    @Override
    public void initView() {
    }
    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_cn_f10_tab;
    }

    /**
     * The title views are looked up here, so the title fields stay null until this runs, and
     * updateTitleStyles depends on them. Containers 1 to 4 are bound to tab numbers 1 to 4, and
     * tab 1 is shown first.
     */
    @Override
    public void loadData() {
        View titleContainer1 = findView(R.id.title1_container);
        View titleContainer2 = findView(R.id.title2_container);
        View titleContainer3 = findView(R.id.title3_container);
        View titleContainer4 = findView(R.id.title4_container);
        title1View = (TextView) findView(R.id.title1);
        title2View = (TextView) findView(R.id.title2);
        title3View = (TextView) findView(R.id.title3);
        title4View = (TextView) findView(R.id.title4);
        bindTitleClick(titleContainer1, 1);
        bindTitleClick(titleContainer2, 2);
        bindTitleClick(titleContainer3, 3);
        bindTitleClick(titleContainer4, 4);
        showTab(1);
    }

    private void onTitleClicked(int titleNumber, View v) {
        showTab(titleNumber);
    }
    /**
     * Each listener captures its own titleNumber, so a tap on container 3 calls showTab(3). The
     * clicked view is passed along but not used.
     */
    private void bindTitleClick(View view, int titleNumber) {
        view.setOnClickListener(v-> {
            onTitleClicked(titleNumber, v);
        });
    }

    /**
     * updateTitleStyles runs first so currentTitle already holds the new tab's text when the
     * tracking event reads it. With no context, styling is skipped and the event carries the
     * previous title. Each add, hide and show is its own transaction committed with
     * commitAllowingStateLoss, which does not throw after state is saved. Any exception is caught
     * and printed, and every later step is skipped.
     */
    private void showTab(int titleNumber) {
        try {
            updateTitleStyles(titleNumber);
            // This is set even for numbers outside 2 to 4. Both this switch and dispatchTabVisible
            // treat those numbers as tab 1.
            currentTabNumber = titleNumber;
            switch (titleNumber) {
                case 2:
                    // The first selection creates the child and adds it to the shared container.
                    // Because that add is committed asynchronously, the child's view may not exist
                    // yet when dispatchTabVisible and loadContent reach it below.
                    if (financeTabFragment == null) {
                        financeTabFragment = F10CNCompanyInfoFragment.newInstance(stockQuote, true);
                        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, financeTabFragment).commitAllowingStateLoss();
                    }

                    // Hides every other child that exists, so only the selected one is visible in
                    // the shared container. Every case repeats this pattern.
                    if (coreTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(coreTabFragment).commitAllowingStateLoss();
                    }

                    if (shareHolderTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(shareHolderTabFragment).commitAllowingStateLoss();
                    }
                    if (holdingTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(holdingTabFragment).commitAllowingStateLoss();
                    }
                    // On a child added just now this changes nothing, since it is already visible.
                    // On a child hidden earlier, it makes it visible again.
                    getChildFragmentManager().beginTransaction().show(financeTabFragment).commitAllowingStateLoss();
                    break;
                case 3:
                    // Passes true as isFirstPage. The share holder fragment stores this flag from
                    // its arguments.
                    if (shareHolderTabFragment == null) {
                        shareHolderTabFragment = F10CNShareHolderFragment
                                .newInstance(stockQuote, true);
                        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, shareHolderTabFragment).commitAllowingStateLoss();
                    }

                    if (coreTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(coreTabFragment).commitAllowingStateLoss();
                    }
                    if (financeTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(financeTabFragment).commitAllowingStateLoss();
                    }
                    if (holdingTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(holdingTabFragment).commitAllowingStateLoss();
                    }
                    getChildFragmentManager().beginTransaction().show(shareHolderTabFragment).commitAllowingStateLoss();
                    break;
                case 4:
                    if (holdingTabFragment == null) {
                        holdingTabFragment = F10CNConceptSubjectFragment.newInstance(stockQuote, true);
                        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, holdingTabFragment).commitAllowingStateLoss();
                    }

                    if (coreTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(coreTabFragment).commitAllowingStateLoss();
                    }
                    if (financeTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(financeTabFragment).commitAllowingStateLoss();
                    }
                    if (shareHolderTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(shareHolderTabFragment).commitAllowingStateLoss();
                    }
                    getChildFragmentManager().beginTransaction().show(holdingTabFragment).commitAllowingStateLoss();
                    break;
                // Covers tab 1 and any unexpected number. The overview child's factory takes only
                // the quote.
                default:
                    if (coreTabFragment == null) {
                        coreTabFragment = F10CNOverviewFragment.newInstance(stockQuote);
                        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, coreTabFragment).commitAllowingStateLoss();
                    }

                    if (financeTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(financeTabFragment).commitAllowingStateLoss();
                    }
                    if (shareHolderTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(shareHolderTabFragment).commitAllowingStateLoss();
                    }
                    if (holdingTabFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(holdingTabFragment).commitAllowingStateLoss();
                    }
                    getChildFragmentManager().beginTransaction().show(coreTabFragment).commitAllowingStateLoss();
                    break;
            }
            //埋点事件
            TrackEvent trackEvent = new TrackEvent(1600, 227);
            // stockQuote comes from the base page. If it is null, this line throws, the exception
            // is caught below, and neither dispatchTabVisible nor loadContent runs for this
            // switch.
            trackEvent.addProperty("symbol", stockQuote.symbol);
            trackEvent.addProperty("type", String.valueOf(stockQuote.type));
            trackEvent.addProperty("name", currentTitle);
            EventFacade.report(trackEvent);
            // Notifies the newly selected child, then resets the scroll of every created child,
            // including the one just shown.
            dispatchTabVisible(titleNumber);
            loadContent();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The selected title gets the level-1 theme color and bold type; the other three get the
     * level-3 color and normal type. Each case also copies the selected title's text into
     * currentTitle. Without a context, for example when the fragment is detached, it returns
     * before touching anything.
     */
    private void updateTitleStyles(int titleNumber) {
        if (getContext() == null) {
            return;
        }
        switch (titleNumber) {
            case 2:
                title1View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                getContext().getTheme()));
                title2View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level1_color,
                                getContext().getTheme()));
                title3View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                getContext().getTheme()));
                title4View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                        getContext().getTheme()));
                title1View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                title2View.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                title3View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                title4View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                currentTitle = title2View.getText().toString();
                break;
            case 3:
                title1View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                getContext().getTheme()));
                title2View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                getContext().getTheme()));
                title3View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level1_color,
                                getContext().getTheme()));
                title4View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                        getContext().getTheme()));
                title1View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                title2View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                title3View.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                title4View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                currentTitle = title3View.getText().toString();
                break;
            case 4:
                title1View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                getContext().getTheme()));
                title2View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                getContext().getTheme()));
                title3View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                getContext().getTheme()));
                title4View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level1_color,
                                getContext().getTheme()));
                title1View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                title2View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                title3View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                title4View.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                currentTitle = title4View.getText().toString();
                break;
            // Reached for tab 1 and for any number other than 2, 3 or 4, matching showTab's
            // default branch.
            default:
                title1View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level1_color,
                                getContext().getTheme()));
                title2View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                getContext().getTheme()));
                title3View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                getContext().getTheme()));
                title4View.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level3_color,
                                getContext().getTheme()));
                title1View.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                title2View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                title3View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                title4View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                currentTitle = title1View.getText().toString();
                break;
        }
    }

    /**
     * Uses the same numbering as showTab: 2, 3 and 4 map to their children, and anything else maps
     * to the overview child. A child that has not been created yet is skipped, not created here.
     */
    private void dispatchTabVisible(int titleNumber) {
        switch (titleNumber) {
            case 2:
                if (financeTabFragment != null) {
                    financeTabFragment.onShow();
                }
                break;
            case 3:
                if (shareHolderTabFragment != null) {
                    shareHolderTabFragment.onShow();
                }
                break;
            case 4:
                if (holdingTabFragment != null) {
                    holdingTabFragment.onShow();
                }
                break;
            default:
                if (coreTabFragment != null) {
                    coreTabFragment.onShow();
                }
                break;
        }
    }
}
