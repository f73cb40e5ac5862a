/*
 * Shows a vertically scrolling list of index valuation rows whose seven metric columns scroll
 * sideways as one block, under a matching row of sortable column titles. Data arrives through
 * setDetailData or setItems into items, which holds the display order, and originalItems, which
 * holds the arrival order. LandscapeAdapter binds each item into a row whose cell container is
 * scrolled to the shared offset. Horizontal drags and flings are taken over in
 * onInterceptTouchEvent and onTouchEvent and fed to a Scroller. Every offset passes through
 * scrollContent, which clamps it and applies it to the titles and to all visible rows. Tapping a
 * title cycles its column through descending, ascending and original order, and that state is kept
 * in the title's tag.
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
import com.sollenex.android.base.util.DateFormatUtil;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.protocols.DetailCallback;
import com.sollenex.android.index.protocols.DetailData;
import com.sollenex.android.index.protocols.DetailPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Acts as click listener only for the cancel-sort icon; taps on titles go through
 * cellClickListener instead.
 */
public class EvaRankDetailView extends DetailPage implements View.OnClickListener {

    RecyclerView recyclerView;
    LinearLayout titleContainer;
    TextView nameTitle;
    ImageView cancelSortView;

    /**
     * Parallel lists in column order: titleViews.get(i) is the header for titleKeys.get(i), and
     * updateSortState relies on both lists keeping the same length and order.
     */
    List<View> titleViews = new ArrayList<>();
    List<String> titleKeys = new ArrayList<>();

    Context context;

    LandscapeAdapter adapter;
    View.OnClickListener cellClickListener;
    OnItemClickListener callback;

    /**
     * When true, createValueView colours numbers by sign; setDetailData overwrites it from the
     * data, and rows that are already built keep their colours until they are rebound.
     */
    boolean needColor = false;

    /**
     * items is the order shown on screen and is sorted in place; originalItems keeps the order
     * last passed to setItems so that an unsorted view can be restored.
     */
    List<Object> items = new ArrayList<>();
    List<Object> originalItems = new ArrayList<>();
    int itemWidth = ResourceUtil.getDimensionPixelSize(R.dimen.common_100dp);

    /**
     * Number of scrollable columns; it matches the seven titles and the seven cells built for each
     * row, and it sets the fling range in fling.
     */
    public static int COLUMN_COUNT = 7;
    /**
     * Columns that fit beside the 160dp left area; scrollContent uses it to set how far the
     * columns may scroll.
     */
    double visibleColumnCount;

    public EvaRankDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @Override
    public void setCallback(DetailCallback callback) {
        this.callback = (OnItemClickListener) callback;
    }

    public void setNeedColor(boolean needColor) {
        this.needColor = needColor;
    }

    void initViews() {

        View root = LayoutInflater.from(context).inflate(R.layout.evaluate_detail_view,this,false);
        addView(root);

        recyclerView = (RecyclerView) findViewById(R.id.rv_evaluation);
        titleContainer = (LinearLayout) findViewById(R.id.ll_yield_name_container);
        nameTitle = (TextView) findViewById(R.id.tv_name_title);
        cancelSortView = (ImageView) findViewById(R.id.iv_cancel_sort);
        cancelSortView.setOnClickListener(this);

        // For example, with a 1080px screen, 160dp equal to 480px and itemWidth of 300px, this
        // gives 600 / 300 = 2, leaving 5 of the 7 columns to scroll into view.
        visibleColumnCount = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(160)) / itemWidth;

        Log.d("DJ_Feature", "SHOW_ITEM_COUNT: " + visibleColumnCount);

        // cellClickListener is already set when initTitles attaches it, because instance
        // initializers run before this constructor body.
        initRecyclerView();
        initTitles();

        initScroller();
    }

    Scroller scroller;

    /**
     * The Scroller drives flings; the touch slop and the fling velocity limits come from the
     * platform's scaled ViewConfiguration, so the thresholds follow the device density.
     */
    private void initScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();

        Log.d("DJ_Feature", "mTouchSlop: " + mTouchSlop);

        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public class LandscapeAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((LandscapeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public LandscapeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.landscape_rv_item, parent, false);
            return new LandscapeViewHolder(view);
        }

        /**
         * Binds one row: it fills name, code and valuation label, rebuilds the seven cells in
         * title order, then scrolls the cell container to the stored scrollX so that a freshly
         * bound row lines up with the titles.
         */
        public void bindItemViewHolder(final LandscapeViewHolder holder, int pos) {

            Object object = items.get(pos);

            if (object instanceof IndexEvaRankRsp.ItemsBean) {


                final IndexEvaRankRsp.ItemsBean bean = (IndexEvaRankRsp.ItemsBean) object;

                holder.tvCode.setText(bean.index_code);
                holder.tvName.setText(bean.name);

                // Values 0, 1 and 2 pick the low, mid and high labels with green, orange and red
                // backgrounds; 99 hides the label; any other value leaves the label as the reused
                // holder last showed it.
                switch (bean.eva_type_int){
                    case 0:
                        holder.tvEvaluate.setText(ResourceUtil.getString(R.string.eva_low));
                        holder.tvEvaluate.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_green_07aa31));
                        holder.tvEvaluate.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.tvEvaluate.setText(ResourceUtil.getString(R.string.eva_high));
                        holder.tvEvaluate.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_red_ff4b34));

                        holder.tvEvaluate.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.tvEvaluate.setText(ResourceUtil.getString(R.string.eva_mid));
                        holder.tvEvaluate.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_orange_ff7700));

                        holder.tvEvaluate.setVisibility(View.VISIBLE);
                        break;
                    case 99:
                        holder.tvEvaluate.setText("无");
                        holder.tvEvaluate.setVisibility(View.GONE);
                        break;
                }

                Log.i("DJ_Feature", "估值: " + holder.tvEvaluate.getText().toString());

                // Cells are recreated on every bind because holders are reused. cellViews is
                // shared by all rows, so after this clear it holds only the cells of the row bound
                // last.
                holder.llYieldContainer.removeAllViews();
                cellViews.clear();

                // Cell order must match the titleKeys order from initTitles so that the columns
                // line up. Ratios are scaled by 100 for percent display: for example, a
                // pe_percentile of 0.4567 shows as 45.67%.
                holder.llYieldContainer.addView(createValueView(  bean.pe, holder.llYieldContainer, "pe", false));
                holder.llYieldContainer.addView(createValueView( bean.pe_percentile*100, holder.llYieldContainer, "pePercent", true));
                holder.llYieldContainer.addView(createValueView(  bean.pb,holder.llYieldContainer, "pb", false));
                holder.llYieldContainer.addView(createValueView( bean.pb_percentile*100, holder.llYieldContainer, "pbPercent", true));
                holder.llYieldContainer.addView(createValueView( bean.roe*100, holder.llYieldContainer, "roe", true));
                holder.llYieldContainer.addView(createValueView(  bean.yeild*100, holder.llYieldContainer, "dividentRate", true));
                holder.llYieldContainer.addView(createDateView(  bean.begin_at, holder.llYieldContainer, "time"));
                // Uses the scrollX field rather than the title's live offset; during vertical
                // scrolling, onScrolled then resyncs the visible rows to the title.
                holder.llYieldContainer.scrollTo(scrollX, 0);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback!=null){
                            callback.onItemClick(bean);
                        }
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }
    }

    private void initRecyclerView() {
        adapter = new LandscapeAdapter();
        recyclerView.setAdapter(adapter);

        // Rows stack vertically; sideways movement is handled by this view's own touch code, not
        // by the RecyclerView.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each vertical scroll reapplies the title's current offset, so rows that were
                // just bound with an older scrollX value snap into line with the titles.
                scrollContent(titleContainer.getScrollX());
            }
        });
    }

    /**
     * Called while drawing. While a fling runs, each frame passes the Scroller's x through
     * scrollContent, which clamps it, and postInvalidate requests the next frame until
     * computeScrollOffset returns false.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollContent(scroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean shouldIntercept = true;

        switch (ev.getAction()) {
            // Blocks parent interception for the new gesture, records the start point, stops any
            // running fling and saves the title offset that the drag is measured from. DOWN then
            // falls through to super, so children still receive it.
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                if (!scroller.isFinished()) {
                    //计算滑动停止时的位置点
                    scroller.abortAnimation();
                }
                scrollXAtDown = titleContainer.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:

                mDeltaX = (int) ev.getX() - mDownX;
                mDeltaY = (int) ev.getY() - mDownY;

                Log.d("DJ_Feature", "mDeltaX = " + mDeltaX);
                Log.d("DJ_Feature", "mDeltaY = " + mDeltaY);


                // scrollDirection is 1 when the columns are pinned at the right end and -1 when
                // pinned at the left end. Dragging further past that end hands the gesture back to
                // the parent; dragging the other way clears the flag and keeps the gesture here.
                if (scrollDirection > 0) {
                    if (mDeltaX < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        scrollDirection = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (scrollDirection < 0) {
                    if (mDeltaX > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        scrollDirection = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                // Takes the gesture only for a mostly horizontal move. For example, dx 40 and dy
                // 15 with a slop of 24 pass, since 40 > 30 and 40 > 24, while dy 25 fails. Touches
                // that start within minBottomGap of the bottom edge are never taken.
                if (Math.abs(mDeltaX) > Math.abs(mDeltaY) * 2 && Math.abs(mDeltaX) > mTouchSlop && getHeight() - mDownY > minBottomGap) {
                    Log.d("DJ_Feature", "onInterceptTouchEvent:  拦截");
                    return shouldIntercept;
                }
                break;
        }
        shouldIntercept = super.onInterceptTouchEvent(ev);
        return shouldIntercept;
    }

    /**
     * Edge state set by scrollContent: -1 after clamping at the left limit, 1 at the right limit,
     * 0 strictly in between.
     */
    int scrollDirection;

    /**
     * Height of the bottom strip in which a touch never starts a column drag.
     */
    int minBottomGap = ResourceUtil.getDimensionPixelSize(R.dimen.common_50dp);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, DOWN included, is added to the tracker first, so the tracker exists when UP
        // or CANCEL reads it.
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                mDownX = 0;

                // Velocity is in pixels per second, capped at mMaxFlingVelocity. A fast enough
                // release flings with the sign flipped, since a finger moving left moves the
                // columns right. The tracker is then recycled and is recreated by the next event.
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);

                //计算当前速度
                int velocityX = (int) velocityTracker.getXVelocity();
                //判断速度是否符合预设的最小速度
                if (Math.abs(velocityX) > mMinFlingVelocity) {
                    //惯性滑动
                    fling(-velocityX);
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the DOWN point plus the title offset at DOWN, minus the touch
                // slop. For example, a DOWN at x 500 with scrollXAtDown 200 and a slop of 24, with
                // the finger now at 400, gives 400 − 700 − 24 = −324, so the columns scroll to
                // 324. mDeltaY here is the value last set in onInterceptTouchEvent.
                mDeltaX = (int) event.getX() - (mDownX + scrollXAtDown) - mTouchSlop;

                if (Math.abs(mDeltaX) > Math.abs(mDeltaY) * 2 && Math.abs(mDeltaX) > mTouchSlop && getHeight() - mDownY > minBottomGap) {
                    scrollContent(-mDeltaX);
                }
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Gesture state shared by both touch handlers: the DOWN point, the latest deltas, the title
     * offset at DOWN, and a velocity tracker that lives from the first tracked event until UP or
     * CANCEL.
     */
    int mDownX;
    int mDownY;
    int mDeltaY;
    int mDeltaX;
    int scrollXAtDown;
    VelocityTracker mVelocityTracker;
    int mTouchSlop;
    int mMinFlingVelocity;
    int mMaxFlingVelocity;

    /**
     * Starts a horizontal fling from the title's current offset, bounded from 0 to COLUMN_COUNT *
     * itemWidth; scrollContent applies the tighter visible limit as computeScroll feeds it
     * positions, and invalidate triggers the first computeScroll.
     */
    void fling(int velocityX) {
        scroller.fling(titleContainer.getScrollX(), titleContainer.getScrollY(), velocityX, 0,
                0, COLUMN_COUNT * itemWidth, 0, 0);
        invalidate();
    }

    void trackVelocity(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);
    }

    void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Fields are filled by the matching ViewBinding class through ButterKnife.bind.
     */
    public class LandscapeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.tv_code)
        DINTextView tvCode;

        @BindView(R.id.yeild_container)
        LinearLayout llYieldContainer;

        @BindView(R.id.tv_evaluate)
        TextView tvEvaluate;

        public LandscapeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    List<View> cellViews = new ArrayList<>();

    /**
     * The one place the horizontal position is set: it clamps scrollX to the range 0 to limit,
     * where limit = (COLUMN_COUNT − visibleColumnCount) * itemWidth + 30dp, records which edge was
     * hit, and moves the titles and every visible row to the same x. For example, with 7 columns,
     * 2 visible, itemWidth 300 and 30dp equal to 90px, the limit is 1590, so 2000 becomes 1590
     * with direction 1, and −50 becomes 0 with direction −1.
     */
    void scrollContent(int scrollX) {
        // A value of exactly 0 or exactly the limit leaves scrollDirection unchanged.
        if (scrollX > 0 && scrollX < (int) ((COLUMN_COUNT - visibleColumnCount) * itemWidth + DensityUtil.dp2px(30f))) {
            scrollDirection = 0;
        }
        if (scrollX < 0) {
            scrollDirection = -1;
            scrollX = 0;
        }
        if (Math.abs(scrollX) > (COLUMN_COUNT - visibleColumnCount) * itemWidth + DensityUtil.dp2px(30f)) {
            scrollX = (int) ((COLUMN_COUNT - visibleColumnCount) * itemWidth + DensityUtil.dp2px(30f));
            Log.d("DJ_Feature", "move: 超出");
            scrollDirection = 1;
        }
        titleContainer.scrollTo(scrollX, 0);
        // Only attached children are moved; rows bound later take their offset from the scrollX
        // field in bindItemViewHolder.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            LandscapeViewHolder v = (LandscapeViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            v.llYieldContainer.scrollTo(scrollX, 0);
        }
    }

    @Override
    public void setDetailData(DetailData data) {
        if (data != null) {
            this.needColor = data.isNeedColor();
            if (data instanceof IndexEvaRankRsp) {
                setItems(((IndexEvaRankRsp) data).items, 0);
            }
        }
    }

    /**
     * A null or empty list changes nothing, so the previous rows stay. Otherwise both lists are
     * replaced, an active sort is reset (which also scrolls the list to the top), the rows rebind
     * at the given offset and the titles are moved to it.
     */
    public void setItems(List items, int scrollX) {
        this.scrollX = scrollX;
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            this.originalItems.clear();
            this.originalItems.addAll(items);
            if (cancelSortView.getVisibility() == View.VISIBLE) {
                updateSortState(null, null, 0);
            }
            adapter.notifyDataSetChanged();
            scrollContent(scrollX);
        }
    }

    /**
     * Offset used when binding rows; set by setItems and saved from the titles before sort
     * changes, so that rebinding keeps the columns where they were.
     */
    int scrollX;

    public interface OnItemClickListener extends DetailCallback{
        void onItemClick(IndexEvaRankRsp.ItemsBean item);
    }

    View peTitle;
    View pbTitle;
    View pePercentTitle;
    View pbPercentTitle;
    View roeTitle;
    View dividendRateTitle;
    View timeTitle;

    /**
     * Titles are added in the same order in which bindItemViewHolder builds cells. Each tag starts
     * as key_0, meaning unsorted, and the key part is what getValue switches on.
     */
    private void initTitles() {

        peTitle = createTitleView("PE");
        peTitle.setTag("pe_0");
        peTitle.setOnClickListener(cellClickListener);
        titleContainer.addView(peTitle);

        titleViews.add(peTitle);
        titleKeys.add("pe");


        pePercentTitle = createTitleView("PE百分位");
        pePercentTitle.setTag("pePercent_0");
        pePercentTitle.setOnClickListener(cellClickListener);
        titleContainer.addView(pePercentTitle);

        titleViews.add(pePercentTitle);
        titleKeys.add("pePercent");

        pbTitle = createTitleView("PB");
        pbTitle.setTag("pb_0");
        pbTitle.setOnClickListener(cellClickListener);
        titleContainer.addView(pbTitle);

        titleViews.add(pbTitle);
        titleKeys.add("pb");


        pbPercentTitle = createTitleView("PB百分位");
        pbPercentTitle.setTag("pbPercent_0");
        pbPercentTitle.setOnClickListener(cellClickListener);
        titleContainer.addView(pbPercentTitle);

        titleViews.add(pbPercentTitle);
        titleKeys.add("pbPercent");


        roeTitle = createTitleView("ROE");
        roeTitle.setTag("roe_0");
        roeTitle.setOnClickListener(cellClickListener);
        titleContainer.addView(roeTitle);

        titleViews.add(roeTitle);
        titleKeys.add("roe");

        dividendRateTitle = createTitleView("股息率");
        dividendRateTitle.setTag("dividentRate_0");
        dividendRateTitle.setOnClickListener(cellClickListener);
        titleContainer.addView(dividendRateTitle);

        titleViews.add(dividendRateTitle);
        titleKeys.add("dividentRate");

        timeTitle = createTitleView("成立时间");
        timeTitle.setTag("time_0");
        timeTitle.setOnClickListener(cellClickListener);
        titleContainer.addView(timeTitle);

        titleViews.add(timeTitle);
        titleKeys.add("time");
    }

    /**
     * Each title is 90dp wide with a 10dp right margin, the same size as each cell from
     * createValueView and createDateView, so headers sit above their cells.
     */
    private View createTitleView(String title) {
        View titleView = LayoutInflater.from(context).inflate(R.layout.yield_title_view, titleContainer, false);
        ((TextView) titleView.findViewById(R.id.tv_yield_name)).setText(title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(90), ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, (int) DensityUtil.dp2px(10), 0);
        titleView.setLayoutParams(params);
        return titleView;
    }

    /**
     * Rounds through NumberFormatUtil to two decimals, parses the text back and formats it again
     * with %.2f, adding % for percent columns. A null or empty formatted string shows as "--".
     * With needColor set, positive, negative and zero values get the up, down and balance colours.
     */
    private View createValueView( Double item, LinearLayout container, String key, boolean isPercent) {
        String itemValue = NumberFormatUtil.formatDecimal(item.doubleValue(), 2);
        if (itemValue == null) {
            itemValue = "";
        }

        View value = LayoutInflater.from(context).inflate(R.layout.scrollable_fund_item, container, false);
        value.setTag(key);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(90), ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, (int) DensityUtil.dp2px(10), 0);
        value.setLayoutParams(params);
        cellViews.add(value);
        if (itemValue == null || NumberFormatUtil.isEmpty(itemValue)) {
            ((TextView) value.findViewById(R.id.title)).setText("--");
        } else {
            Double v = Double.valueOf(itemValue);
            if (isPercent) {
                ((TextView) value.findViewById(R.id.title)).setText(String.format("%.2f", v) + "%");
            } else {
                ((TextView) value.findViewById(R.id.title)).setText(String.format("%.2f", v));
            }
            if (needColor) {
                if (v > 0) {
                    ((TextView) value.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_up));
                } else if (v < 0) {
                    ((TextView) value.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_down));
                } else {
                    ((TextView) value.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_balance));
                }
            }
        }

        return value;
    }

    /**
     * begin_at is read as milliseconds since the epoch, as java.util.Date expects, and shown as
     * yyyy-MM-dd; an empty result shows as "--".
     */
    private View createDateView(long item, LinearLayout container, String key) {
        String itemValue = DateFormatUtil.format(new Date(item), "yyyy-MM-dd");

        View value = LayoutInflater.from(context).inflate(R.layout.scrollable_fund_item, container, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(90), ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, (int) DensityUtil.dp2px(10), 0);
        value.setLayoutParams(params);
        value.setTag(key);
        cellViews.add(value);
        if (itemValue == null || NumberFormatUtil.isEmpty(itemValue)) {
            ((TextView) value.findViewById(R.id.title)).setText("--");
        } else {

            ((TextView) value.findViewById(R.id.title)).setText(itemValue);

        }

        return value;
    }

    {
        // Set in an instance initializer so that the listener exists before the constructor calls
        // initTitles.
        cellClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tag is "<key>_<sortState>": 0 unsorted, 1 descending, 2 ascending
                String tag = v.getTag().toString();
                // Clicking advances the state 0 → 1 → 2 → 0; for example, pb_2 becomes state 0 and
                // restores the original order.
                String[] strs = tag.split("_");

                final String key = strs[0];
                // Saved before rebinding, because notifyDataSetChanged rebinds the rows using this
                // field.
                scrollX = titleContainer.getScrollX();

                int sortState = Integer.valueOf(strs[1]);

                sortState++;

                if (sortState > 2) {
                    sortState = 0;
                }

                final int direction = sortState;

                if (sortState == 0) {
                    if (originalItems != null) {
                        // A fresh copy is used so that later in-place sorting leaves originalItems
                        // untouched.
                        items = new ArrayList<Object>(originalItems);
                    }
                    updateSortState(null, null, 0);
                } else {

                    // Sorts items in place, treating NaN keys as -10000. In state 1, sign is 1 and
                    // a larger key returns -1, so larger values come first; state 2 reverses this.
                    // For example, 3, NaN and 8 sort to 8, 3, NaN in state 1.
                    Collections.sort(items, new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            Double key1 = getValue((IndexEvaRankRsp.ItemsBean) o1, key);
                            Double key2 = getValue((IndexEvaRankRsp.ItemsBean) o2, key);
                            if (key1.isNaN()) {
                                key1 = Double.valueOf(-10000);
                            }
                            if (key2.isNaN()) {
                                key2 = Double.valueOf(-10000);
                            }

                            if (key1.doubleValue() == key2.doubleValue()) {
                                return 0;
                            }

                            int sign = direction == 1 ? 1 : -1;

                            return key1 > key2 ? -1 * sign : 1 * sign;
                        }
                    });

                    // Resets every other title to state 0 first, so tapping a different column
                    // always starts it at descending.
                    updateSortState(v, key, sortState);
                }
                adapter.notifyDataSetChanged();

                // Reapplies the saved offset to the titles and visible rows after the reset.
                scrollContent(scrollX);
            }
        };
    }

    /**
     * Maps a column key to the item's number; begin_at is widened to a Double so that dates sort
     * by time. A null item or an unknown key gives NaN, which the comparator treats as -10000.
     */
    private Double getValue(IndexEvaRankRsp.ItemsBean object, String key) {

        if (object == null) {
            return Double.NaN;
        }

        switch (key) {
            case "pe":
                return object.pe;
            case "pePercent":
                return object.pe_percentile;
            case "pb":
                return object.pb;
            case "pbPercent":
                return object.pb_percentile;
            case "roe":
                return object.roe;
            case "dividentRate":
                return object.yeild;
            case "time":
                return Double.valueOf(object.begin_at);
        }

        return Double.NaN;
    }

    /**
     * Resets all titles to key_0 with the default icon and scrolls the list to the top. Then, for
     * a given view, it sets that title's key_state tag and arrow icon and swaps the name title for
     * the cancel icon; a null view shows the name title again.
     */
    private void updateSortState(View view, String key, int sortType) {
        for (int i = 0; i < titleViews.size(); i++) {
            titleViews.get(i).setTag(titleKeys.get(i) + "_" + 0);
            ((ImageView) titleViews.get(i).findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
        }

        recyclerView.scrollToPosition(0);

        if (view != null) {
            view.setTag(key + "_" + sortType);
            cancelSortView.setVisibility(View.VISIBLE);
            nameTitle.setVisibility(View.GONE);
            if (sortType == 1) {
                ((ImageView) view.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
            } else if (sortType == 2) {
                ((ImageView) view.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
            } else if (sortType == 0) {
                ((ImageView) view.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            }

        } else {
            cancelSortView.setVisibility(View.GONE);
            nameTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel_sort:
                // Does the same reset as cycling a column back to state 0, but without calling
                // scrollContent: rows rebind at the saved scrollX and the titles keep their
                // current offset.
                scrollX = titleContainer.getScrollX();
                if (originalItems != null) {
                    items = new ArrayList<Object>(originalItems);
                    adapter.notifyDataSetChanged();
                }
                updateSortState(null, null, 0);
                break;
        }
    }
}
