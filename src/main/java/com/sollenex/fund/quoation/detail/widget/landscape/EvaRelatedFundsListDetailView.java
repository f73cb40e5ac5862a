/*
 * Provides a table whose header row and every visible list row scroll sideways together over
 * 0..scrollWidth, while the RecyclerView scrolls vertically. Horizontal drags are intercepted here
 * and turned into a target offset measured from the drag start. scrollContent clamps that offset,
 * records which edge was hit, scrolls the header and each row's cell container, and passes the
 * offset to the registered listener. Releasing the finger can start a Scroller fling, which
 * computeScroll replays frame by frame through the same method. The owner must call setScrollWidth
 * and attach an adapter of RelatedFundViewHolder rows.
 */
package com.sollenex.fund.quoation.detail.widget.landscape;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ResourceUtil;

public class EvaRelatedFundsListDetailView extends FrameLayout {

    RelatedFundAdapter adapter;
    LinearLayout titleContainer;
    RecyclerView recyclerView;
    TextView titleNameView;
    Context context;

    /**
     * Maximum horizontal offset in pixels; until setScrollWidth is called it is 0, which clamps
     * every drag to 0.
     */
    private int scrollWidth;

    //用于模拟滚动的scroller
    Scroller scroller;
    //最小判定距离
    int touchSlop;
    //最小fling的速度
    int minFlingVelocity;
    //最大fling的速度
    int maxFlingVelocity;
    //用于判定滚动速度的辅助
    VelocityTracker velocityTracker;
    /**
     * scroller滚动方向，1右边方向，-1左边方向，0没有阻滞
     */
    int edgeState;

    /**
     * 按下位置与滑动偏移
     */
    int downX = 0, downY = 0, deltaY = 0, deltaX = 0;
    /**
     * 滑动起点的scrollX值
     */
    int startScrollX = 0;

    /**
     * 最小侧滑范围（目前设置为常量50的计算高度）
     */
    int minSwipeHeight = 0;

    ScrollOffsetListener scrollableAdapter;

    public EvaRelatedFundsListDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        // Drags that start within 50dp of the view's bottom edge are not treated as horizontal
        // swipes.
        minSwipeHeight = ResourceUtil.getDimensionPixelSize(R.dimen.common_50dp);
        init();
    }

    public EvaRelatedFundsListDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        minSwipeHeight = ResourceUtil.getDimensionPixelSize(R.dimen.common_50dp);
        init();
    }

    void init() {
        LayoutInflater.from(context).inflate(R.layout.fund_evaluate_detail_view, this, true);
        bindViews();
        setupRecycler();
        initScroller();
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_evaluation);
        titleContainer = (LinearLayout) findViewById(R.id.ll_yield_name_container);
        titleNameView = (TextView) findViewById(R.id.tv_name_title);
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("DJ_Feature", "滑动recyclerView: ");
                // Rows that come on screen during vertical scrolling get the header's current
                // offset, so their cells line up with it.
                scrollContent(titleContainer.getScrollX());
            }
        });
    }

    private void initScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        //获得用以判定滑动距离/事件累计过程的各种值
        touchSlop = configuration.getScaledTouchSlop();
        Log.d("DJ_Feature", "mTouchSlop: " + touchSlop);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }


    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the fling ends, which stops the postInvalidate
        // loop.
        if (scroller.computeScrollOffset()) {
            scrollContent(scroller.getCurrX());
            //重绘View
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A new touch stops any running fling where it is and records the header offset as the
            // base for this drag; the parent is told not to intercept until the gesture is known.
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                startScrollX = titleContainer.getScrollX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = (int) event.getX() - downX;
                deltaY = (int) event.getY() - downY;
                // edgeState 1 is set when the offset was clamped at scrollWidth, and a leftward
                // drag (negative deltaX) would push further past it, so the gesture is handed back
                // to the parent. edgeState -1 does the same at offset 0 for rightward drags. A
                // drag away from the edge clears the state and keeps the gesture here.
                if (edgeState > 0) {
                    /**左侧禁滑状态，*/
                    if (deltaX < 0) {
                        //重新允许滚动
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else {
                        //在此滑动
                        edgeState = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (edgeState < 0) {
                    /**右侧禁滑状态，*/
                    if (deltaX > 0) {
                        //重新允许滚动
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else {
                        //在此滑动
                        edgeState = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Interception needs the horizontal distance to exceed three times the vertical
                // one and the touch slop, and the press must lie more than minSwipeHeight above
                // the bottom. For example, with height 1000, downY 900 and minSwipeHeight 150 the
                // gap is 100, so nothing is intercepted.
                if (Math.abs(deltaX) > (Math.abs(deltaY) * 3)) {
                    if (Math.abs(deltaX) > touchSlop && (getHeight() - downY > minSwipeHeight)) {
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a press below the list means this view receives no further
                // events of that gesture.
                if (event.getY() > recyclerView.getBottom()) {
                    return false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // The target scrollX is startScrollX - deltaX = startScrollX + (downX - x). For
                // example, startScrollX 100, downX 500 and x 400 give 200. deltaY is the value
                // last set during interception.
                deltaX = (int) event.getX() - downX;
                // Once this view owns the gesture, the direction test relaxes to twice the
                // vertical distance.
                if (Math.abs(deltaX) > (Math.abs(deltaY) * 2)) {
                    if (Math.abs(deltaX) > touchSlop && (getHeight() - downY) > minSwipeHeight) {
                        scrollContent(startScrollX - deltaX);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downX = 0;
                VelocityTracker computeTracker = velocityTracker;
                // Velocity is in pixels per second, capped at maxFlingVelocity. It is negated
                // because a rightward finger movement must lower scrollX.
                computeTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int xVelocity = (int) computeTracker.getXVelocity();
                if (Math.abs(xVelocity) > minFlingVelocity) {
                    flingScroll(-xVelocity);
                }
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * 开启惯性滑动
     */
    void flingScroll(int velocityX) {
        // The fling is bounded to 0..scrollWidth horizontally and pinned to 0 vertically;
        // invalidate starts the computeScroll cycle.
        scroller.fling(titleContainer.getScrollX(), titleContainer.getScrollY(), velocityX, 0, 0, scrollWidth,
                0, 0);
        invalidate();
    }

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
     * 操作屏幕横向滑动，同步至所有child
     */
    void scrollContent(int mscrollX) {
        // Negative offsets clamp to 0 with edgeState -1, and offsets past scrollWidth clamp to it
        // with edgeState 1; within range edgeState is left unchanged. For example, with
        // scrollWidth 300, -20 gives 0 and -1, and 350 gives 300 and 1.
        if (mscrollX < 0) {
            edgeState = -1;
            mscrollX = 0;
        }
        if (Math.abs(mscrollX) > scrollWidth) {
            Log.d("DJ_Feature", "move: 超出");
            edgeState = 1;
            mscrollX = scrollWidth;
        }
        titleContainer.scrollTo(mscrollX, 0);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // Only attached children are scrolled here, and every child's holder must be a
            // RelatedFundViewHolder or the cast throws.
            RecyclerView.ViewHolder bholder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            RelatedFundViewHolder holder = (RelatedFundViewHolder) bholder;
            holder.cellContainer.scrollTo(mscrollX, 0);
        }
        if (scrollableAdapter != null) {
            scrollableAdapter.setScrollOffset(mscrollX);
        }
    }

    /**
     * 在获取到资料后，设定表格基本资料展示；
     * <p>
     * 自定义接口回传方式，调用方通过接口获得的数据初始化表格中的基本信息，例如标题栏；
     *
     * @param mInitTitleViews 接口
     */
    public void setInitTitleViews(OnTitleLayoutReadyListener mInitTitleViews) {
        // The listener runs immediately on the caller's thread with the header container, so
        // whatever it sets, such as the scroll width, is in place when this returns.
        mInitTitleViews.onTitleLayoutReady(titleContainer);
    }

    /**
     * 回传接口，用来设置标题栏内容
     */
    public interface OnTitleLayoutReadyListener {
        /**
         * @param layout 设置标题栏数据
         */
        void onTitleLayoutReady(LinearLayout layout);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setScrollableAdapter(ScrollOffsetListener scrollableAdapter) {
        this.scrollableAdapter = scrollableAdapter;
    }

    public void setScrollWidth(int scrollWidth) {
        this.scrollWidth = scrollWidth;
    }
}
