/*
 * Shows a table of index yields: each row has a fixed name column and six yield columns that
 * scroll sideways together with a header row of sortable titles. setData copies the rows into a
 * working list and an untouched copy. YieldAdapter binds each row into a holder whose cell
 * container, like the header, scrollContent moves to one shared horizontal offset. Touch
 * interception decides when a drag is horizontal, onTouchEvent drags the columns directly, and a
 * Scroller carries flings on through computeScroll. Tapping a title cycles its column through
 * descending, ascending and original order, and the tags on the title views hold that sort state.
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
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.index.model.GainListRsp;
import com.sollenex.android.index.protocols.DetailCallback;
import com.sollenex.android.index.protocols.DetailData;
import com.sollenex.android.index.protocols.DetailPage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EvaRankGainListDetailView extends DetailPage implements View.OnClickListener {
    /**
     * Number of yield columns; it must match the six cells added per row in bindHolder and the six
     * titles in initTitles, and it bounds both the fling range and the scroll clamp.
     */
    public static int VISIBLE_ITEM_COUNT = 6;
    Context context;
    RecyclerView recyclerView;

    View titleYearToDate;
    View titleSinceBase;
    View titleAnnualYield;

    View title1y;
    View title2y;
    View title3y;
    List<View> titleViews = new ArrayList<>();
    List<String> titleKeys = new ArrayList<>();
    /**
     * When true, createItemView colours each cell by the sign of its value; setDetailData
     * overwrites it from the data.
     */
    boolean needColor = false;

    ItemClickCallback callback;
    /**
     * Rows in the order shown, which sorting rearranges; originalItems keeps the order from the
     * last setData so "unsorted" can be restored.
     */
    List<Object> items = new ArrayList<>();
    List<Object> originalItems = new ArrayList<>();
    YieldAdapter adapter;
    LinearLayout titleContainer;
    ImageView cancelSortIcon;
    TextView nameTitle;
    /**
     * Used only to estimate how many columns fit on screen; scrolling limits use itemWidth
     * instead.
     */
    int cellWidth = ResourceUtil.getDimension(R.dimen.common_100dp);
    /**
     * Fractional count of columns visible beside the name column, e.g. 2.5 means two and a half
     * cells fit.
     */
    double showItemCount;

    Scroller scroller;

    public EvaRankGainListDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @Override
    public void setCallback(DetailCallback callback) {
        // Callers must pass an ItemClickCallback; any other DetailCallback fails this cast.
        this.callback = (ItemClickCallback) callback;
    }

    public void setNeedColor(boolean needColor) {
        this.needColor = needColor;
    }


    /**
     * Builds the page from its layout, then sets up the list, the header titles and fling support
     * in that order; initTitles needs titleContainer, which is looked up here first.
     */
    void initViews() {
        addView(LayoutInflater.from(context).inflate(R.layout.evaluate_detail_view, this, false));
        recyclerView = (RecyclerView) findViewById(R.id.rv_evaluation);
        titleContainer = (LinearLayout) findViewById(R.id.ll_yield_name_container);
        cancelSortIcon = (ImageView) findViewById(R.id.iv_cancel_sort);
        cancelSortIcon.setOnClickListener(this);
        nameTitle = (TextView) findViewById(R.id.tv_name_title);
        // Reserves 160dp for the fixed name column and divides the remaining width by cellWidth;
        // the float division keeps the fraction, e.g. 300px left over with a 120px cell gives 2.5.
        float widthAvaiable = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(160);
        showItemCount = widthAvaiable / cellWidth;
        initRecyclerView();
        initTitles();
        initScroller();
    }

    int touchSlop;
    int minFlingVelocity;
    int maxFlingVelocity;

    /**
     * Reads the platform touch slop and fling velocity limits, which onInterceptTouchEvent and
     * onTouchEvent compare against.
     */
    private void initScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        Log.d("DJ_Feature", "mTouchSlop: " + touchSlop);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void initRecyclerView() {
        adapter = new YieldAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Rows that scroll into view vertically may have been bound with an old offset, so
            // each vertical scroll reapplies the header's current horizontal offset to every
            // attached row.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollX = titleContainer.getScrollX();
                scrollContent(scrollX);
            }
        });
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollContent(scroller.getCurrX());
            postInvalidate();
        }
    }

    int downX = 0;
    int downY = 0;
    int deltaY = 0;
    int deltaX = 0;
    int scrollXAtDown = 0;
    /**
     * Column width used for every scroll bound; cellWidth is used only for the visible-count
     * estimate.
     */
    int itemWidth = ResourceUtil.getDimension(R.dimen.common_80dp);

    /**
     * Touches that start within this distance of the bottom edge are never taken as horizontal
     * drags.
     */
    int minSwipeHeight = ResourceUtil.getDimension(R.dimen.common_50dp);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean yes = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops ancestors from stealing the gesture before its direction is known.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                if (!scroller.isFinished()) {
                    // A new touch stops any fling in progress, so the drag starts from where the
                    // columns actually are.
                    scroller.abortAnimation();
                }
                // onTouchEvent measures drags relative to this starting offset.
                this.scrollXAtDown = titleContainer.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE: {

                deltaX = (int) ev.getX() - downX;
                deltaY = (int) ev.getY() - downY;
                Log.d("DJ_Feature", "mDeltaX = " + deltaX);
                Log.d("DJ_Feature", "mDeltaY = " + deltaY);

                // scrollDirection 1 means scrollContent clamped at the right end; a leftward
                // finger move (deltaX < 0) would push further right, so the parent may take the
                // gesture. Any other move clears the edge state and keeps the gesture here.
                if (this.scrollDirection > 0) {
                    if (deltaX < 0) {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        this.scrollDirection = 0;
                        this.getParent().requestDisallowInterceptTouchEvent(true);

                    }
                } else if (this.scrollDirection < 0) {
                    if (deltaX > 0) {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        this.scrollDirection = 0;
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Claims the gesture when horizontal travel is more than twice the vertical and
                // beyond the touch slop, e.g. dx = 40, dy = 15, slop = 16 qualifies, while dx =
                // 40, dy = 25 does not.
                if ((Math.abs(deltaX) > 2 * Math.abs(deltaY) && Math.abs(deltaX) > touchSlop) && (getHeight() - downY > minSwipeHeight)) {
                    Log.d("DJ_Feature", "onInterceptTouchEvent:  拦截");
                    return yes;
                }
                break;
            }
            default:
                break;
        }
        yes = super.onInterceptTouchEvent(ev);
        return yes;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Target offset comes from the finger's distance since the down event, adjusted by
                // the offset at down and the slop. For example, downX 300, scrollXAtDown 0, slop
                // 16 and x 200 give deltaX -116, so the columns move to scrollX 116. deltaY is not
                // updated here; it keeps the value from the last intercepted move.
                deltaX = (int) event.getX() - (downX + scrollXAtDown) - touchSlop;
                if ((Math.abs(deltaX) > 2 * Math.abs(deltaY) && Math.abs(deltaX) > touchSlop) && (getHeight() - downY > minSwipeHeight)) {
                    scrollContent(-deltaX);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                downX = 0;
                VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second, capped at the platform maximum; it is negated
                // for the fling because a leftward swipe has to increase scrollX.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int vX = (int) velocityTracker.getXVelocity();
                if (Math.abs(vX) > minFlingVelocity) {
                    fling(-vX);
                }
                // The tracker is released after every up or cancel, and trackVelocity obtains a
                // fresh one on the next event.
                recycleVelocityTracker();
                break;
            }
            default:
                break;
        }
        return true;
    }


    void fling(int initVelocityX) {
        // Flings horizontally only, between 0 and VISIBLE_ITEM_COUNT * itemWidth; scrollContent
        // then clamps each step to the smaller visible limit.
        scroller.fling(titleContainer.getScrollX(), titleContainer.getScrollY(), initVelocityX, 0, 0, VISIBLE_ITEM_COUNT * itemWidth, 0, 0);
        invalidate();
    }

    VelocityTracker velocityTracker;

    /**
     * Creates the tracker lazily on the first event of a gesture, so it is non-null by the time
     * ACTION_UP reads it.
     */
    void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }


    void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Holds one table row: the name and code texts, the horizontally scrolled container of yield
     * cells, and an evaluation label that bindHolder hides.
     */
    public class LandscapeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_code)
        TextView tvCode;
        @BindView(R.id.yeild_container)
        LinearLayout llYieldContainer;
        @BindView(R.id.tv_evaluate)
        TextView tvEvaluate;

        public LandscapeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Horizontal offset applied to rows when they are bound; it is set by setData and before a
     * sort, but not by dragging.
     */
    int savedScrollX;
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        // Cycles the tapped column's state from its tag, e.g. "ty_0" becomes 1 (descending),
        // "ty_1" becomes 2 (ascending), and "ty_2" wraps to 0, which restores the original order
        // and resets every title.
        @Override
        public void onClick(View v) {
            // tag is "key_status": status 0 unsorted, 1 descending, 2 ascending
            String[] spllit = v.getTag().toString().split("_");
            String key = spllit[0];
            savedScrollX = titleContainer.getScrollX();
            int status = Integer.valueOf(spllit[1]) + 1;
            if (status > 2) {
                status = 0;
            }
            if (status == 0) {
                if (originalItems != null) {
                    items = new ArrayList<>(originalItems);
                }
                updateSortState(null, null, 0);
            } else {
                int finalFlag = status;
                // Sorts in place on the column's numeric value; missing values become -10000 so
                // they sink to the end in descending order and rise to the start in ascending
                // order.
                Collections.sort(items, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        Double lhsValue = Double.valueOf(0);
                        Double rhsValue = Double.valueOf(0);
                        GainListRsp.ItemsBean a = (GainListRsp.ItemsBean) lhs;
                        GainListRsp.ItemsBean b = (GainListRsp.ItemsBean) rhs;
                        lhsValue = getYield(a, key);
                        rhsValue = getYield(b, key);
                        if (lhsValue.isNaN()) {
                            lhsValue = -10000.0;
                        }
                        if (rhsValue.isNaN()) {
                            rhsValue = -10000.0d;
                        }
                        // With status 1, flag is 1 and a larger left value returns -1, so 5.0
                        // sorts before 3.0; status 2 flips the sign to get ascending order.
                        int flag = finalFlag == 1 ? 1 : -1;
                        if (lhsValue.doubleValue() == rhsValue.doubleValue()) {
                            return 0;
                        }
                        return lhsValue > rhsValue ? -1 * flag : 1 * flag;
                    }
                });
                updateSortState(v, key, status);
            }

            adapter.notifyDataSetChanged();

            // Rebinding can leave rows at other offsets, so the offset captured before sorting is
            // applied to the header and all visible rows again.
            scrollContent(savedScrollX);
        }
    };


    /**
     * Edge state set by scrollContent: -1 after clamping at the left end, 1 after clamping at the
     * right end, and reset to 0 by onInterceptTouchEvent.
     */
    int scrollDirection;

    /**
     * Moves the header and every attached row's cells to one clamped offset, so the columns stay
     * lined up. Negative offsets become 0.
     */
    void scrollContent(int scrollX) {
        if (scrollX < 0) {
            scrollDirection = -1;
            scrollX = 0;
        }

        Log.d("DJ_Feature", "SHOW_ITEM_COUNT: " + showItemCount);


        // Right limit is the width of the columns that do not fit plus 30dp. For example, with
        // showItemCount 3.5 and itemWidth 240px, the limit is 2.5 * 240 = 600px plus dp2px(30).
        if (Math.abs(scrollX) > ((VISIBLE_ITEM_COUNT - showItemCount) * itemWidth + DensityUtil.dp2px(30))) {
            scrollX = (int) ((VISIBLE_ITEM_COUNT - showItemCount) * itemWidth + DensityUtil.dp2px(30));
            Log.d("DJ_Feature", "move: 超出");
            scrollDirection = 1;
        }

        titleContainer.scrollTo(scrollX, 0);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            LandscapeViewHolder holder = (LandscapeViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            holder.llYieldContainer.scrollTo(scrollX, 0);
        }
    }


    @Override
    public void setDetailData(DetailData data) {
        if (data != null) {
            this.needColor = data.isNeedColor();
            if (data instanceof GainListRsp) {
                setData(((GainListRsp) data).items, 0);
            }
        }
    }

    /**
     * A null or empty list is ignored, leaving the current rows. Otherwise both lists are
     * replaced, so any active sort order is lost, while the header's sort icons are left
     * unchanged.
     */
    public void setData(List data, int scrolX) {
        savedScrollX = scrolX;
        if (data != null && data.size() > 0) {
            items.clear();
            items.addAll(data);
            originalItems.clear();
            originalItems.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    public class YieldAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LandscapeViewHolder landscapeViewHolder = (LandscapeViewHolder) holder;
            bindHolder(landscapeViewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public LandscapeViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.landscape_rv_item, parent, false);
            LandscapeViewHolder viewHolder = new LandscapeViewHolder(view);
            return viewHolder;
        }

        public void bindHolder(LandscapeViewHolder holder, int position) {
            // Rows that are not ItemsBean are left with whatever the holder last showed.
            final Object obj = items.get(position);
            if (obj instanceof GainListRsp.ItemsBean) {
                final GainListRsp.ItemsBean bean = (GainListRsp.ItemsBean) obj;
                holder.tvCode.setText(bean.index_code);
                holder.tvName.setText(bean.index_name);
                holder.tvEvaluate.setVisibility(View.GONE);

                // Cells are removed from the tracking list before they are detached, so itemViews
                // only holds cells of rows currently bound.
                forgetCells(holder.llYieldContainer);
                holder.llYieldContainer.removeAllViews();

                // Cell order and keys must match the title order in initTitles and the cases in
                // getYield, or sorting and column headers go out of step.
                holder.llYieldContainer.addView(createItemView(bean.nav_gr_last3y, holder.llYieldContainer, "3yb", true));
                holder.llYieldContainer.addView(createItemView(bean.nav_gr_last2y, holder.llYieldContainer, "2yb", true));
                holder.llYieldContainer.addView(createItemView(bean.nav_gr_last1y, holder.llYieldContainer, "1yb", true));
                holder.llYieldContainer.addView(createItemView(bean.nav_grlty, holder.llYieldContainer, "ty", true));
                holder.llYieldContainer.addView(createItemView(bean.nav_grbase, holder.llYieldContainer, "base", true));
                holder.llYieldContainer.addView(createItemView(bean.annual_yield, holder.llYieldContainer, "1y", true));
                holder.tvEvaluate.setVisibility(View.GONE);
                // Rows bound after a sort or setData start at the saved offset; the scroll
                // listener realigns them with the header on the next vertical scroll.
                holder.llYieldContainer.scrollTo(savedScrollX, 0);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(bean.index_code, bean.index_name);
                        }
                    }
                });
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // Drops a recycled row's cells from itemViews so the list does not keep detached
            // views.
            forgetCells(((LandscapeViewHolder) holder).llYieldContainer);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

    }

    /**
     * Tracks the yield cells of currently bound rows; createItemView adds to it and forgetCells
     * removes from it.
     */
    List<View> itemViews = new ArrayList<>();

    private void forgetCells(LinearLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            itemViews.remove(container.getChildAt(i));
        }
    }

    private void initTitles() {
        // The first three column titles show the three preceding calendar years, counted from the
        // device clock when the view is built.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        title3y = createTitleView((year - 3) + "年");
        // Each tag is "key_status" and starts at status 0; sortClickListener parses it and
        // updateSortState rewrites it.
        title3y.setTag("3yb_" + 0);
        title3y.setOnClickListener(sortClickListener);
        titleContainer.addView(title3y);
        titleViews.add(title3y);
        titleKeys.add("3yb");

        title2y = createTitleView((year - 2) + "年");
        title2y.setTag("2yb_" + 0);
        title2y.setOnClickListener(sortClickListener);
        titleContainer.addView(title2y);
        titleViews.add(title2y);
        titleKeys.add("2yb");

        title1y = createTitleView((year - 1) + "年");
        title1y.setTag("1yb_" + 0);
        title1y.setOnClickListener(sortClickListener);
        titleContainer.addView(title1y);
        titleViews.add(title1y);
        titleKeys.add("1yb");

        titleYearToDate = createTitleView("今年以来");
        titleYearToDate.setTag("ty_" + 0);
        titleYearToDate.setOnClickListener(sortClickListener);
        titleContainer.addView(titleYearToDate);
        titleViews.add(titleYearToDate);
        titleKeys.add("ty");

        titleSinceBase = createTitleView("成立以来");
        titleSinceBase.setTag("base_" + 0);
        titleSinceBase.setOnClickListener(sortClickListener);
        titleContainer.addView(titleSinceBase);
        titleViews.add(titleSinceBase);
        titleKeys.add("base");

        titleAnnualYield = createTitleView("年化收益");
        titleAnnualYield.setTag("1y_" + 0);
        titleAnnualYield.setOnClickListener(sortClickListener);
        titleContainer.addView(titleAnnualYield);
        titleViews.add(titleAnnualYield);
        titleKeys.add("1y");

    }

    private View createTitleView(String title) {
        View titleView = LayoutInflater.from(context).inflate(R.layout.yield_title_view, titleContainer, false);
        ((TextView) titleView.findViewById(R.id.tv_yield_name)).setText(title);
        // Fixed 90dp width with a 10dp right margin, the same as the cells in createItemView, so
        // headers and cells line up.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(90), LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, (int) DensityUtil.dp2px(10), 0);
        titleView.setLayoutParams(params);
        return titleView;
    }

    /**
     * Builds one yield cell and adds it to itemViews. Null or empty input shows "--". Otherwise
     * the value is formatted to two decimals with a "+" on positive values, and when evaluated is
     * true a "%" is appended, e.g. "1.234" gives "+1.23%" and "-0.5" gives "-0.50%".
     */
    private View createItemView(String yield, LinearLayout parent, String key, boolean evaluated) {
        if (yield == null) {
            yield = "";
        }
        View view = LayoutInflater.from(context).inflate(R.layout.scrollable_fund_item, parent, false);
        view.setTag(key);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(90), LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, (int) DensityUtil.dp2px(10), 0);
        view.setLayoutParams(params);
        itemViews.add(view);

        if (yield == null || NumberFormatUtil.isEmpty(yield)) {
            ((TextView) view.findViewById(R.id.title)).setText("--");
        } else {
            double yieldF = Double.valueOf(yield);
            if (evaluated) {
                String str = String.format(yieldF > 0 ? "+%.2f" : "%.2f", yieldF);
                ((TextView) view.findViewById(R.id.title)).setText(str + "%");
            } else {
                ((TextView) view.findViewById(R.id.title)).setText(String.format(yieldF > 0 ? "+%.2f" : "%.2f", yieldF));
            }
            // Colouring depends on needColor at bind time, so changing needColor only affects rows
            // bound afterwards.
            if (needColor) {
                if (yieldF > 0) {
                    ((TextView) view.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_up));
                } else if (yieldF < 0) {
                    ((TextView) view.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_down));
                } else {
                    ((TextView) view.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_balance));
                }
            }
        }
        return view;
    }

    /**
     * Maps a column key to the bean's field and parses it. A null bean or an empty field gives
     * NaN, which the comparator treats as -10000. An unknown key also yields NaN.
     */
    private Double getYield(GainListRsp.ItemsBean bean, String key) {
        Double value = Double.NaN;

        if (bean == null) {
            return Double.NaN;
        }
        switch (key) {
            case "3yb":
                value = Double.NaN;
                if (!NumberFormatUtil.isEmpty(bean.nav_gr_last3y)) {
                    value = Double.valueOf(bean.nav_gr_last3y);
                }
                break;
            case "2yb":

                value = Double.NaN;
                if (!NumberFormatUtil.isEmpty(bean.nav_gr_last2y)) {
                    value = Double.valueOf(bean.nav_gr_last2y);
                }
                break;
            case "1yb":

                value = Double.NaN;
                if (!NumberFormatUtil.isEmpty(bean.nav_gr_last1y)) {
                    value = Double.valueOf(bean.nav_gr_last1y);
                }
                break;
            case "ty":

                value = Double.NaN;
                if (!NumberFormatUtil.isEmpty(bean.nav_grlty)) {
                    value = Double.valueOf(bean.nav_grlty);
                }
                break;
            case "base":
                value = Double.NaN;
                if (!NumberFormatUtil.isEmpty(bean.nav_grbase)) {
                    value = Double.valueOf(bean.nav_grbase);
                }
                break;
            case "1y":
                value = Double.NaN;
                if (!NumberFormatUtil.isEmpty(bean.annual_yield)) {
                    value = Double.valueOf(bean.annual_yield);
                }

                break;
        }
        return value;
    }

    /**
     * First resets every title to status 0 with the default icon, so only one column ever shows a
     * sort state. A non-null titleView then gets its new tag and icon, and the cancel icon
     * replaces the name title; null restores the name title.
     */
    private void updateSortState(View titleView, String key, int status) {
        for (int i = 0; i < titleViews.size(); i++) {
            titleViews.get(i).setTag(titleKeys.get(i) + "_" + 0);
            ((ImageView) titleViews.get(i).findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
        }

        if (titleView != null) {
            titleView.setTag(key + "_" + status);
            cancelSortIcon.setVisibility(VISIBLE);
            nameTitle.setVisibility(GONE);
            if (status == 1) {
                ((ImageView) titleView.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
            } else if (status == 2) {
                ((ImageView) titleView.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
            } else if (status == 0) {
                ((ImageView) titleView.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            }


        } else {

            cancelSortIcon.setVisibility(GONE);
            nameTitle.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel-sort icon is handled: it restores the order from the last setData and
        // clears all title states, like cycling a column back to 0.
        switch (v.getId()) {
            case R.id.iv_cancel_sort: {
                if (originalItems != null) {
                    items = new ArrayList<>(originalItems);
                    adapter.notifyDataSetChanged();
                }
                updateSortState(null, null, 0);
                break;
            }

        }
    }

    /**
     * Receives row taps with the row's index code and name; setCallback requires this type.
     */
    public interface ItemClickCallback extends DetailCallback {
        void onItemClick(String code, String name);
    }

}
