/*
 * Shows a list of funds as rows, each with a fixed name column and a horizontally scrollable strip
 * of nine value cells, under a header strip holding nine titles. A vertical RecyclerView handles
 * vertical scrolling. This layout intercepts mostly-horizontal drags and turns them into one
 * offset, which scrollContent applies to the header strip and to every attached row strip. Flings
 * run through a Scroller that computeScroll advances frame by frame. Newly bound rows copy the
 * header's offset, and onScrolled reapplies it as the list moves. overScrollDirection remembers
 * which edge a drag last hit, so pushing further past that edge hands the gesture back to the
 * parent.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.evaChart;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.model.fund.EvaRelatedFund;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal position is read only from yieldNameContainer's scrollX. Every row strip copies
 * it.
 */
public class EvaRelatedFundsListDetailView extends FrameLayout {
    Context context;
    List<EvaRelatedFund> relatedFunds = new ArrayList<>();

    RecyclerView recyclerView;
    LinearLayout yieldNameContainer;
    TextView nameTitle;

    RelatedFundsAdapter adapter;



    private int itemWidth;
    /**
     * This field is static, so changing it changes the scroll range of every instance. It also
     * sets the fling bound in flingContent.
     */
    public static int maxScrollItems = 9;
    /**
     * scrollContent subtracts this from maxScrollItems, so the right limit stops once the last
     * columns are in view.
     */
    double showItemCount;
    private Activity activity;


    public EvaRelatedFundsListDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public EvaRelatedFundsListDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    void initViews(){
        // The layout is inflated with this view as parent so it gets layout params, but it is
        // attached by the explicit addView.
        addView(LayoutInflater.from(context).inflate(R.layout.fund_evaluate_detail_view, this,false));
        recyclerView = findViewById(R.id.rv_evaluation);

        yieldNameContainer = findViewById(R.id.ll_yield_name_container);
        nameTitle = findViewById(R.id.tv_name_title);


        // This is the pixel width of one column. scrollContent and flingContent use it for all
        // range math.
        itemWidth = ResourceUtil.getDimension(R.dimen.common_100dp);

        // The numerator is widened before dividing, so the quotient keeps its fraction. For
        // example, a 1080px screen at 3x density gives (1080 - 540) / 300 = 1.8.
        showItemCount = (double) (com.sollenex.fund.djbasiclib.utils.FundViewUtils.getScreenWidth(context) - ResourceUtil.dpToPx(180)) / itemWidth;
        Log.d("DJ_Feature", "SHOW_ITEM_COUNT: " +showItemCount);


        // initScroller runs last but still inside the constructor, so scroller exists before
        // computeScroll or any touch event can use it.
        initRecyclerView();
        initYieldTitles();

        initScroller();
    }


    Scroller scroller;
    int touchSlop;
    int minFlingVelocity;
    int maxFlingVelocity;
    VelocityTracker velocityTracker;

    private void initScroller(){
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        Log.d("DJ_Feature", "mTouchSlop: "+ touchSlop);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void initRecyclerView(){
        adapter = new RelatedFundsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("DJ_Feature", "滑动recyclerView: ");
                // Recycled rows come back with whatever offset they had before. Reapplying the
                // header's offset on each vertical scroll keeps all visible strips aligned.
                scrollContent(yieldNameContainer.getScrollX());
            }
        });

    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while a fling is still moving. Each frame applies the
        // new x and posts another draw, and the loop ends when the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollContent(scroller.getCurrX());

            postInvalidate();
        }
    }

    /**
     * Set to -1 when scrollContent clamps at the left edge and 1 at the right edge. It is reset to
     * 0 once a drag in onInterceptTouchEvent turns back toward the content.
     */
    int overScrollDirection;

    int downX = 0;
    int downY = 0;

    /**
     * On DOWN, any running fling is stopped and the current offset is saved as scrollXAtDown for
     * onTouchEvent. The parent is also told not to intercept. On MOVE, the gesture returns to the
     * parent only when the finger keeps pushing past the edge recorded in overScrollDirection.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action){
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();

                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                scrollXAtDown = yieldNameContainer.getScrollX();

                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = (int) event.getX() - downX;
                deltaY = (int) event.getY() - downY;

                if(overScrollDirection > 0){
                    if(deltaX < 0){
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }else {
                        overScrollDirection = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }else if (overScrollDirection < 0){
                    if(deltaX > 0){
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }else {
                        overScrollDirection = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                // For example, with deltaX 40, deltaY 10 and a slop of 24, both 40 > 30 and 40 >
                // 24 hold, so the drag is taken over. A DOWN within 50dp of the bottom edge never
                // qualifies.
                if(Math.abs(deltaX) > Math.abs(deltaY) * 3 &&
                        Math.abs(deltaX) > touchSlop&&
                        getHeight() - downY > edgeThreshold){

                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Field initializers run before the constructor body, so this has its value before any touch
     * arrives.
     */
    int edgeThreshold = ResourceUtil.getDimension(R.dimen.common_50dp);
    int deltaY = 0;
    int deltaX = 0;
    int scrollXAtDown = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is recorded, including DOWN, so the velocity at UP covers the whole gesture.
        addVelocityTrackerEvent(event);

        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN means the rest of this gesture is not delivered to this
                // onTouchEvent.
                if (event.getY() > recyclerView.getBottom()) return false;

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downX = 0;

                VelocityTracker tracker = velocityTracker;
                // Units of 1000 give pixels per second, and the result is capped at
                // maxFlingVelocity.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);

                // 超过一定的fling速度，才跳转处理
                int touchDistance = (int) tracker.getXVelocity();
                if (Math.abs(touchDistance) > minFlingVelocity) {
                    // The velocity is negated because the offset grows as the finger moves left.
                    flingContent(-touchDistance);
                }

                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:


                // The start offset is folded into deltaX. For example, a down at x 500 with
                // scrollXAtDown 200 and a slop of 24 gives 400 - 700 - 24 = -324 when the finger
                // reaches x 400. scrollContent then receives 324. deltaY still holds the value
                // last set in onInterceptTouchEvent.
                deltaX = (int) event.getX() - (downX + scrollXAtDown) - touchSlop;

                if(Math.abs(deltaX) > Math.abs(deltaY) * 2&&
                        Math.abs(deltaX) > touchSlop &&
                        getHeight() - downY > edgeThreshold){

                    scrollContent(-deltaX);
                }


                break;
        }

        // Returning true keeps MOVE and UP events coming for gestures accepted on DOWN.
        return true;
    }

    /**
     * The fling starts from the header's current offset, with x bounded to 0 through
     * maxScrollItems * itemWidth and y fixed at 0. scrollContent applies the tighter right limit
     * on each frame, and invalidate triggers the first computeScroll.
     */
    void flingContent(int velocity){
        scroller.fling(yieldNameContainer.getScrollX(),
                yieldNameContainer.getScrollY(),
                velocity,
                0,0, (maxScrollItems) * itemWidth,0,0);
        invalidate();
    }

    /**
     * The tracker is obtained lazily on the first event and lives until recycleVelocityTracker
     * runs after UP or CANCEL.
     */
    void addVelocityTrackerEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Nulling the field makes the next gesture obtain a fresh tracker.
     */
    void recycleVelocityTracker() {
        if (velocityTracker == null) return;
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * Offsets below 0 clamp to 0. The upper limit is (maxScrollItems - showItemCount) * itemWidth
     * + 20dp, for example (9 - 1.8) * 300 + 60 = 2220px.
     */
    void scrollContent(int move){
        if (move < 0){
            overScrollDirection = -1;
            move = 0;
        }

        // Once move is non-negative, Math.abs(move) is just move. Hitting the limit also records
        // the right edge in overScrollDirection.
        if(Math.abs(move) > (maxScrollItems - showItemCount) * itemWidth + DensityUtil.dp2px(20f)){
            move = (int) ((maxScrollItems - showItemCount) * itemWidth + DensityUtil.dp2px(20f));
            Log.d("DJ_Feature", "move: 超出");

            overScrollDirection = 1;
        }

        yieldNameContainer.scrollTo(move,0);

        // Only attached rows are moved here. Rows bound later take the header's offset in
        // bindRelatedFundHolder.
        for(int i=0; i<recyclerView.getChildCount(); ++i ){
            // The cast holds because the adapter only creates RelatedFundViewHolder instances.
            RelatedFundViewHolder holder = (RelatedFundViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            holder.yieldContainer.scrollTo(move,0);
        }
    }

    int savedScrollX;

    /**
     * The offset is applied before the data changes, so rows bound afterward pick it up from the
     * header. A null or empty list leaves the previous rows in place.
     */
    public void setData(List<EvaRelatedFund> relatedFunds,int scrollX) {
        savedScrollX = scrollX;
        scrollContent(scrollX);
        if(relatedFunds != null && relatedFunds.size() > 0){
            this.relatedFunds.clear();
            this.relatedFunds.addAll(relatedFunds);

            adapter.notifyDataSetChanged();
        }
    }

    public class RelatedFundsAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindRelatedFundHolder((RelatedFundViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createRelatedFundHolder(parent, viewType);
        }

        public RelatedFundViewHolder createRelatedFundHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.fund_landscape_rv_item, parent, false);
            return new RelatedFundViewHolder(view);
        }

        public void bindRelatedFundHolder(@NonNull RelatedFundViewHolder holder, int position) {

            // With an empty list there is nothing to bind, so the method returns before
            // get(position) could throw.
            if(relatedFunds == null || relatedFunds.size() < 1) return;

            final EvaRelatedFund fund = relatedFunds.get(position);
            if(fund != null){
                holder.nameText.setText(fund.getFdName());
                holder.tagText.setText(fund.getTag());

                // A recycled row's old cells are removed from scrollableViews before they are
                // replaced, so the list does not grow with every rebind.
                for (int i = 0; i < holder.yieldContainer.getChildCount(); ++i) {
                    scrollableViews.remove(holder.yieldContainer.getChildAt(i));
                }
                holder.yieldContainer.removeAllViews();
                // The nine cells follow the same order and widths as the header titles in
                // initYieldTitles: 100dp for the first and 80dp for the rest, each with a 10dp
                // right margin. Changing one side without the other misaligns the columns.
                holder.yieldContainer.addView(createFundItemView(fund.getAlphaOfHalfYear(),100, holder.yieldContainer, true));
                holder.yieldContainer.addView(createFundItemView(FundStringUtil.formatRate(fund.getRate())+"%",80, holder.yieldContainer, false));
                holder.yieldContainer.addView(createFundItemView(fund.getScale(),80, holder.yieldContainer, false));

                holder.yieldContainer.addView(createFundItemView(fund.getHalfYear(),80, holder.yieldContainer, true));
                holder.yieldContainer.addView(createFundItemView(fund.getOneYear(),80, holder.yieldContainer, true));
                holder.yieldContainer.addView(createFundItemView(fund.getThreeYear(),80, holder.yieldContainer, true));
                holder.yieldContainer.addView(createFundItemView(fund.getFiveYear(),80, holder.yieldContainer, true));
                holder.yieldContainer.addView(createFundItemView(fund.getThisYear(),80, holder.yieldContainer, true));
                holder.yieldContainer.addView(createFundItemView(fund.getSinceFound(),80, holder.yieldContainer, true));
                // A bound row starts at the header's current offset.
                // onScrolled realigns it once the list moves.
                holder.yieldContainer.scrollTo(yieldNameContainer.getScrollX(),0);

                // A tap finishes the activity passed to setActivity, if one was given. It then
                // opens the fund's link from the current window's activity when there is one,
                // otherwise from this view's context.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(activity != null){
                            activity.finish(); //关闭页面
                        }
                        if (ActivityHandler.getInstance().getCurrentWindow() == null) {
                            RouteManager.getInstance().openUrlFromContext(getContext(), fund.getLinkUrl());
                        } else {
                            RouteManager.getInstance().openUrlFromContext(ActivityHandler.getInstance().getCurrentWindow().getActivity(),fund.getLinkUrl());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The list is created at construction and never reassigned in this class, so the null
            // check only guards against that changing.
            if(relatedFunds == null) return 0;
            return relatedFunds.size();
        }
    }

    public class RelatedFundViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView tagText;
        LinearLayout yieldContainer;

        public RelatedFundViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_name);
            tagText = itemView.findViewById(R.id.tv_fd_tag);
            yieldContainer = itemView.findViewById(R.id.yeild_container);
        }
    }

    /**
     * The header has nine titles. The first is 100dp wide and the rest 80dp, matching the value
     * cells built per row.
     */
    private void initYieldTitles(){
        String[] titles = new String[]{
                "近半年超额收益",
                "费率", "规模", "近6月", "近1年","近3年","近5年","今年以来","成立以来"
        };

        for (int i=0; i< titles.length; ++i){
            View view = createTitleView(titles[i], i == 0? 100 : 80);
            yieldNameContainer.addView(view);
        }
    }

    private View createTitleView(String name, int widthPx){
        View view = LayoutInflater.from(context).inflate(R.layout.fund_yield_title_view, yieldNameContainer, false);
        TextView nameText = view.findViewById(R.id.tv_yield_name);

        nameText.setText(name);

        // The width argument is in dp and is converted to pixels here. Height fills the header
        // strip.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(widthPx), ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0,0, ResourceUtil.dpToPx(10),0);
        view.setLayoutParams(params);

        return view;
    }

    List<View> scrollableViews = new ArrayList<>();

    /**
     * A null value is treated as empty, and an empty value shows "--". When enableKlFont is set,
     * non-empty text goes through FundStringUtil.setStyledText, otherwise it is set as is. Each
     * created cell is added to scrollableViews.
     */
    private View createFundItemView(String str, int width, LinearLayout parent, boolean enableKlFont){
        if (str == null) str = "";
        View view = LayoutInflater.from(context).inflate(R.layout.fund_scrollable_fund_item,parent,false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(width), ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0,0, ResourceUtil.dpToPx(10),0);
        view.setLayoutParams(params);

        scrollableViews.add(view);

        TextView textView = view.findViewById(R.id.title);

        if(str == null || TextUtils.isEmpty(str)){
            textView.setText("--");
        }else {
            if (enableKlFont) {
                FundStringUtil.setStyledText(str,textView, 14,14);
            } else {
                textView.setText(str);
            }
        }

        return view;
    }

    /**
     * The activity set here is the one finished when a row is tapped. When it is null, a tap only
     * opens the link.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
