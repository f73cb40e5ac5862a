/*
 * Builds a tabbed info section for a PE product: a CommonStickHeader of tab titles sits above a
 * FitContentViewPager whose pages are prebuilt child views, four of them or two when the app
 * config hides comments. A tab click moves the pager, and each page change updates the header and
 * notifies the TabListener. setFundInfo supplies the code, window controller and listener that the
 * navigation callbacks use, and bindData pushes one PeDetailRsp into every child view. The
 * children report back through the listener interfaces implemented here, which open routes or ask
 * the TabListener to refresh.
 */
package com.sollenex.fund.quoation.detail.pe;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;
import com.sollenex.fund.commonlib.ui.widget.FitContentViewPager;

public class PEDetailInfosView extends LinearLayout implements CommonStickHeader.TabClickListener,
        PECommentView.CommentListener, PEFieldsView.FieldsListener, PEManagerCommentView.CommentListener, PEProductInfoView.OnViewHistoryListener {
    FrameLayout tabContainer;
    FitContentViewPager viewPager;
    CommonStickHeader stickHeader;
    /**
     * Static, so when init shortens it to two titles the change is shared by every instance
     * created afterwards; the adapter count and the header titles both read it.
     */
    static String[] TAB_TITLES = {"产品要素", "主理人说", "所有点评", "产品附件"};
    /**
     * Sized for the full tab set; when comments are hidden only slots 0 and 1 are filled, and the
     * two-entry TAB_TITLES keeps the adapter from asking for the empty ones.
     */
    View[] pages = new View[4];

    PEProductInfoView productInfoView;
    PEManagerCommentView managerCommentView;
    PECommentView commentView;
    PEFieldsView fieldsView;
    TabListener tabListener;
    String fundCode;
    private WindowController windowController;
    /**
     * Reuses the prebuilt views in pages instead of creating new ones, so each page keeps its
     * bound data while the pager adds and removes it.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiatePage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the cached view by position; the view stays in pages, so instantiateItem can
            // attach it again later.
            collection.removeView(pages[position]);
        }

        public View instantiatePage(ViewGroup container, int position) {
            final View view = pages[position];
            // Skips addView when the view is already attached to this container, since adding a
            // view that has a parent would throw.
            if (view.getParent() != container) {
                container.addView(view);
            }
            return pages[position];
        }
    };

    public PEDetailInfosView(Context context) {
        super(context);
        init();
    }

    public PEDetailInfosView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PEDetailInfosView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Only the product info and attachment tabs are shown when comments are hidden
        if (AppConfig.getInstance().isCommentHidden()) {
            // Must run before initStickHeader, because the header's titles are read from
            // TAB_TITLES.
            TAB_TITLES = new String[]{"产品要素", "产品附件"};
        }
        ViewInflater.inflate(R.layout.layout_pe_detail_infos, this);
        setOrientation(VERTICAL);
        tabContainer = findViewById(R.id.fl_tab_container);
        viewPager = findViewById(R.id.vp_pe_infos);

        initStickHeader();
        initProductInfoView();
        initManagerCommentView();
        initCommentView();
        initFieldsView();

        // The page order must match TAB_TITLES: with comments hidden, index 1 is the fields view
        // rather than the manager comment view.
        if (AppConfig.getInstance().isCommentHidden()) {
            pages[0] = productInfoView;
            pages[1] = fieldsView;
        } else {
            pages[0] = productInfoView;
            pages[1] = managerCommentView;
            pages[2] = commentView;
            pages[3] = fieldsView;
        }

        setupViewPager();
    }

    private void setupViewPager() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the header in step when the user swipes, not only when a tab is tapped.
                if (stickHeader != null) {
                    stickHeader.setSelect(position);
                }
                if (tabListener !=null){
                    tabListener.onTabSelected(position);
                }
            }
        });
    }

    private void initStickHeader() {
        stickHeader = new CommonStickHeader.Builder(getContext())
                .setTitles(TAB_TITLES)
                .setTabClickListener(this)
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .build();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stickHeader.setLayoutParams(layoutParams);
        tabContainer.addView(stickHeader);
    }

    private void initProductInfoView() {
        productInfoView = new PEProductInfoView(getContext());
        ((PEProductInfoView) productInfoView).setCallback(this);
    }

    private void initManagerCommentView() {
        managerCommentView = new PEManagerCommentView(getContext());
        ((PEManagerCommentView) managerCommentView).setListener(this);
    }

    private void initCommentView() {
        commentView = new PECommentView(getContext());
        ((PECommentView) commentView).setListener(this);
    }

    private void initFieldsView() {
        fieldsView = new PEFieldsView(getContext());
        ((PEFieldsView) fieldsView).setListener(this);
    }

    /**
     * detail must be non-null, since fdCode is read from it directly; this replaces any code set
     * earlier by setFundInfo.
     */
    public void bindData(PeDetailRsp detail) {
        fundCode = detail.fdCode;
        ((PEProductInfoView) productInfoView).setData(detail);
        ((PEManagerCommentView) managerCommentView).setDetail(detail);
        ((PECommentView) commentView).setDetail(detail);
        ((PEFieldsView) fieldsView).bindDetail(detail, true);
        // The child views change size when data is bound, so the layout is requested again so the
        // content-fitting pager can be measured anew.
        requestLayout();
    }

    @Override
    public void onTabClick(int index) {
        // If the index differs from the current page, the pager fires onPageSelected, which
        // updates the header and the TabListener.
        viewPager.setCurrentItem(index);
    }

    /**
     * Call this before the child callbacks fire: onViewHistory and onItemClick need
     * windowController, and tab events are lost while tabListener is null.
     */
    public void setFundInfo(String fdCode,WindowController windowController,TabListener tabListener) {
        this.fundCode = fdCode;
        this.windowController = windowController;
        this.tabListener =tabListener;
        this.setVisibility(VISIBLE);
    }

    @Override
    public void onViewHistory() {
        // Tracks the event with the fund code as its symbol, then opens the "pf" window for the
        // same code.
        EventUtils.trackEventWithProperties(10760,3,new Pair<>("symbol", fundCode));
        FundRouter.openTypeCodeWindow(windowController,"pf",fundCode);
    }

    /**
     * Selects a page from outside the view and tells the listener directly, in addition to
     * anything the pager's own change callback reports.
     */
    public void setTabbarSelect(int index ){
        viewPager.setCurrentItem(index);
        if (tabListener !=null){
            tabListener.onTabSelected(index);
        }
    }

    @Override
    public void onItemClick(String url) {
        // With no window controller set yet, the URL click is ignored.
        if (windowController !=null){
            RouteManager.getInstance().openUrlSimple(windowController,url);
        }
    }

    @Override
    public void onTabChanged() {
        // A tab change reported by a child view is passed to the parent as a refresh request.
        if (tabListener !=null){
            tabListener.onRefreshRequested();
        }
    }

    public void setStatus(String status){
        ((PEProductInfoView)productInfoView).setStatus(status);
    }

    public interface TabListener{
        void onTabSelected(int index);
        void onRefreshRequested();
    }
}
