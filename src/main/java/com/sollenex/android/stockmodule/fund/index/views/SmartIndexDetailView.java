/*
 * Shows a list of funds in which the code and name stay in place and nine return columns beside
 * them scroll sideways, with the header tabs and every visible row kept at one shared offset. Rows
 * come in through setDetailData or setListData as one of two response item types. An untouched
 * copy of the list is kept so that tapping a header tab can cycle its column through descending,
 * ascending and back to the original order. Touch interception decides whether a gesture is a
 * horizontal drag of the columns or belongs to the parent, a Scroller drives flings through
 * computeScroll, and moveContent is the one place that applies the offset. A separate request
 * marks rows that have coupons.
 */
package com.sollenex.android.stockmodule.fund.index.views;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.index.model.ExtraGainRsp;
import com.sollenex.android.stockmodule.fund.index.model.SmartIndexItemRsp;
import com.sollenex.android.stockmodule.fund.index.protocols.CodesParamProvider;
import com.sollenex.android.stockmodule.fund.index.protocols.DetailCallback;
import com.sollenex.android.stockmodule.fund.index.protocols.DetailPage;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartIndexDetailView extends DetailPage implements View.OnClickListener {
    /**
     * Total number of return columns: nine tabs in the header and nine cells per row. Being
     * static, it is shared by all instances, and it bounds both the drag clamp and the fling
     * range.
     */
    public static int visibleCount = 9;
    /**
     * Fractional number of columns that fit beside the fixed 180dp left area. It is computed once
     * in initView and used by moveContent to find how far the columns can scroll.
     */
    double SHOW_ITEM_COUNT;
    ItemAdapter adapter;
    private ItemCallback callback;
    ImageView cancelSortButton;
    boolean canSort;
    int cellWidth;
    boolean colorEnabled;
    /**
     * Keyed by fund code. A row shows its coupon icon when its code maps to a non-null value.
     * loadCoupons replaces the contents after each successful response.
     */
    Map<String, Object> couponMap;
    Context ctx;
    /**
     * Touch-down position relative to this view, recorded in onInterceptTouchEvent. Every later
     * movement offset is measured from it.
     */
    int downX;
    int downY;
    int mMinimumVelocity;
    int mTouchSlop;
    int maxFlingVelocity;
    /**
     * The list in arrival order. Sorting reorders items only, so this copy is what cancelling or
     * cycling back to order 0 restores.
     */
    List<Object> originalItems;
    RecyclerView recyclerView;
    int requestState;
    /**
     * Horizontal offset applied to each row when it is bound. Only setListData and a tab tap
     * update it, so it can lag behind the live title offset until onScrolled or moveContent
     * realigns the rows.
     */
    int saveLeft;
    Scroller scroller;
    LinearLayout titleContainer;
    VelocityTracker velocityTracker;
    /**
     * The adapter reads the outer items field on every call. Because of this, replacing that field
     * (tab tap, cancel button) takes effect once notifyDataSetChanged runs.
     */
    public class ItemAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SmartIndexDetailView.this.ctx).inflate(R.layout.landscape_rv_item, parent, false);
            return new ItemViewHolder(view);
        }

        /**
         * Rebuilds the nine cells on every bind instead of reusing views. The cells are added in
         * the same order as the header tabs from initSort, which is what lines each value up under
         * its tab.
         */
        public void bindItem(ItemViewHolder holder, int position) {
            tempCellViews.clear();
            final Object item = items.get(position);
            if (item instanceof SmartIndexItemRsp.ItemsBean) {
                SmartIndexItemRsp.ItemsBean itemsBean = (SmartIndexItemRsp.ItemsBean) item;
                SmartIndexItemRsp.ItemsBean.FundDerivedBean fundDerivedBean = itemsBean.fund_derived;
                holder.codeView.setText(itemsBean.fd_code);
                holder.nameView.setText(itemsBean.fd_name);
                boolean isChecking = false;
                // A missing or empty couponMap simply hides the icon. An entry only counts when
                // its value is non-null.
                if (couponMap != null && couponMap.size() > 0) {
                    if (couponMap.get(itemsBean.fd_code) != null) {
                        isChecking = true;
                    }
                }
                holder.couponIcon.setVisibility(isChecking ? View.VISIBLE : View.GONE);
                // A SmartIndex item without fund_derived shows only its code and name. The click
                // listener is cleared so a recycled holder does not keep the previous row's
                // listener.
                if (fundDerivedBean == null) {
                    holder.cellContainer.removeAllViews();
                    holder.itemView.setOnClickListener(null);
                    return;
                }
                holder.cellContainer.removeAllViews();
                holder.cellContainer.addView(createCellView(fundDerivedBean.nav_grtd, holder.cellContainer, "td", true));
                holder.cellContainer.addView(createCellView(fundDerivedBean.nav_grl1m, holder.cellContainer, "1m", true));
                holder.cellContainer.addView(createCellView(fundDerivedBean.nav_grl3m, holder.cellContainer, "3m", true));
                holder.cellContainer.addView(createCellView(fundDerivedBean.nav_grl6m, holder.cellContainer, "6m", true));
                holder.cellContainer.addView(createCellView(fundDerivedBean.nav_grlty, holder.cellContainer, "ty", true));
                holder.cellContainer.addView(createCellView(fundDerivedBean.nav_grl1y, holder.cellContainer, "1y", true));
                holder.cellContainer.addView(createCellView(fundDerivedBean.nav_grl3y, holder.cellContainer, "3y", true));
                holder.cellContainer.addView(createCellView(fundDerivedBean.nav_grl5y, holder.cellContainer, "5y", true));
                holder.cellContainer.addView(createCellView(fundDerivedBean.nav_grbase, holder.cellContainer, "all", true));
                holder.evaluateView.setVisibility(View.GONE);
                // Aligns a freshly bound row with the last saved offset. If the title has moved
                // since then, the next onScrolled or moveContent call brings the row to the live
                // offset.
                holder.cellContainer.scrollTo(saveLeft, 0);
                // The listener captures this bind's item. Rebinding the holder replaces it, so a
                // click always reports the code of the row currently shown.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(((SmartIndexItemRsp.ItemsBean) item).fd_code);
                        }
                    }
                });
            } else if (item instanceof ExtraGainRsp.ItemsBean) {
                holder.cellContainer.removeAllViews();
                ExtraGainRsp.ItemsBean itemsBean2 = (ExtraGainRsp.ItemsBean) item;
                holder.codeView.setText(itemsBean2.fd_code);
                holder.nameView.setText(itemsBean2.fd_name);
                boolean isChecking2 = false;
                if (couponMap != null && couponMap.size() > 0) {
                    if (couponMap.get(itemsBean2.fd_code) != null) {
                        isChecking2 = true;
                    }
                }
                holder.couponIcon.setVisibility(isChecking2 ? View.VISIBLE : View.GONE);
                holder.cellContainer.addView(createCellView(itemsBean2.nav_grtd, holder.cellContainer, "td", true));
                holder.cellContainer.addView(createCellView(itemsBean2.nav_grl1m, holder.cellContainer, "1m", true));
                holder.cellContainer.addView(createCellView(itemsBean2.nav_grl3m, holder.cellContainer, "3m", true));
                holder.cellContainer.addView(createCellView(itemsBean2.nav_grl6m, holder.cellContainer, "6m", true));
                holder.cellContainer.addView(createCellView(itemsBean2.nav_grlty, holder.cellContainer, "ty", true));
                holder.cellContainer.addView(createCellView(itemsBean2.nav_grl1y, holder.cellContainer, "1y", true));
                holder.cellContainer.addView(createCellView(itemsBean2.nav_grl3y, holder.cellContainer, "3y", true));
                holder.cellContainer.addView(createCellView(itemsBean2.nav_grl5y, holder.cellContainer, "5y", true));
                holder.cellContainer.addView(createCellView(itemsBean2.nav_grbase, holder.cellContainer, "all", true));
                holder.evaluateView.setVisibility(View.GONE);
                holder.cellContainer.scrollTo(saveLeft, 0);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(((ExtraGainRsp.ItemsBean) item).fd_code);
                        }
                    }
                });
            }
        }
    }

    /**
     * Caches the row's subviews once per holder so that bindItem does no lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cellContainer;
        ImageView couponIcon;
        TextView codeView;
        TextView evaluateView;
        TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.codeView = (TextView) itemView.findViewById(R.id.tv_code);
            this.cellContainer = (LinearLayout) itemView.findViewById(R.id.yeild_container);
            this.evaluateView = (TextView) itemView.findViewById(R.id.tv_evaluate);
            this.couponIcon = (ImageView) itemView.findViewById(R.id.iv_coupon);
        }
    }

    /**
     * The host must pass an implementation of this through setCallback to receive the fund code of
     * a tapped row.
     */
    public interface ItemCallback extends DetailCallback {
        void onItemClick(String code);
    }

    /**
     * Field initializers such as tabViews, tabKeys, tabClickListener and minTouchHeight run before
     * this body. cellWidth and the item lists are assigned before initView, because initView
     * divides by cellWidth and attaches an adapter that reads items.
     */
    public SmartIndexDetailView(@NonNull Context context) {
        super(context);
        this.canSort = true;
        this.requestState = 1000;
        this.saveLeft = 0;
        this.couponMap = new HashMap<>();
        this.downX = 0;
        this.downY = 0;
        this.colorEnabled = false;
        // 100dp equals each tab's and cell's 90dp width plus its 10dp right margin. Column n
        // therefore starts at n * cellWidth, and nine columns span visibleCount * cellWidth.
        this.cellWidth = ResourceUtil.getDimensionPixelSize(R.dimen.common_100dp);
        this.velocityTracker = null;
        this.items = new ArrayList();
        this.originalItems = new ArrayList();
        this.ctx = context;
        initView();
    }

    @Override
    public void setCallback(DetailCallback callback) {
        this.callback = (ItemCallback) callback;
    }

    public void setCanSort(boolean canSort) {
        this.canSort = canSort;
    }

    public void setNeedColor(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
    }

    /**
     * Steps run in order: inflate the layout and look up the views, compute SHOW_ITEM_COUNT, then
     * set up the list, build the tabs, and create the Scroller that touch handling needs.
     */
    void initView() {
        View view = LayoutInflater.from(this.ctx).inflate(R.layout.evaluate_detail_view, this, false);
        addView(view);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_evaluation);
        this.titleContainer = (LinearLayout) findViewById(R.id.ll_yield_name_container);
        this.cancelSortButton = (ImageView) findViewById(R.id.iv_cancel_sort);
        this.cancelSortButton.setOnClickListener(this);
        this.nameTitle = (TextView) findViewById(R.id.tv_name_title);
        // Example: a 1080px-wide screen at density 3 gives (1080 - 540) / 300 = 1.8 columns.
        this.SHOW_ITEM_COUNT = (DisplayUtils.getScreenWidthCompat(this.ctx) - DisplayUtils.dipToPxFloat(180.0f)) / this.cellWidth;
        Log.d("DJ_Feature", "SHOW_ITEM_COUNT: " + this.SHOW_ITEM_COUNT);
        initRecyclerView();
        initSort();
        initScroller();
    }

    /**
     * Reads the touch slop and fling velocity limits from the platform configuration. The
     * decelerating interpolator makes flings slow down smoothly as they run.
     */
    private void initScroller() {
        this.scroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.mTouchSlop = configuration.getScaledTouchSlop();
        Log.d("DJ_Feature", "mTouchSlop: " + this.mTouchSlop);
        this.mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void initRecyclerView() {
        this.adapter = new ItemAdapter();
        this.recyclerView.setAdapter(this.adapter);
        // Orientation 1 is vertical and the list is not reversed, so rows stack top to bottom.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.ctx, 1, false));
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("DJ_Feature", "滑动recyclerView: ");
                int left = titleContainer.getScrollX();
                moveContent(left);
            }
        });
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            moveContent(this.scroller.getCurrX());
            postInvalidate();
        }
    }

    /**
     * Title offset at touch-down. onTouchEvent subtracts it from the finger position when it
     * computes the drag target.
     */
    int mStartX = 0;
    int xOffset = 0;
    int yOffset = 0;

    /**
     * Set by moveContent when it clamps at an edge and read by onInterceptTouchEvent. Left
     * overscroll means the offset hit 0. Right overscroll means it hit the maximum.
     */
    int FLAG_RIGHT_OVERSCROLL = 1;
    int FLAG_LEFT_OVERSCROLL = -1;
    int FLAG_NO_OVERSCROLL = 0;
    int overScrollState = FLAG_NO_OVERSCROLL;

    /**
     * Touches that begin within 50dp of this view's bottom never start a horizontal drag, in
     * either the intercept or the touch handler.
     */
    int minTouchHeight = ResourceUtil.getDimensionPixelSize(R.dimen.common_50dp);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                this.xOffset = ((int) ev.getX()) - this.downX;
                this.yOffset = ((int) ev.getY()) - this.downY;
                // At the right edge, a finger moving left would push the columns further right,
                // which cannot happen. The parent is allowed to intercept and this view declines.
                // Any other move clears the state and reclaims the gesture.
                if (this.overScrollState > FLAG_NO_OVERSCROLL) {
                    if (this.xOffset < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    this.overScrollState = FLAG_NO_OVERSCROLL;
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // Mirror of the right-edge case. At offset 0, a finger moving right is handed
                    // to the parent, and any other direction resets the state.
                    if (this.overScrollState < FLAG_NO_OVERSCROLL) {
                        if (this.xOffset > 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        this.overScrollState = FLAG_NO_OVERSCROLL;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Example with a slop of 24px: xOffset = 80 and yOffset = 20 intercepts, since 80
                // > 60 and 80 > 24. With yOffset = 30, the move stays with the children.
                if (Math.abs(this.xOffset) > Math.abs(this.yOffset) * 3 && Math.abs(this.xOffset) > this.mTouchSlop && getHeight() - this.downY > this.minTouchHeight) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                this.downX = (int) ev.getX();
                this.downY = (int) ev.getY();
                // Stops any fling still running, so the new gesture starts from the offset where
                // the fling stopped.
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                this.mStartX = this.titleContainer.getScrollX();
                // Asks ancestors not to intercept from the first event, so this view gets to judge
                // the direction on the following moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Declining the down event below the list means this view gets none of the rest of
                // that gesture.
                if (event.getY() > recyclerView.getBottom()) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with mStartX = 0, downX = 300, x = 200 and a slop of 24: xOffset = -100
                // - 24 = -124, and moveContent(124) moves the columns 124px to the right.
                this.xOffset = ((int) event.getX()) - (this.downX + this.mStartX);
                this.xOffset -= mTouchSlop;
                // The ratio here is 2, against 3 in the intercept. yOffset is not recomputed in
                // this method and keeps the value from the last intercepted move.
                if (Math.abs(this.xOffset) > Math.abs(this.yOffset) * 2 && Math.abs(this.xOffset) > this.mTouchSlop && getHeight() - this.downY > this.minTouchHeight) {
                    moveContent(-this.xOffset);
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.downX = 0;
                VelocityTracker tracker = velocityTracker;
                // Units of 1000 give velocity in pixels per second, capped at the platform
                // maximum. Releases slower than the minimum fling velocity just stop where they
                // are.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityX = (int) tracker.getXVelocity();
                if (Math.abs(velocityX) > mMinimumVelocity) {
                    // Negated because the offset moves against the finger: a fast swipe to the
                    // left, with negative velocity, flings the offset toward larger values.
                    flingBy(-velocityX);
                }
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * The Scroller allows x from 0 to visibleCount * cellWidth, for example 9 * 300 = 2700px.
     * computeScroll passes each step through moveContent, which applies its own tighter clamp.
     */
    void flingBy(int velocityX) {
        this.scroller.fling(this.titleContainer.getScrollX(), this.titleContainer.getScrollY(), velocityX, 0, 0, visibleCount * this.cellWidth, 0, 0);
        invalidate();
    }

    /**
     * Obtains a tracker lazily on the first event after a release, so each gesture gets a fresh
     * one.
     */
    void trackVelocity(MotionEvent event) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
    }

    /**
     * Recycles the tracker back to the platform pool and clears the field, so trackVelocity
     * obtains a new one next time.
     */
    void releaseVelocityTracker() {
        VelocityTracker velocityTracker = this.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    // Scrolls the title row and every visible row together, clamped to the scrollable range
    void moveContent(int left) {
        // A negative offset is clamped to 0 and marks a left overscroll for the intercept logic.
        if (left < 0) {
            this.overScrollState = this.FLAG_LEFT_OVERSCROLL;
            left = 0;
        }
        // Maximum offset = (visibleCount - SHOW_ITEM_COUNT) * cellWidth + 20dp. Example: (9 - 1.8)
        // * 300 + 60 = 2220px. Any larger request is clamped there and marks a right overscroll.
        if (Math.abs(left) > (visibleCount - this.SHOW_ITEM_COUNT) * this.cellWidth + DisplayUtils.dipToPxFloat(20.0f)) {
            left = (int) ((visibleCount - this.SHOW_ITEM_COUNT) * this.cellWidth + DisplayUtils.dipToPxFloat(20.0f));
            Log.d("DJ_Feature", "move: 超出");
            this.overScrollState = this.FLAG_RIGHT_OVERSCROLL;
        }
        this.titleContainer.scrollTo(left, 0);
        // Only rows currently attached to the list are moved. Rows bound later start at saveLeft.
        for (int i = 0; i < this.recyclerView.getChildCount(); i++) {
            ((ItemViewHolder) this.recyclerView.getChildViewHolder(this.recyclerView.getChildAt(i))).cellContainer.scrollTo(left, 0);
        }
    }

    TextView nameTitle;

    @Override
    public void setDetailData(CodesParamProvider param) {
        if (param == null) {
            return;
        }
        this.colorEnabled = param.isNeedColor();
        if (param instanceof SmartIndexItemRsp) {
            SmartIndexItemRsp rsp = (SmartIndexItemRsp) param;
            setListData(rsp.items, 0);
        } else if (param instanceof ExtraGainRsp) {
            ExtraGainRsp rsp = (ExtraGainRsp) param;
            setListData(rsp.items, 0);
        }
        String codesParam = param.getCodesParam();
        // The coupon request is skipped when the codes string is empty or requestState is 1001.
        if (!TextFormatter.isEmpty(codesParam) && this.requestState != 1001) {
            loadCoupons(codesParam);
        }
    }

    /**
     * Needs hostActivity to issue the request, and returns quietly without it. The result arrives
     * asynchronously. On failure, the current coupon map is kept.
     */
    private void loadCoupons(String ids) {
        if (this.hostActivity == null) {
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("codes", ids);
        FundApi.requestWithClient("/coupon/product/batch", "get", params, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                JsonObject data = result.getAsJsonObject().get("data").getAsJsonObject();
                if (data.has("coupons")) {
                    Gson gson = new Gson();
                    Map<String, Object> couponsMap = new HashMap<>();
                    // Gson parses the coupons object into a map using the HashMap class. The
                    // existing entries are then replaced wholesale and every row is rebound to
                    // show or hide its icon.
                    Map<String, Object> map = (Map) gson.fromJson(data.get("coupons"), couponsMap.getClass());
                    SmartIndexDetailView.this.couponMap.clear();
                    SmartIndexDetailView.this.couponMap.putAll(map);
                    SmartIndexDetailView.this.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure() {
            }
        }, this.hostActivity);
    }

    List<Object> items;

    /**
     * scrx becomes the offset for rows bound from now on. It is stored even when the list is
     * rejected.
     */
    public void setListData(List list, int scrx) {
        this.saveLeft = scrx;
        // A null or empty list leaves the previously shown rows and sort state in place.
        if (list == null || list.size() <= 0) {
            return;
        }
        this.items.clear();
        this.items.addAll(list);
        this.originalItems.clear();
        this.originalItems.addAll(list);
        // New data always starts unsorted: every tab is reset and the list jumps to the top before
        // the rebind.
        updateSortState(null, null, 0);
        this.adapter.notifyDataSetChanged();
    }

    View tabDayGain;
    View tab1Month;
    View tab3Month;
    View tab6Month;
    View tabYearToDate;
    View tab1Year;
    View tab3Year;
    View tab5Year;
    View tabSinceInception;

    /**
     * Parallel lists: tabKeys.get(i) is the sort key of tabViews.get(i). updateSortState relies on
     * this to rebuild every tab's tag.
     */
    List<View> tabViews = new ArrayList<>();
    List<String> tabKeys = new ArrayList<>();

    /**
     * Tabs are added in the same order as the cells in bindItem, so each header sits above its
     * column.
     */
    private void initSort() {
        tabDayGain = createTabView("日涨幅");
        // Each tag has the form "key_order", and order 0 means unsorted. The click listener splits
        // the tag on '_' to find the column and its current order.
        tabDayGain.setTag("td_" + 0);
        tabDayGain.setOnClickListener(tabClickListener);
        this.titleContainer.addView(this.tabDayGain);
        tabViews.add(tabDayGain);
        tabKeys.add("td");

        tab1Month = createTabView("近一月");
        tab1Month.setTag("1m_" + 0);
        tab1Month.setOnClickListener(tabClickListener);
        this.titleContainer.addView(this.tab1Month);
        tabViews.add(tab1Month);
        tabKeys.add("1m");

        tab3Month = createTabView("近三月");
        tab3Month.setTag("3m_" + 0);
        tab3Month.setOnClickListener(tabClickListener);
        this.titleContainer.addView(this.tab3Month);
        tabViews.add(tab3Month);
        tabKeys.add("3m");

        tab6Month = createTabView("近半年");
        tab6Month.setTag("6m_" + 0);
        tab6Month.setOnClickListener(tabClickListener);
        this.titleContainer.addView(this.tab6Month);
        tabViews.add(tab6Month);
        tabKeys.add("6m");

        tabYearToDate = createTabView("今年以来");
        tabYearToDate.setTag("ty_" + 0);
        tabYearToDate.setOnClickListener(tabClickListener);
        this.titleContainer.addView(this.tabYearToDate);
        tabViews.add(tabYearToDate);
        tabKeys.add("ty");

        tab1Year = createTabView("近一年");
        tab1Year.setTag("1y_" + 0);
        tab1Year.setOnClickListener(tabClickListener);
        this.titleContainer.addView(this.tab1Year);
        tabViews.add(tab1Year);
        tabKeys.add("1y");

        tab3Year = createTabView("近三年");
        tab3Year.setTag("3y_" + 0);
        tab3Year.setOnClickListener(tabClickListener);
        this.titleContainer.addView(this.tab3Year);
        tabViews.add(tab3Year);
        tabKeys.add("3y");

        tab5Year = createTabView("近五年");
        tab5Year.setTag("5y_" + 0);
        tab5Year.setOnClickListener(tabClickListener);
        this.titleContainer.addView(this.tab5Year);
        tabViews.add(tab5Year);
        tabKeys.add("5y");

        tabSinceInception = createTabView("成立以来");
        tabSinceInception.setTag("all_" + 0);
        tabSinceInception.setOnClickListener(tabClickListener);
        this.titleContainer.addView(this.tabSinceInception);
        tabViews.add(tabSinceInception);
        tabKeys.add("all");
    }

    private View createTabView(String title) {
        View tab = LayoutInflater.from(this.ctx).inflate(R.layout.yield_title_view, this.titleContainer, false);
        TextView tv = (TextView) tab.findViewById(R.id.tv_yield_name);
        tv.setText(title);

        // The 90dp width and 10dp right margin match createCellView. Changing one without the
        // other misaligns the header and the cells.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) DisplayUtils.dipToPxFloat(90.0f), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, (int) DisplayUtils.dipToPxFloat(10.0f), 0);
        tab.setLayoutParams(lp);
        return tab;
    }

    /**
     * Sorts the rows by the tapped tab's column, or restores the original order, then records the
     * new order in the tab's tag and restores the horizontal offset.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] tvTag = v.getTag().toString().split("_");
            final String key = tvTag[0];
            // Saves the live offset first, because the rebind that follows positions rows at
            // saveLeft.
            saveLeft = titleContainer.getScrollX();
            // Sort order cycles: 0 = unsorted, 1 = descending, 2 = ascending
            int order = Integer.valueOf(tvTag[1]).intValue() + 1;
            if (order > 2) {
                order = 0;
            }
            if (order == 0) {
                // Going back to order 0 copies originalItems into a new list, and the adapter
                // reads that new list.
                if (originalItems != null) {
                    items = new ArrayList<>(originalItems);
                }
                updateSortState(null, null, 0);
            } else {
                final int sortOrder = order;
                // Sorts items in place. originalItems keeps the arrival order.
                Collections.sort(items, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        if (lhs == null && rhs == null) {
                            return 0;
                        }

                        Double gain1 = 0.0;
                        Double gain2 = 0.0;
                        if (lhs instanceof ExtraGainRsp.ItemsBean && rhs instanceof ExtraGainRsp.ItemsBean) {
                            ExtraGainRsp.ItemsBean item1 = (ExtraGainRsp.ItemsBean) lhs;
                            ExtraGainRsp.ItemsBean item2 = (ExtraGainRsp.ItemsBean) rhs;
                            gain1 = getGainValue(item1, key);
                            gain2 = getGainValue(item2, key);
                        } else if (lhs instanceof SmartIndexItemRsp.ItemsBean && rhs instanceof SmartIndexItemRsp.ItemsBean) {
                            SmartIndexItemRsp.ItemsBean item12 = (SmartIndexItemRsp.ItemsBean) lhs;
                            SmartIndexItemRsp.ItemsBean item22 = (SmartIndexItemRsp.ItemsBean) rhs;
                            gain1 = getGainValue(item12, key);
                            gain2 = getGainValue(item22, key);
                            Log.d("DJ_Feature", " smart instance : " + gain1 + " " + gain2);
                        }
                        // Rows with no value for the column sort last in both directions, because
                        // this check runs before direction is applied.
                        if (gain1.isNaN() && gain2.isNaN()) {
                            return 0;
                        }
                        if (gain1.isNaN()) {
                            return 1;
                        }
                        if (gain2.isNaN()) {
                            return -1;
                        }
                        // Example: gains 1.5 and -0.3. Order 1 returns -1, so 1.5 comes first
                        // (descending). Order 2 returns 1, so -0.3 comes first (ascending). Equal
                        // gains return 0.
                        int direction = sortOrder == 1 ? 1 : -1;
                        return gain1.doubleValue() - gain2.doubleValue() != 0.0d
                                ? (gain1.doubleValue() - gain2.doubleValue() > 0.0d ? -1 : 1) * direction : 0;
                    }
                });
                // Marks only the tapped tab with its new order. Every other tab goes back to order
                // 0, so tapping a different column starts that column at descending.
                updateSortState(v, key, order);
            }
            adapter.notifyDataSetChanged();
            // After the rebind, applies the saved offset to the header and to the visible rows.
            moveContent(saveLeft);
        }
    };

    /**
     * Builds one return cell, sized like a header tab, and tags it with its column key. An empty
     * value shows "--".
     */
    private View createCellView(String yield, LinearLayout container, String tag, boolean needIndicator) {
        if (yield == null)
            yield = "";
        View yieldView = LayoutInflater.from(this.ctx).inflate(R.layout.scrollable_fund_item, container, false);

        yieldView.setTag(tag);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) DisplayUtils.dipToPxFloat(90.0f), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, (int) DisplayUtils.dipToPxFloat(10.0f), 0);
        yieldView.setLayoutParams(lp);
        tempCellViews.add(yieldView);
        TextView tv = (TextView) yieldView.findViewById(R.id.title);
        if (yield == null || TextFormatter.isEmpty(yield)) {
            tv.setText("--");
            return yieldView;
        } else {
            // A non-numeric string makes Double.valueOf throw NumberFormatException.
            double yieldVal = Double.valueOf(yield).doubleValue();
            if (needIndicator) {
                TextView tv2 = (TextView) yieldView.findViewById(R.id.title);
                Object[] objArr = new Object[1];
                objArr[0] = Double.valueOf(yieldVal);
                // Positive values get a "+" sign. Example: "1.234" shows "+1.23%", "-0.5" shows
                // "-0.50%", and "0" shows "0.00%".
                StringBuilder append = new StringBuilder().append(String.format(yieldVal > 0.0d ? "+%.2f" : "%.2f", objArr));
                tv2.setText(append.append("%").toString());
            } else {
                TextView tv3 = (TextView) yieldView.findViewById(R.id.title);
                Object[] objArr2 = new Object[1];
                objArr2[0] = Double.valueOf(yieldVal);
                tv3.setText(String.format(yieldVal > 0.0d ? "+%.2f" : "%.2f", objArr2));
            }
            // When colour is enabled, a positive value is red, a negative value is green and zero
            // is grey. The text is set again with the same result as above.
            if (this.colorEnabled) {
                if (yieldVal > 0.0d) {
                    tv.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_red_color, this.ctx.getTheme()));
                    if (needIndicator) {
                        tv.setText("+" + String.format("%.2f", Double.valueOf(yieldVal)) + "%");
                    } else {
                        tv.setText(String.format("%.2f", Double.valueOf(yieldVal)));
                    }
                } else if (yieldVal < 0.0d) {
                    tv.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_green_color, this.ctx.getTheme()));
                    if (needIndicator) {
                        tv.setText(String.format("%.2f", Double.valueOf(yieldVal)) + "%");
                    } else {
                        tv.setText(String.format("%.2f", Double.valueOf(yieldVal)));
                    }
                } else {
                    if (needIndicator) {
                        tv.setText(String.format("%.2f", Double.valueOf(yieldVal)) + "%");
                    } else {
                        tv.setText(String.format("%.2f", Double.valueOf(yieldVal)));
                    }
                    tv.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_stock_grey_color, this.ctx.getTheme()));
                }
            }
            return yieldView;
        }
    }

    /**
     * Returns the column's value as a double, or NaN when the item, its derived data or the field
     * is missing. Each case checks the key with equals, so an unknown key also yields NaN.
     */
    private Double getGainValue(SmartIndexItemRsp.ItemsBean item, String key) {
        if (item == null || item.fund_derived == null) {
            return Double.NaN;
        }
        SmartIndexItemRsp.ItemsBean.FundDerivedBean fundDerived = item.fund_derived;
        double valueToSort = Double.NaN;
        switch (key.hashCode()) {
            case 1628:
                if (key.equals("1m")) {
                    valueToSort = !TextFormatter.isEmpty(fundDerived.nav_grl1m) ? Double.valueOf(fundDerived.nav_grl1m).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 1640:
                if (key.equals("1y")) {
                    valueToSort = !TextFormatter.isEmpty(fundDerived.nav_grl1y) ? Double.valueOf(fundDerived.nav_grl1y).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 1690:
                if (key.equals("3m")) {
                    valueToSort = !TextFormatter.isEmpty(fundDerived.nav_grl3m) ? Double.valueOf(fundDerived.nav_grl3m).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 1702:
                if (key.equals("3y")) {
                    valueToSort = !TextFormatter.isEmpty(fundDerived.nav_grl3y) ? Double.valueOf(fundDerived.nav_grl3y).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 1764:
                if (key.equals("5y")) {
                    valueToSort = !TextFormatter.isEmpty(fundDerived.nav_grl5y) ? Double.valueOf(fundDerived.nav_grl5y).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 1783:
                if (key.equals("6m")) {
                    valueToSort = !TextFormatter.isEmpty(fundDerived.nav_grl6m) ? Double.valueOf(fundDerived.nav_grl6m).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 3696:
                if (key.equals("td")) {
                    valueToSort = !TextFormatter.isEmpty(fundDerived.nav_grtd) ? Double.valueOf(fundDerived.nav_grtd).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 3717:
                if (key.equals("ty")) {
                    valueToSort = !TextFormatter.isEmpty(fundDerived.nav_grlty) ? Double.valueOf(fundDerived.nav_grlty).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 96673:
                if (key.equals("all")) {
                    valueToSort = !TextFormatter.isEmpty(fundDerived.nav_grbase) ? Double.valueOf(fundDerived.nav_grbase).doubleValue() : Double.NaN;
                    break;
                }
                break;
        }
        return valueToSort;
    }

    /**
     * Same lookup for ExtraGain items, which hold the return fields directly, so only a null item
     * or an empty field gives NaN.
     */
    private Double getGainValue(ExtraGainRsp.ItemsBean item, String key) {
        if (item == null) {
            return Double.NaN;
        }
        double valueToSort = Double.NaN;
        switch (key.hashCode()) {
            case 1628:
                if (key.equals("1m")) {
                    valueToSort = !TextFormatter.isEmpty(item.nav_grl1m) ? Double.valueOf(item.nav_grl1m).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 1640:
                if (key.equals("1y")) {
                    valueToSort = !TextFormatter.isEmpty(item.nav_grl1y) ? Double.valueOf(item.nav_grl1y).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 1690:
                if (key.equals("3m")) {
                    valueToSort = !TextFormatter.isEmpty(item.nav_grl3m) ? Double.valueOf(item.nav_grl3m).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 1702:
                if (key.equals("3y")) {
                    valueToSort = !TextFormatter.isEmpty(item.nav_grl3y) ? Double.valueOf(item.nav_grl3y).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 1764:
                if (key.equals("5y")) {
                    valueToSort = !TextFormatter.isEmpty(item.nav_grl5y) ? Double.valueOf(item.nav_grl5y).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 1783:
                if (key.equals("6m")) {
                    valueToSort = !TextFormatter.isEmpty(item.nav_grl6m) ? Double.valueOf(item.nav_grl6m).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 3696:
                if (key.equals("td")) {
                    valueToSort = !TextFormatter.isEmpty(item.nav_grtd) ? Double.valueOf(item.nav_grtd).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 3717:
                if (key.equals("ty")) {
                    valueToSort = !TextFormatter.isEmpty(item.nav_grlty) ? Double.valueOf(item.nav_grlty).doubleValue() : Double.NaN;
                    break;
                }
                break;
            case 96673:
                if (key.equals("all")) {
                    valueToSort = !TextFormatter.isEmpty(item.nav_grbase) ? Double.valueOf(item.nav_grbase).doubleValue() : Double.NaN;
                    break;
                }
                break;
        }
        return valueToSort;
    }

    /**
     * Resets every tab to order 0 with the default icon and scrolls the list to row 0. If v is
     * given, it then marks that tab with key and flag, and shows the cancel button in place of the
     * name title.
     */
    private void updateSortState(View v, String key, int flag) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTag(tabKeys.get(i) + "_0");
            ((ImageView) tabViews.get(i).findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this.ctx.getTheme()));
        }
        recyclerView.scrollToPosition(0);
        if (v != null) {

            // The tag written here is the order that the tab's next tap will read and advance.
            v.setTag(key + "_" + flag);
            cancelSortButton.setVisibility(View.VISIBLE);
            nameTitle.setVisibility(View.GONE);
            if (flag == 1) {
                ((ImageView) v.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, this.ctx.getTheme()));
            } else if (flag == 2) {
                ((ImageView) v.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, this.ctx.getTheme()));
            } else if (flag == 0) {
                ((ImageView) v.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, this.ctx.getTheme()));
            }
        } else {
            cancelSortButton.setVisibility(View.GONE);
            nameTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_cancel_sort) {
            if (originalItems != null) {
                items = new ArrayList<>(originalItems);
                adapter.notifyDataSetChanged();
            }
            updateSortState(null, null, 0);
        }
    }

    /**
     * Cleared at the start of each bindItem and filled by createCellView, so it holds the cells of
     * the most recently bound row.
     */
    List<View> tempCellViews = new ArrayList();
}
