/*
 * Shows funds in landscape as rows whose nine yield columns scroll sideways together under a
 * matching strip of column titles. Data arrives through setDetailData or setItems and is kept
 * twice: once in its received order and once in the displayed order. YieldAdapter builds each
 * row's cells from the displayed list. Horizontal drags, flings and list scrolls all end in
 * scrollYields, which clamps a single offset and applies it to the title strip and to every
 * visible row, so the columns stay aligned. Tapping a title cycles that column through default,
 * descending and ascending order, and tapping a row reports its fund code to the YieldCallback.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.index.model.ExtraGainRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.protocols.DetailCallback;
import com.sollenex.android.index.protocols.DetailData;
import com.sollenex.android.index.protocols.DetailPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 指数基金 横屏模式 List卡片.
 */
public class SmartIndexDetailView extends DetailPage implements View.OnClickListener {


    Context context;
    RecyclerView recyclerView;
    YieldAdapter adapter;

    /**
     * Title strip for the yield columns; its scrollX is the shared horizontal offset that every
     * row copies.
     */
    LinearLayout yieldNameContainer;

    /**
     * titleViews and sortKeys are parallel lists: index i in both describes the same column, in
     * the order initYieldTitles adds them.
     */
    List<View> titleViews = new ArrayList<>();
    List<String> sortKeys = new ArrayList<>();

    /**
     * Stays null until setCallback runs; until then a row tap does nothing.
     */
    private YieldCallback callback;

    //region 净值View
    View dayChangeView;
    View oneMonthView;
    View threeMonthView;
    View halfYearView;
    View ytdView;
    View oneYearView;
    View threeYearView;
    View fiveYearView;
    View sinceInceptionView;
    //endregion

    boolean needColor = false;

    //滚动停留在 某个fund
    int savedScrollX;
    /**
     * Drives flings: flingScroll starts it, and computeScroll reads its position on each frame.
     */
    Scroller scroller;

    int touchSlop;
    int minFlingVelocity;
    int maxFlingVelocity;
    /**
     * Set to -1 when scrollYields clamps at the left edge and to 1 when it clamps at the right
     * edge. onInterceptTouchEvent uses it to hand a drag that pushes past that edge back to the
     * parent, and resets it to 0 once the drag turns back.
     */
    int scrollDirection;
    /**
     * Number of column widths that fit in the screen width minus 180 dp; scrollYields subtracts it
     * from maxVisibleItems to get the furthest allowed offset.
     */
    double visibleItemCount;
    int velocityUnits = 1000;

    // 数据
    //排过序的基金
    List<Object> displayItems = new ArrayList<>();
    //未排序之前的基金数据
    List<Object> originalItems = new ArrayList<>();

    // 标题
    TextView nameTitleView;
    //撤销排序 按钮
    ImageView cancelSortView;

    /**
     * Checked only by sortClickListener; the cancel-sort button still works when this is false.
     */
    boolean canSort = true;

    /**
     * Builds the whole view tree here, so setItems or setDetailData can be called as soon as
     * construction finishes.
     */
    public SmartIndexDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @Override
    public void setCallback(DetailCallback cb) {
        // The callback must be a YieldCallback; any other DetailCallback fails this cast with a
        // ClassCastException.
        this.callback = (YieldCallback) cb;
    }

    public void setCanSort(boolean can) {
        this.canSort = can;
    }

    public void setNeedColor(boolean need) {
        this.needColor = need;
    }

    /**
     * Field initializers such as itemWidth have already run by the time the constructor calls
     * this. The views must be found before the three init calls at the end, because each of them
     * uses those views.
     */
    void initViews() {
        // 容器
        View view = LayoutInflater.from(context).inflate(R.layout.evaluate_detail_view, this, false);
        // Inflating against this with attachToRoot false gives the layout params from the XML,
        // which addView then applies.
        addView(view);

        recyclerView = findViewById(R.id.rv_evaluation);


        yieldNameContainer = findViewById(R.id.ll_yield_name_container);
        cancelSortView = findViewById(R.id.iv_cancel_sort);
        cancelSortView.setOnClickListener(this);

        nameTitleView = findViewById(R.id.tv_name_title);

        // Example: a 780 px screen, with dp2px(180f) giving 180 and itemWidth 100, yields (780 −
        // 180) / 100 = 6 visible columns.
        visibleItemCount = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(180f)) / itemWidth;
        Log.d("DJ_Feature", "SHOW_ITEM_COUNT: " + visibleItemCount);

        initRecyclerView();
        initYieldTitles();
        initScroller();
    }

    /**
     * The touch slop and the fling velocity limits come from ViewConfiguration already scaled to
     * the device's display.
     */
    private void initScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // 获取最小滑动距离
        touchSlop = configuration.getScaledTouchSlop();
        Log.d("DJ_Feature", "mTouchSlop: " + touchSlop);
        //  获取最小速率(像/每秒)
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // 最大速率
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void initRecyclerView() {
        adapter = new YieldAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The listener only keeps rows horizontally aligned while the list scrolls vertically; it
        // does not change the data.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("DJ_Feature", "滑动recyclerView: ");
                // Rows that scroll into view were bound at savedScrollX, which may differ from the
                // title strip's current offset, so the strip's offset is applied again to every
                // visible row.
                scrollYields(yieldNameContainer.getScrollX());
            }
        });

    }

    /**
     * 1. 滚动
     * <p>
     * 2.滚动的方法我们已经经过scroller完成，但是这里只是产生了滚动的数据。
     * 我们还需要将实际View滚动的位置更新为我们计算的数据。
     */
    @Override
    public void computeScroll() {
        //判断 Scroller是否执行完毕：
        if (scroller.computeScrollOffset()) {
            //如果没完成 才进行下一步的滚动
            scrollYields(scroller.getCurrX());
            // 重绘View，使View不停的滚动
            postInvalidate();
        }
    }

    /**
     * 事件分发
     *
     * @return true: 拦截  -   false: 不拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stays false on the paths that return early, so the event goes down to the children.
        boolean intercepted = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Saves the down point and the strip's current offset; onTouchEvent measures later
                // moves from these.
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                //判断Scroller是否执行完毕：
                if (!scroller.isFinished()) {
                    // 让滚动动画结束
                    scroller.abortAnimation();
                }
                //记录当前的滚动距离
                startScrollX = yieldNameContainer.getScrollX();
                //parent 无法拦截 事件，交给child处理
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = (int) ev.getX() - downX;
                deltaY = (int) ev.getY() - downY;
                // Only matters after a scroll was clamped at an edge: a move that pushes further
                // past that edge goes to the parent, and a move the other way keeps the gesture
                // here.
                if (scrollDirection > 0) { //向右拖动过头了
                    //deltaX < 0,说明手势是向左的，这时候重新将拦截事件的权利还给parent
                    if (deltaX < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        // Returning early skips super.onInterceptTouchEvent and the horizontal
                        // check below for this move.
                        return intercepted;
                    } else {
                        scrollDirection = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (scrollDirection < 0) {
                    //deltaX>0,说明手势是向右的，这时候重新将拦截事件的权利还给parent
                    if (deltaX > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return intercepted;
                    } else {
                        scrollDirection = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Takes over only a clearly horizontal drag that starts more than minSwipeHeight
                // above this view's bottom. Example with touchSlop 16: dx 40 and dy 10 intercepts,
                // while dx 40 and dy 15 does not, because 40 is not greater than 45.
                if (Math.abs(deltaX) > Math.abs(deltaY) * 3 && Math.abs(deltaX) > touchSlop && (getHeight() - downY) > minSwipeHeight) {
                    return true;
                }
                break;
        }
        //交给父类处理
        intercepted = super.onInterceptTouchEvent(ev);
        return intercepted;
    }

    /**
     * @return true:消耗掉本次事件  - - false:不消耗掉本次事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 速度追踪;
        trackVelocity(event);

        boolean consumed = false;
        switch (event.getAction()) {
            // A down below the RecyclerView's bottom returns false, so no more events of that
            // gesture reach this view; every other event returns true.
            case MotionEvent.ACTION_DOWN:
                //在给定的bottom以下点击无效
                if (event.getY() > recyclerView.getBottom()) return consumed;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the drag origin once the finger lifts.
                downX = 0;
                // 计算当前速度，单位: 1000ms, 速度上限是 maxFlingVelocity;
                VelocityTracker velocityTracker = this.velocityTracker;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                //获取x轴速率;
                int xVelocity = (int) velocityTracker.getXVelocity();
                // A positive x velocity means the finger moved right, which should bring earlier
                // columns back, so the speed is negated to make scrollX shrink.
                if (Math.abs(xVelocity) > minFlingVelocity) {
                    // 开始惯性滑动;
                    flingScroll(-xVelocity);
                }

                // Recycles the tracker so the next gesture starts with no old samples.
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from downX plus startScrollX, with touchSlop taken off.
                // Example: downX 300, startScrollX 50, slop 16 and current x 200 give deltaX −166,
                // so scrollYields receives 166. deltaY here is the value last set in
                // onInterceptTouchEvent, because this method does not update it.
                deltaX = (int) event.getX() - (downX + startScrollX) - touchSlop;
                if (Math.abs(deltaX) > Math.abs(deltaY) * 2 && Math.abs(deltaX) > touchSlop && (getHeight() - downY) > minSwipeHeight) {
                    scrollYields(-deltaX);
                }
                break;
        }

        // Returns true for every event after the down check, so the gesture keeps reaching this
        // view.
        return true;
    }

    /**
     * The fling starts at the strip's current offset, with x bounded to 0..maxVisibleItems ×
     * itemWidth and y held at 0. invalidate leads to computeScroll, which passes each step through
     * scrollYields and its tighter limit.
     */
    void flingScroll(int speedX) {
        scroller.fling(yieldNameContainer.getScrollX(), yieldNameContainer.getScrollY(),
                speedX,
                0, 0, maxVisibleItems * itemWidth, 0, 0);
        invalidate();
    }

    /**
     * Obtained on the first event of a gesture and recycled on up or cancel.
     */
    VelocityTracker velocityTracker;

    void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
    }

    void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }



    /**
     * 滚动具体操作
     */
    void scrollYields(int x) {
        // Negative offsets are pinned to 0 and mark the left edge for onInterceptTouchEvent.
        if (x < 0) {
            x = 0;
            scrollDirection = -1;
        }
        //限制在最大可滚动范围内
        if (Math.abs(x) > ((maxVisibleItems - visibleItemCount) * itemWidth + DensityUtil.dp2px(20f))) {
            // Example: maxVisibleItems 9, visibleItemCount 6 and itemWidth 100 give a limit of 300
            // px plus dp2px(20f).
            x = ((int) ((maxVisibleItems - visibleItemCount) * itemWidth + DensityUtil.dp2px(20f)));
            Log.d("DJ_Feature", "move: 超出");
            scrollDirection = 1;
        }

        // The strip moves first, then each attached row gets the same x, so the cells stay under
        // their titles.
        yieldNameContainer.scrollTo(x, 0);
        // Only rows that are currently attached are moved. Rows bound later get their offset from
        // bindHolder or from onScrolled.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            ((LandscapeViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i)))
                    .llYieldContainer.scrollTo(x, 0);
        }
    }




    int downX = 0;
    int downY = 0;
    int deltaY = 0;
    int deltaX = 0;
    int startScrollX = 0;
    /**
     * Step of one column in pixels. Each title and cell is 90 dp wide with a 10 dp right margin,
     * which matches this 100 dp step.
     */
    int itemWidth = ResourceUtil.getDimensionPixelSize(R.dimen.common_100dp);
    /**
     * Touches that start closer than this to the view's bottom never start a horizontal scroll.
     */
    int minSwipeHeight = ResourceUtil.getDimensionPixelSize(R.dimen.common_50dp);

    /**
     * 右侧的基值滑动
     */
    public class YieldAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((LandscapeViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the same layout, so viewType is ignored.
            return inflateHolder(parent, viewType);

        }

        @Override
        public int getItemCount() {
            // displayItems is the list the sort listener reorders or replaces, so the count always
            // follows the displayed order.
            return displayItems == null ? 0 : displayItems.size();
        }

        public LandscapeViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // Inflated against parent without attaching, so the RecyclerView can attach the row
            // itself.
            View view = LayoutInflater.from(context).inflate(R.layout.landscape_rv_item, parent, false);
            //每个item相绑定的holder
            LandscapeViewHolder holder = new LandscapeViewHolder(view);
            return holder;
        }


        /**
         * Holders are recycled, so the old cells are removed before nine new ones are added. The
         * cells follow the title strip's order: td, 1m, 3m, 6m, ty, 1y, 3y, 5y, all.
         */
        public void bindHolder(LandscapeViewHolder holder, int position) {
            // Kept final so the click listener below captures this row's item.
            final Object item = displayItems.get(position);
            if (item instanceof SmartIndexItemRsp.ItemsBean) {
                final SmartIndexItemRsp.ItemsBean.FundDerivedBean fundDerivedBean = ((SmartIndexItemRsp.ItemsBean) item).fund_derived;
                holder.tvCode.setText(((SmartIndexItemRsp.ItemsBean) item).fd_code);
                holder.tvName.setText(((SmartIndexItemRsp.ItemsBean) item).fd_name);

                clearYieldCells(holder.llYieldContainer);
                // Cleared first so a recycled holder whose item has no fund_derived keeps no
                // listener from its previous item.
                holder.itemView.setOnClickListener(null);
                if (fundDerivedBean != null) {
                    holder.llYieldContainer.addView(createYieldItemView(fundDerivedBean.nav_grtd, holder.llYieldContainer, "td", true));
                    holder.llYieldContainer.addView(createYieldItemView(fundDerivedBean.nav_grl1m, holder.llYieldContainer, "1m", true));
                    holder.llYieldContainer.addView(createYieldItemView(fundDerivedBean.nav_grl3m, holder.llYieldContainer, "3m", true));
                    holder.llYieldContainer.addView(createYieldItemView(fundDerivedBean.nav_grl6m, holder.llYieldContainer, "6m", true));
                    holder.llYieldContainer.addView(createYieldItemView(fundDerivedBean.nav_grlty, holder.llYieldContainer, "ty", true));
                    holder.llYieldContainer.addView(createYieldItemView(fundDerivedBean.nav_grl1y, holder.llYieldContainer, "1y", true));
                    holder.llYieldContainer.addView(createYieldItemView(fundDerivedBean.nav_grl3y, holder.llYieldContainer, "3y", true));
                    holder.llYieldContainer.addView(createYieldItemView(fundDerivedBean.nav_grl5y, holder.llYieldContainer, "5y", true));
                    holder.llYieldContainer.addView(createYieldItemView(fundDerivedBean.nav_grbase, holder.llYieldContainer, "all", true));
                    holder.tvEvaluate.setVisibility(GONE);
                    // A fresh row starts at savedScrollX; onScrolled later aligns it with the
                    // strip if the strip has moved since.
                    holder.llYieldContainer.scrollTo(savedScrollX, 0);
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (callback != null) {
                                callback.onItemClick(((SmartIndexItemRsp.ItemsBean) item).fd_code);
                            }
                        }
                    });
                }
            } else if (item instanceof ExtraGainRsp.ItemsBean) {
                // This branch reads the nine values straight from the item, since this type has no
                // nested bean.
                clearYieldCells(holder.llYieldContainer);
                holder.tvCode.setText(((ExtraGainRsp.ItemsBean) item).fd_code);
                holder.tvName.setText(((ExtraGainRsp.ItemsBean) item).fd_name);
                holder.llYieldContainer.addView(createYieldItemView(((ExtraGainRsp.ItemsBean) item).nav_grtd, holder.llYieldContainer, "td", true));
                holder.llYieldContainer.addView(createYieldItemView(((ExtraGainRsp.ItemsBean) item).nav_grl1m, holder.llYieldContainer, "1m", true));
                holder.llYieldContainer.addView(createYieldItemView(((ExtraGainRsp.ItemsBean) item).nav_grl3m, holder.llYieldContainer, "3m", true));
                holder.llYieldContainer.addView(createYieldItemView(((ExtraGainRsp.ItemsBean) item).nav_grl6m, holder.llYieldContainer, "6m", true));
                holder.llYieldContainer.addView(createYieldItemView(((ExtraGainRsp.ItemsBean) item).nav_grlty, holder.llYieldContainer, "ty", true));
                holder.llYieldContainer.addView(createYieldItemView(((ExtraGainRsp.ItemsBean) item).nav_grl1y, holder.llYieldContainer, "1y", true));
                holder.llYieldContainer.addView(createYieldItemView(((ExtraGainRsp.ItemsBean) item).nav_grl3y, holder.llYieldContainer, "3y", true));
                holder.llYieldContainer.addView(createYieldItemView(((ExtraGainRsp.ItemsBean) item).nav_grl5y, holder.llYieldContainer, "5y", true));
                holder.llYieldContainer.addView(createYieldItemView(((ExtraGainRsp.ItemsBean) item).nav_grbase, holder.llYieldContainer, "all", true));

                holder.tvEvaluate.setVisibility(GONE);
                holder.llYieldContainer.scrollTo(savedScrollX, 0);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onItemClick(((ExtraGainRsp.ItemsBean) item).fd_code);
                        }
                    }
                });

            }
        }
    }

    @Override
    public void setDetailData(DetailData data) {
        // A null input is ignored. needColor is taken from any non-null data, even when its type
        // matches neither branch.
        if (data != null) {
            needColor = data.isNeedColor();

            if (data instanceof SmartIndexItemRsp) {
                //更新设为最新的数据
                setItems(((SmartIndexItemRsp) data).items, 0);
            } else if (data instanceof ExtraGainRsp) {
                // Both branches pass offset 0, so new data resets savedScrollX.
                setItems(((ExtraGainRsp) data).items, 0);
            }
        }
    }


    /**
     * 给item中设置数据
     */
    public void setItems(List items, int scrollX) {
        // Stored even when items is empty, so later rows still bind at this offset.
        this.savedScrollX = scrollX;

        // A null or empty list keeps the rows already shown.
        if (items != null && items.size() > 0) {
            displayItems.clear();
            displayItems.addAll(items);

            // The untouched copy that default order and the cancel button restore.
            originalItems.clear();
            originalItems.addAll(items);
            // New data always starts unsorted, with the list scrolled back to its top.
            updateSortState(null, null, 0);

            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 创建标题栏
     */
    private void initYieldTitles() {

        // Each title's tag has the form "key_state", with state 0 for default, 1 for descending
        // and 2 for ascending. The sort listener reads this tag to decide its next step.
        dayChangeView = createTitleView("日涨幅");
        dayChangeView.setTag("td_0");
        dayChangeView.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(dayChangeView);
        titleViews.add(dayChangeView);
        // sortKeys follows the same order as the cells in bindHolder and the keys that
        // getYieldValue accepts.
        sortKeys.add("td");

        oneMonthView = createTitleView("近一月");
        oneMonthView.setTag("1m_0");
        oneMonthView.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(oneMonthView);
        titleViews.add(oneMonthView);
        sortKeys.add("1m");

        threeMonthView = createTitleView("近三月");
        threeMonthView.setTag("3m_0");
        threeMonthView.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(threeMonthView);
        titleViews.add(threeMonthView);
        sortKeys.add("3m");

        halfYearView = createTitleView("近半年");
        halfYearView.setTag("6m_0");
        halfYearView.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(halfYearView);
        titleViews.add(halfYearView);
        sortKeys.add("6m");

        ytdView = createTitleView("今年以来");
        ytdView.setTag("ty_0");
        ytdView.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(ytdView);
        titleViews.add(ytdView);
        sortKeys.add("ty");

        oneYearView = createTitleView("近一年");
        oneYearView.setTag("1y_0");
        oneYearView.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(oneYearView);
        titleViews.add(oneYearView);
        sortKeys.add("1y");

        threeYearView = createTitleView("近三年");
        threeYearView.setTag("3y_0");
        threeYearView.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(threeYearView);
        titleViews.add(threeYearView);
        sortKeys.add("3y");

        fiveYearView = createTitleView("近五年");
        fiveYearView.setTag("5y_0");
        fiveYearView.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(fiveYearView);
        titleViews.add(fiveYearView);
        sortKeys.add("5y");

        sinceInceptionView = createTitleView("成立以来");
        sinceInceptionView.setTag("all_0");
        sinceInceptionView.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(sinceInceptionView);
        titleViews.add(sinceInceptionView);
        sortKeys.add("all");

    }

    private View createTitleView(String name) {
        // Each title uses the same 90 dp width plus 10 dp margin as a row cell, so the titles line
        // up with the row columns.
        final View view = LayoutInflater.from(context).inflate(R.layout.yield_title_view, yieldNameContainer, false);
        ((TextView) view.findViewById(R.id.tv_yield_name)).setText(name);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(90f), LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, (int) DensityUtil.dp2px(10f), 0);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * 给item 基金净值详情信息 做定义.
     */
    private View createYieldItemView(String value, LinearLayout parent, String tag, boolean isPercent) {
        // A null value becomes an empty string before the emptiness check below.
        if (value == null) {
            value = "";
        }
        View view = LayoutInflater.from(context).inflate(R.layout.scrollable_fund_item, parent, false);
        view.setTag(tag);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(90f), LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, (int) DensityUtil.dp2px(10f), 0);
        view.setLayoutParams(layoutParams);
        // The cell is recorded in yieldViews until clearYieldCells removes it.
        yieldViews.add(view);
        TextView title = view.findViewById(R.id.title);

        if (value != null && !NumberFormatUtil.isEmpty(value)) {
            // Example with isPercent true: "1.234" shows as "+1.23%" and "-0.5" shows as "-0.50%";
            // zero has no sign.
            double v = Double.valueOf(value);

            if (isPercent) {
                ((TextView) view.findViewById(R.id.title)).setText(String.format(v > 0 ? "+%.2f" : "%.2f", v) + "%");
            } else {
                ((TextView) view.findViewById(R.id.title)).setText(String.format(v > 0 ? "+%.2f" : "%.2f", v));
            }

            // When needColor is set, the text is written again with the same format and coloured:
            // red above zero, green below zero and grey at zero.
            if (needColor) {
                if (v > 0) {
                    title.setTextColor(ResourceUtil.getColor(R.attr.attr_text_stock_red_color, context.getTheme()));
                    if (isPercent) {
                        title.setText("+" + String.format("%.2f", v) + "%");
                    } else {
                        title.setText(String.format("%.2f", v));
                    }
                } else if (v < 0) {
                    title.setTextColor(ResourceUtil.getColor(R.attr.attr_text_stock_green_color, context.getTheme()));
                    if (isPercent) {
                        title.setText(String.format("%.2f", v) + "%");
                    } else {
                        title.setText(String.format("%.2f", v));
                    }
                } else {
                    if (isPercent) {
                        title.setText(String.format("%.2f", v) + "%");
                    } else {
                        title.setText(String.format("%.2f", v));
                    }
                    title.setTextColor(ResourceUtil.getColor(R.attr.attr_text_stock_grey_color, context.getTheme()));
                }
            }

        } else {
            // Missing values show as "--" and keep the layout's default colour.
            title.setText("--");
        }

        return view;
    }


    /**
     * 排序 view
     */
    View.OnClickListener sortClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (!canSort) {
                return;
            }
            // The tag is "key_state"; split[0] is the column key and split[1] is that column's
            // current state.
            String tag = view.getTag().toString();
            final String[] split = tag.split("_");
            final String key = split[0];

            //0，默认排序
            //1，降序
            //2，升序
            savedScrollX = yieldNameContainer.getScrollX();
            // Advances the state in a cycle: 0 to 1, 1 to 2, and 2 wraps back to 0. Example: tag
            // "1m_2" gives 3, which resets to 0 and restores the received order.
            int sortState = Integer.valueOf(split[1]) + 1;
            if (sortState > 2) {
                sortState = 0;
            }

            if (sortState == 0) {
                if (originalItems != null) {
                    //如果是默认状态，则显示原始基金数据
                    displayItems = new ArrayList<>(originalItems);
                }
                updateSortState(null, null, 0);
            } else {
                final int state = sortState;
                // Collections.sort is stable and sorts displayItems in place. Items with equal
                // values keep the order they had before, which may come from an earlier sort on
                // another column.
                Collections.sort(displayItems, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 == null && o2 == null) {
                            return 0;
                        }
                        // Items that are not both of the same known type stay at 0.0 and compare
                        // equal.
                        Double value1 = 0.0;
                        Double value2 = 0.0;

                        //日涨幅：td, 1m:1月,3m:3月,6m半年,1y一年,3y3年,5y5年,all:成立以来,ty:年初到现在
                        if (o1 instanceof ExtraGainRsp.ItemsBean && o2 instanceof ExtraGainRsp.ItemsBean) {
                            value1 = getYieldValue(((ExtraGainRsp.ItemsBean) o1), key);
                            value2 = getYieldValue(((ExtraGainRsp.ItemsBean) o2), key);

                        } else if (o1 instanceof SmartIndexItemRsp.ItemsBean && o2 instanceof SmartIndexItemRsp.ItemsBean) {
                            value1 = getYieldValue(((SmartIndexItemRsp.ItemsBean) o1), key);
                            value2 = getYieldValue(((SmartIndexItemRsp.ItemsBean) o2), key);
                            Log.d("DJ_Feature", " smart instance : " + value1 + " " + value2);
                        }

                        // Items with a missing value sort after all others in both directions; two
                        // missing values compare equal.
                        if (!value1.isNaN() || !value2.isNaN()) {
                            if (value1.isNaN()) {
                                return 1;
                            } else if (value2.isNaN()) {
                                return -1;
                            } else {
                                // 排序
                                int desc = state == 1 ? 1 : -1;
                                // Example: with state 1, value1 5 and value2 2 give −1, so larger
                                // values come first (descending); with state 2 the sign flips, so
                                // the order is ascending.
                                return value1 - value2 == 0 ? 0 : (value1 - value2 > 0 ? -1 : 1) * desc;
                            }
                        }
                        return 0;
                    }
                });

                // updateSortState resets every title's tag first, so choosing a different column
                // always starts it at descending.
                updateSortState(view, key, state);
            }

            adapter.notifyDataSetChanged();
            // notifyDataSetChanged rebinds rows at savedScrollX; this call also moves the strip
            // and the attached rows back to that offset.
            scrollYields(savedScrollX);
        }
    };


    /**
     * Returns NaN for a null item, an empty value or an unknown key, and the comparator places NaN
     * last. The keys are the ones stored in sortKeys.
     */
    private Double getYieldValue(ExtraGainRsp.ItemsBean item, String key) {
        if (item == null) {
            return Double.NaN;
        }
        switch (key) {
            case "td":
                return !NumberFormatUtil.isEmpty(item.nav_grtd) ? Double.valueOf(item.nav_grtd) : Double.NaN;
            case "1m":
                return !NumberFormatUtil.isEmpty(item.nav_grl1m) ? Double.valueOf(item.nav_grl1m) : Double.NaN;
            case "3m":
                return !NumberFormatUtil.isEmpty(item.nav_grl3m) ? Double.valueOf(item.nav_grl3m) : Double.NaN;
            case "6m":
                return !NumberFormatUtil.isEmpty(item.nav_grl6m) ? Double.valueOf(item.nav_grl6m) : Double.NaN;
            case "ty":
                return !NumberFormatUtil.isEmpty(item.nav_grlty) ? Double.valueOf(item.nav_grlty) : Double.NaN;
            case "1y":
                return !NumberFormatUtil.isEmpty(item.nav_grl1y) ? Double.valueOf(item.nav_grl1y) : Double.NaN;
            case "3y":
                return !NumberFormatUtil.isEmpty(item.nav_grl3y) ? Double.valueOf(item.nav_grl3y) : Double.NaN;
            case "5y":
                return !NumberFormatUtil.isEmpty(item.nav_grl5y) ? Double.valueOf(item.nav_grl5y) : Double.NaN;
            case "all":
                return !NumberFormatUtil.isEmpty(item.nav_grbase) ? Double.valueOf(item.nav_grbase) : Double.NaN;
        }
        return Double.NaN;
    }

    /**
     * 这个getYieldValue方法顾名思义，是获取得到每一个item中，需要对应比较的实例变量，这里拿出来了
     * 当前key的字符。
     */
    private Double getYieldValue(SmartIndexItemRsp.ItemsBean item, String key) {
        // Also returns NaN when fund_derived is missing, so such rows sink to the bottom of a
        // sort.
        if (item == null || item.fund_derived == null) {
            return Double.NaN;
        }

        SmartIndexItemRsp.ItemsBean.FundDerivedBean fundDerivedBean = item.fund_derived;

        switch (key) {
            case "td":
                return (!NumberFormatUtil.isEmpty(fundDerivedBean.nav_grtd)) ? Double.valueOf(fundDerivedBean.nav_grtd) : Double.NaN;
            case "1m":
                return (!NumberFormatUtil.isEmpty(fundDerivedBean.nav_grl1m)) ? Double.valueOf(fundDerivedBean.nav_grl1m) : Double.NaN;
            case "3m":
                return (!NumberFormatUtil.isEmpty(fundDerivedBean.nav_grl3m)) ? Double.valueOf(fundDerivedBean.nav_grl3m) : Double.NaN;
            case "6m":
                return (!NumberFormatUtil.isEmpty(fundDerivedBean.nav_grl6m)) ? Double.valueOf(fundDerivedBean.nav_grl6m) : Double.NaN;
            case "ty":
                return (!NumberFormatUtil.isEmpty(fundDerivedBean.nav_grlty)) ? Double.valueOf(fundDerivedBean.nav_grlty) : Double.NaN;
            case "1y":
                return (!NumberFormatUtil.isEmpty(fundDerivedBean.nav_grl1y)) ? Double.valueOf(fundDerivedBean.nav_grl1y) : Double.NaN;
            case "3y":
                return (!NumberFormatUtil.isEmpty(fundDerivedBean.nav_grl3y)) ? Double.valueOf(fundDerivedBean.nav_grl3y) : Double.NaN;
            case "5y":
                return (!NumberFormatUtil.isEmpty(fundDerivedBean.nav_grl5y)) ? Double.valueOf(fundDerivedBean.nav_grl5y) : Double.NaN;
            case "all":
                return (!NumberFormatUtil.isEmpty(fundDerivedBean.nav_grbase)) ? Double.valueOf(fundDerivedBean.nav_grbase) : Double.NaN;
        }
        return Double.NaN;
    }

    /**
     * sortState = 0 的时候 初始状态
     * 更新状态
     */
    private void updateSortState(View clickedView, String key, int sortState) {
        //重置所有图标
        for (int i = 0; i < titleViews.size(); i++) {
            // Every title goes back to state 0 with the default icon before the clicked one, if
            // any, is marked.
            titleViews.get(i).setTag(sortKeys.get(i) + "_0");
            ((ImageView) titleViews.get(i).findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
        }
        // Each sort change and each data load shows the list from its first row.
        recyclerView.scrollToPosition(0);
        // A null clickedView means no sort is active: the cancel button is hidden and the name
        // title is shown.
        if (clickedView == null) {
            cancelSortView.setVisibility(GONE);
            nameTitleView.setVisibility(VISIBLE);
        } else {
            clickedView.setTag(key + "_" + sortState);
            cancelSortView.setVisibility(VISIBLE);
            nameTitleView.setVisibility(GONE);

            if (sortState == 1) {
                ((ImageView) clickedView.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
            } else if (sortState == 2) {
                ((ImageView) clickedView.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
            } else if (sortState == 0) {
                ((ImageView) clickedView.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the cancel-sort button uses this listener.
        switch (view.getId()) {
            case R.id.iv_cancel_sort:
                if (originalItems != null) {
                    // Replaces the list with a fresh copy so later in-place sorts leave
                    // originalItems unchanged.
                    displayItems = new ArrayList<>(originalItems);
                    adapter.notifyDataSetChanged();
                }
                updateSortState(null, null, 0);
                break;
        }
    }

    /**
     * ButterKnife.bind fills the four fields through
     * SmartIndexDetailView$LandscapeViewHolder_ViewBinding.
     */
    public class LandscapeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_code)
        TextView tvCode;

        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.yeild_container)
        LinearLayout llYieldContainer;

        @BindView(R.id.tv_evaluate)
        TextView tvEvaluate;

        public LandscapeViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Holds the cells created by createYieldItemView; clearYieldCells removes each cell here when
     * its row is cleared.
     */
    List<View> yieldViews = new ArrayList<>();

    /**
     * Removes the container's cells from yieldViews before detaching them from the container.
     */
    private void clearYieldCells(LinearLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            yieldViews.remove(container.getChildAt(i));
        }
        container.removeAllViews();
    }

    public interface YieldCallback extends DetailCallback {
        /**
         * Receives the fd_code of the tapped row.
         */
        void onItemClick(String fundCode);
    }

    /**
     * Number of yield columns; it sets the fling bound and the limit in scrollYields, and matches
     * the nine titles and the nine cells per row.
     */
    public static int maxVisibleItems = 9;

}
