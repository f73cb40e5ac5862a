/*
 * Shows a table of index gain figures with a fixed name and code column and six yield columns that
 * scroll sideways together, under header titles that sort the rows. When a drag is mostly
 * horizontal, the view intercepts it and scrollContent turns it into an x offset. A Scroller
 * throws the content further after release, and computeScroll applies its position frame by frame.
 * scrollContent clamps the offset and applies it to the header container and to every attached
 * row. setDetailData fills items and a copy in originalItems, then requests coupon flags that mark
 * rows with an icon. Each title click cycles its column through unsorted, descending and
 * ascending, and the state is kept in the title view's tag.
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
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.index.model.GainListRsp;
import com.sollenex.android.stockmodule.fund.index.protocols.CodesParamProvider;
import com.sollenex.android.stockmodule.fund.index.protocols.DetailCallback;
import com.sollenex.android.stockmodule.fund.index.protocols.DetailPage;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指数估值列表汇总 内页
 */
public class EvaRankGainListDetailView extends DetailPage implements View.OnClickListener {
    /**
     * Number of yield columns built per row and per header; both the horizontal scroll limit and
     * the fling bound multiply by it.
     */
    public static int VISIBLE_ITEM_COUNT = 6;

    /**
     * How many columns fit beside the fixed 160dp area, as a fraction: (screen width − 160dp) /
     * columnWidth, e.g. (1080 − 480) / 300 = 2.0 on a 1080px screen at 3x density.
     */
    double itemWidth;
    /**
     * scrollContent sets -1 when it clamps at the left edge and 1 when it clamps at the right
     * edge. onInterceptTouchEvent uses it to let the parent take a drag that pushes further past
     * that edge, and resets it to 0 otherwise.
     */
    int scrollDirection; //-1、1
    RecyclerView recyclerView;
    LinearLayout nameContainer;
    ListAdapter2 adapter;
    ImageView cancelSortIcon;
    TextView nameTitle;
    View title3y, title2y, title1yb;
    View titleYearToDate;
    View titleSinceBase;
    View title1y;

    /**
     * 水平滚动用Scroller
     */
    int scrollX;
    /**
     * Drives the fling animation; computeScroll pushes its current x through scrollContent.
     */
    Scroller scroller;
    /**
     * Set through setCallback, which casts any DetailCallback to this type, so callers must pass
     * an ItemClickCallback or the cast throws.
     */
    ItemClickCallback callback;

    /**
     * 滑动阈值及惯性滚动的速度阈值
     */
    int touchSlop;
    /**
     * A release slower than this in px per second only ends the drag, while a faster one starts a
     * fling; maxFlingVelocity caps the measured speed.
     */
    int minFlingVelocity;
    int maxFlingVelocity;
    /**
     * 追踪滑动的速率
     */
    VelocityTracker velocityTracker;

    /**
     * 存储标题集合
     */
    List<View> titleViews = new ArrayList<>();
    /**
     * Sort keys in the same order as titleViews, so index i pairs a header with the key used to
     * rebuild its "key_0" tag.
     */
    List<String> titleKeys = new ArrayList<>();
    /**
     * 是否需要按涨跌显示颜色
     */
    boolean needColor = false;

    /**
     * 列表数据源
     */
    List<Object> items = new ArrayList<>();
    /**
     * 列表原始数据源
     */
    List<Object> originalItems = new ArrayList<>();
    /**
     * Coupon flags by index code, merged from each coupon response; a row shows its coupon icon
     * only when its code maps to 1.
     */
    private Map<String, Integer> countMap = new HashMap<>();

    /**
     * 一列的宽度
     */
    int columnWidth = ResourceUtil.getDimensionPixelSize(R.dimen.common_100dp);
    /**
     * 滑动用变量
     */
    int downX = 0;
    int downY = 0;
    int deltaY = 0;
    int deltaX = 0;
    int downScrollX = 0;
    /**
     * Used only as the per-column step in the fling's upper bound, VISIBLE_ITEM_COUNT *
     * titleWidth; scrollContent applies the tighter clamp.
     */
    int titleWidth = ResourceUtil.getDimensionPixelSize(R.dimen.common_80dp);
    /**
     * A drag that starts less than this distance above the view's bottom edge never scrolls
     * horizontally, in both the intercept check and the touch check.
     */
    int minScrollThreshold = ResourceUtil.getDimensionPixelSize(R.dimen.common_50dp);

    /**
     * Cleared on each row bind and refilled with that row's six cells, so it holds the cells of
     * the most recently bound row.
     */
    List<View> itemViews = new ArrayList<>();
    Context context;

    /**
     * Builds the whole view tree during construction, so the data setters can be called right
     * after.
     */
    public EvaRankGainListDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @Override
    public void setCallback(DetailCallback callback) {
        this.callback = (ItemClickCallback) callback;
    }

    public void setNeedColor(boolean needColor) {
        this.needColor = needColor;
    }

    void initViews() {
        // The layout is inflated without attaching and then added, so its root becomes a child of
        // this page and the findViewById calls below search inside it.
        View view = LayoutInflater.from(this.context).inflate(R.layout.evaluate_detail_view, this, false);
        this.addView(view);
        recyclerView = findViewById(R.id.rv_evaluation);
        nameContainer = findViewById(R.id.ll_yield_name_container);
        cancelSortIcon = findViewById(R.id.iv_cancel_sort);
        cancelSortIcon.setOnClickListener(this);
        nameTitle = findViewById(R.id.tv_name_title);

        // Must be set before any scroll, since scrollContent's right limit depends on it.
        itemWidth = (DisplayUtils.getScreenWidthCompat(context) - DisplayUtils.dipToPxFloat(160)) / columnWidth;

        // The adapter must exist before setItems or a coupon response calls notifyDataSetChanged.
        initRecyclerView();
        addTitleViews();
        /**
         * 初始化Scroller
         */
        initScroller();
    }

    private void initScroller() {
        // DecelerateInterpolator makes flings slow down towards their end.
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();//系统可识别为滑动的阈值
        Log.d("DJ_Feature", "mTouchSlop: " + touchSlop);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();//判断滑动的最小速度
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();//判断滑动的最大速度
    }

    private void initRecyclerView() {
        adapter = new ListAdapter2();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Rows that scroll into view are bound without any horizontal offset. Each
                // vertical scroll therefore re-applies the header's current x to every attached
                // row, keeping the columns aligned with the titles.
                scrollContent(nameContainer.getScrollX());
            }
        });
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset advances the fling and returns false once it ends. While the fling
        // runs, the new x is applied and postInvalidate requests another frame, which calls this
        // method again.
        if (scroller.computeScrollOffset()) {
            scrollContent(scroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean isIntercept = false;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps ancestors from taking the gesture until the move checks decide whether it
                // is horizontal.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) e.getX();
                downY = (int) e.getY();
                // Stops a running fling so a new touch holds the content where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // Base offset for the drag; onTouchEvent scrolls to downScrollX − deltaX.
                downScrollX = nameContainer.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) e.getX();
                int currentY = (int) e.getY();
                deltaX = currentX - downX;
                deltaY = currentY - downY;
                Log.d("DJ_Feature", "mDeltaX = " + deltaX);
                Log.d("DJ_Feature", "mDeltaY = " + deltaY);
                // At the right edge a leftward drag (negative deltaX) cannot scroll any further,
                // so the parent may take it, while a rightward drag returns to this view. The left
                // edge works the same way with the signs swapped.
                if (scrollDirection > 0) {
                    if (deltaX < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        scrollDirection = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (scrollDirection < 0) {
                    if (deltaX > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        scrollDirection = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Intercepts when the drag is more than twice as wide as it is tall, goes beyond
                // touchSlop and started more than minScrollThreshold above the bottom. For
                // example, deltaX 40 with deltaY 15 and a slop of 24 intercepts, while deltaX 40
                // with deltaY 25 does not.
                if ((Math.abs(deltaX) > 2 * Math.abs(deltaY) && Math.abs(deltaX) > touchSlop) && (getHeight() - downY > minScrollThreshold)) {
                    Log.d("DJ_Feature", "onInterceptTouchEvent:  拦截");
                    isIntercept = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Without an intercept, the children (the list rows and titles) keep the event.
        return isIntercept || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the tracker, so the release velocity covers the whole drag.
        addVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                VelocityTracker velocityTracker = this.velocityTracker;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                // The velocity is negated because a leftward swipe (negative x speed) must grow
                // the scroll offset, just as in the drag path.
                if (Math.abs(velocityX) > minFlingVelocity) {
                    fling(-velocityX);
                }
                // Released on up and cancel; the next event obtains a fresh tracker.
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY is not updated here; the check below reuses the value stored by
                // onInterceptTouchEvent's last move.
                deltaX = (int) event.getX() - downX;
                if ((Math.abs(deltaX) > 2 * Math.abs(deltaY) && Math.abs(deltaX) > touchSlop) && (getHeight() - downY > minScrollThreshold)) {
                    // Dragging left gives a negative deltaX, so the offset grows; e.g. downScrollX
                    // 100 with deltaX −60 scrolls to 160.
                    scrollContent(downScrollX - deltaX);
                }
                break;
            default:
                break;
        }
        return true;
    }

    void fling(int velocityX) {
        // Starts from the header's current offset, bounded to x 0..VISIBLE_ITEM_COUNT * titleWidth
        // with no vertical motion; invalidate triggers the first computeScroll.
        scroller.fling(nameContainer.getScrollX(), nameContainer.getScrollY(), velocityX, 0, 0, VISIBLE_ITEM_COUNT * titleWidth, 0, 0);
        invalidate();
    }

    /**
     * 添加velocityTracker
     */
    void addVelocityTracker(MotionEvent event) {
        // Obtained lazily; recycleVelocityTracker sets it back to null after each gesture.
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

    void scrollContent(int x) {
        // Negative offsets are clamped to 0 and mark the left edge.
        if (x < 0) {
            x = 0;
            scrollDirection = -1;
        }
        //限制最大滚动距离：超出可见部分的标题宽度+最后的边距
        Log.d("DJ_Feature", "SHOW_ITEM_COUNT: " + itemWidth);
        // The right limit is the width of the columns that don't fit plus 30dp. With itemWidth
        // 2.0, columnWidth 300px and 3x density: (6 - 2) * 300 + 90 = 1290px.
        if (Math.abs(x) > (VISIBLE_ITEM_COUNT - itemWidth) * columnWidth + (DisplayUtils.dipToPxFloat(30))) {
            x = (int) ((VISIBLE_ITEM_COUNT - itemWidth) * columnWidth + (DisplayUtils.dipToPxFloat(30)));
            Log.d("DJ_Feature", "move: 超出");
            scrollDirection = 1;
        }
        // The header and every attached row's yield container get the same x, which keeps each
        // column under its title. Rows that are not attached are aligned later by the list's
        // scroll listener.
        nameContainer.scrollTo(x, 0);
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Assumes every child holder is an ItemViewHolder, which holds because the adapter
            // only creates that type.
            ItemViewHolder viewHolder = (ItemViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            viewHolder.yieldContainer.scrollTo(x, 0);
        }
    }

    @Override
    public void setDetailData(CodesParamProvider provider) {
        // null is ignored and leaves the current rows, color flag and coupon flags as they are.
        if (provider == null) {
            return;
        }
        needColor = provider.isNeedColor();
        // Only GainListRsp fills the rows; other providers still update needColor and request
        // coupon flags.
        if (provider instanceof GainListRsp) {
            //涨幅列表数据
            GainListRsp rsp = (GainListRsp) provider;
            setItems(rsp.items, 0);
        }
        //获取补贴信息
        String code = provider.getCodesParam();
        loadCouponInfo(code);
    }

    private void loadCouponInfo(String codes) {
        // Without hostActivity no coupon request is made, and the icons keep their current state.
        if (hostActivity == null) {
            return;
        }
        // The query holds a single "codes" property with the provider's code string and is sent as
        // a GET.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("codes", codes);
        FundApi.requestWithClient("/coupon/indexeva/batch", "get", jsonObject, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement result) {
                // Expects a "data" object whose members map index codes to integer flags.
                JsonObject data = result.getAsJsonObject().get("data").getAsJsonObject();
                Gson gson = new Gson();
                Map<String, Integer> map = gson.fromJson(data, new TypeToken<Map<String, Integer>>() {
                }.getType());
                // putAll keeps flags from earlier responses and overwrites the flags of repeated
                // codes.
                countMap.putAll(map);
                adapter.notifyDataSetChanged();
            }

            // Failures are ignored; rows keep whatever icons they already show.
            @Override
            public void onFailure() {
            }
        }, hostActivity);
    }

    public void setItems(List items, int type) {
        // The type argument is stored in scrollX, the same field the title click uses to hold the
        // header offset.
        this.scrollX = type;
        // A null or empty list is ignored, so the previous rows stay on screen.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);

            // A second copy is kept so the unsorted order can be restored after title sorting,
            // which reorders items in place.
            this.originalItems.clear();
            this.originalItems.addAll(items);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加标题
     */
    private void addTitleViews() {
        // The first three headers are the three calendar years before the current one, e.g. Y−3,
        // Y−2 and Y−1 when the current year is Y.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        title3y = createTitleView(currentYear - 3 + "年");
        // Tags take the form "key_state", with state 0 unsorted, 1 descending and 2 ascending;
        // titleClickListener reads and advances it.
        title3y.setTag("3yb_0");
        title3y.setOnClickListener(titleClickListener);
        // The header order here must match the cell order in bindItem, or values would sit under
        // the wrong titles.
        nameContainer.addView(title3y);
        titleViews.add(title3y);
        titleKeys.add("3yb");

        title2y = createTitleView(currentYear - 2 + "年");
        title2y.setTag("2yb_0");
        title2y.setOnClickListener(titleClickListener);
        nameContainer.addView(title2y);
        titleViews.add(title2y);
        titleKeys.add("2yb");

        title1yb = createTitleView(currentYear - 1 + "年");
        title1yb.setTag("1yb_0");
        title1yb.setOnClickListener(titleClickListener);
        nameContainer.addView(title1yb);
        titleViews.add(title1yb);
        titleKeys.add("1yb");

        titleYearToDate = createTitleView("今年以来");
        titleYearToDate.setTag("ty_0");
        titleYearToDate.setOnClickListener(titleClickListener);
        nameContainer.addView(titleYearToDate);
        titleViews.add(titleYearToDate);
        titleKeys.add("ty");


        titleSinceBase = createTitleView("成立以来");
        titleSinceBase.setTag("base_0");
        titleSinceBase.setOnClickListener(titleClickListener);
        nameContainer.addView(titleSinceBase);
        titleViews.add(titleSinceBase);
        titleKeys.add("base");


        title1y = createTitleView("年化收益");
        title1y.setTag("1y_0");
        title1y.setOnClickListener(titleClickListener);
        nameContainer.addView(title1y);
        titleViews.add(title1y);
        titleKeys.add("1y");

    }

    /**
     * 生成一个标题
     */
    private View createTitleView(String nameText) {
        View nameView = LayoutInflater.from(context).inflate(R.layout.yield_title_view, nameContainer, false);
        TextView nameTv = nameView.findViewById(R.id.tv_yield_name);
        nameTv.setText(nameText);
        // 90dp wide plus a 10dp right margin, the same as each row cell from createItemView, so
        // titles and values share column positions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtils.dipToPxFloat(90), -1);
        params.setMargins(0, 0, (int) DisplayUtils.dipToPxFloat(10), 0);
        nameView.setLayoutParams(params);
        return nameView;
    }

    /**
     * 生成一个相同宽度的view,用于添加到列表中对齐
     */
    private View createItemView(String s, LinearLayout parent, String tagValue, boolean isNeedPercent) {
        // null is treated as an empty value and shown as "--".
        if (s == null) {
            s = "";
        }
        View nameView = LayoutInflater.from(context).inflate(R.layout.scrollable_fund_item, parent, false);
        // The tag carries the sort key of the column this cell belongs to.
        nameView.setTag(tagValue);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtils.dipToPxFloat(90), -1);
        params.setMargins(0, 0, (int) DisplayUtils.dipToPxFloat(10), 0);
        nameView.setLayoutParams(params);
        //存储view,后面数据变化好改变数据
        itemViews.add(nameView);
        if (s != null && !TextFormatter.isEmpty(s)) {
            // Parsed with Double.valueOf, so a non-empty value must be numeric text.
            double nameFloat = Double.valueOf(s);
            // Positive values get a leading "+", and all values get two decimals; e.g. "3.456"
            // shows "+3.46%", "-1.2" shows "-1.20%" and "0" shows "0.00%".
            if (isNeedPercent) {
                ((TextView) nameView.findViewById(R.id.title)).setText(String.format(nameFloat > 0 ? "+%.2f" : "%.2f", nameFloat) + "%");
            } else {
                ((TextView) nameView.findViewById(R.id.title)).setText(String.format(nameFloat > 0 ? "+%.2f" : "%.2f", nameFloat));
            }
            // Colors apply only when needColor is set; otherwise the layout's text color stays.
            if (needColor) {
                if (nameFloat > 0) {
                    ((TextView) nameView.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_up));
                } else if (nameFloat < 0) {
                    ((TextView) nameView.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_down));
                } else {
                    ((TextView) nameView.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_balance));
                }
            }
        } else {
            ((TextView) nameView.findViewById(R.id.title)).setText("--");
        }
        return nameView;
    }

    /**
     * Holds one row: the fixed name and code, the yield container that scrollContent scrolls, an
     * evaluation text hidden for gain rows, and the coupon icon.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        LinearLayout yieldContainer;
        TextView evaluateView;
        ImageView couponIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.codeView = itemView.findViewById(R.id.tv_code);
            yieldContainer = itemView.findViewById(R.id.yeild_container);
            evaluateView = itemView.findViewById(R.id.tv_evaluate);
            couponIcon = itemView.findViewById(R.id.iv_coupon);
        }
    }

    /**
     * Binds rows from the items field, which it reads on each call, so replacing items with a new
     * list takes effect after notifyDataSetChanged.
     */
    public class ListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ListAdapter2() {
            super();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        public ItemViewHolder createItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.landscape_rv_item, parent, false);
            return new ItemViewHolder(view);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            final Object object = items.get(position);

            // Only gain-list beans are bound; any other object leaves the recycled holder showing
            // its previous content.
            if (object instanceof GainListRsp.ItemsBean) {
                final GainListRsp.ItemsBean itemBean = ((GainListRsp.ItemsBean) object);
                holder.codeView.setText(itemBean.index_code);
                holder.nameView.setText(itemBean.index_name);
                // Before any coupon flags arrive, the icon is left untouched. Once flags exist, a
                // code with no flag or with a value other than 1 hides the icon.
                if (countMap != null && countMap.size() > 0) {
                    boolean containsKey = countMap.get(itemBean.index_code) == null ? false : countMap.get(itemBean.index_code).equals(1);
                    holder.couponIcon.setVisibility(containsKey ? View.VISIBLE : View.GONE);
                }
                holder.evaluateView.setVisibility(View.GONE);
                // Recycled rows are emptied and rebuilt with six fresh cells on each bind, in the
                // same order as addTitleViews.
                holder.yieldContainer.removeAllViews();
                itemViews.clear();
                holder.yieldContainer.addView(createItemView(((GainListRsp.ItemsBean) object).nav_gr_last3y, holder.yieldContainer, "3yb", true));
                holder.yieldContainer.addView(createItemView(((GainListRsp.ItemsBean) object).nav_gr_last2y, holder.yieldContainer, "2yb", true));
                holder.yieldContainer.addView(createItemView(((GainListRsp.ItemsBean) object).nav_gr_last1y, holder.yieldContainer, "1yb", true));
                holder.yieldContainer.addView(createItemView(((GainListRsp.ItemsBean) object).nav_grlty, holder.yieldContainer, "ty", true));
                holder.yieldContainer.addView(createItemView(((GainListRsp.ItemsBean) object).nav_grbase, holder.yieldContainer, "base", true));
                holder.yieldContainer.addView(createItemView(((GainListRsp.ItemsBean) object).annual_yield, holder.yieldContainer, "1y", true));
                holder.evaluateView.setVisibility(View.GONE);
                // The listener captures this row's bean, so a click reports the code and name of
                // the item bound at that time.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(itemBean.index_code, itemBean.index_name);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * 处理标题的点击事件
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tag of "ty_2" gives the key "ty" and a previous state of 2.
            final String sortKey = v.getTag().toString().split("_")[0];
            // The header offset is saved before the list is rebuilt and re-applied at the end, so
            // the visible columns do not jump.
            scrollX = nameContainer.getScrollX();
            // States cycle 0 → 1 → 2 → 0, so a third click on the same title returns to the
            // original order; e.g. "ty_2" gives 3, which wraps to 0.
            int state = Integer.valueOf(v.getTag().toString().split("_")[1]) + 1;
            if (state > 2) {
                state = 0;
            }
            if (state == 0) {
                if (originalItems != null) {
                    // A fresh copy replaces items, leaving originalItems unchanged for later
                    // restores.
                    items = new ArrayList<>(originalItems);
                }
                updateSortState(null, null, 0);
            } else {
                final int finalState = state;
                // Sorts items in place; every element must be an ItemsBean, since the comparator
                // casts without checking.
                Collections.sort(items, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Double d1 = Double.valueOf(0);
                        Double d2 = Double.valueOf(0);
                        d1 = getYieldValue((GainListRsp.ItemsBean) o1, sortKey);
                        d2 = getYieldValue((GainListRsp.ItemsBean) o2, sortKey);
                        // Missing values (NaN) become -10000, so they sort last in descending
                        // order and first in ascending order.
                        if (d1.isNaN()) {
                            d1 = (double) (-10000);
                        }
                        if (d2.isNaN()) {
                            d2 = (double) (-10000);
                        }
                        // Double.compare(d2, d1) puts larger values first; state 1 keeps that
                        // descending order and state 2 negates it for ascending.
                        return (finalState == 1 ? 1 : -1) * Double.compare(d2, d1);
                    }
                });
                // Passes the clicked title so its tag stores the new state while all other titles
                // return to 0.
                updateSortState(v, sortKey, state);
            }
            adapter.notifyDataSetChanged();
            scrollContent(scrollX);
        }
    };

    /**
     * Maps a sort key to the matching string field of the bean and parses it; a null bean, empty
     * text or unknown key gives NaN.
     */
    private Double getYieldValue(GainListRsp.ItemsBean itemsBean, String sortKey) {
        Double d = null;
        if (itemsBean == null) {
            return Double.NaN;
        }
        switch (sortKey) {
            case "3yb":
                String nav_last3y = itemsBean.nav_gr_last3y;
                d = TextFormatter.isEmpty(nav_last3y) ? Double.NaN : Double.valueOf(itemsBean.nav_gr_last3y);
                break;
            case "2yb":
                String nav_last2y = itemsBean.nav_gr_last2y;
                d = TextFormatter.isEmpty(nav_last2y) ? Double.NaN : Double.valueOf(itemsBean.nav_gr_last2y);
                break;
            case "1yb":
                String nav_last1y = itemsBean.nav_gr_last1y;
                d = TextFormatter.isEmpty(nav_last1y) ? Double.NaN : Double.valueOf(itemsBean.nav_gr_last1y);
                break;
            case "ty":
                String nav_lty = itemsBean.nav_grlty;
                d = TextFormatter.isEmpty(nav_lty) ? Double.NaN : Double.valueOf(itemsBean.nav_grlty);
                break;
            case "1y":
                String nav_annual_yield = itemsBean.annual_yield;
                d = TextFormatter.isEmpty(nav_annual_yield) ? Double.NaN : Double.valueOf(itemsBean.annual_yield);
                break;
            case "base":
                String nav_grbase = itemsBean.nav_grbase;
                d = TextFormatter.isEmpty(nav_grbase) ? Double.NaN : Double.valueOf(itemsBean.nav_grbase);
                break;
            default:
                d = Double.NaN;
                break;
        }
        return d;
    }

    /**
     * 根据当前点击的状态更新
     */
    private void updateSortState(View v, String tag, int state) {
        // Every title is first reset to state 0 with the default icon, so at most one column shows
        // a sort direction.
        for (int i = 0; i < titleViews.size(); i++) {
            titleViews.get(i).setTag(titleKeys.get(i) + "_" + 0);
            ((ImageView) titleViews.get(i).findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
        }
        // A clicked title swaps the name heading for the cancel icon; with no title, the heading
        // returns and the icon is hidden.
        if (v != null) {
            v.setTag(tag + "_" + state);
            cancelSortIcon.setVisibility(VISIBLE);
            nameTitle.setVisibility(GONE);
            if (state == 1) { //降序
                ((ImageView) v.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
            } else if (state == 2) { //升序
                ((ImageView) v.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
            } else if (state == 0) {
                ((ImageView) v.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            }
        } else {
            cancelSortIcon.setVisibility(GONE);
            nameTitle.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Restores the unsorted order from originalItems and clears every title's sort state, the
        // same result as cycling a title back to 0.
        if (v.getId() == R.id.iv_cancel_sort) {
            if (originalItems != null) {
                items = new ArrayList<>(originalItems);
                adapter.notifyDataSetChanged();
            }
            updateSortState(null, null, 0);
        }
    }

    /**
     * The callback type that setCallback expects; onItemClick receives the clicked row's index
     * code and name.
     */
    public interface ItemClickCallback extends DetailCallback {
        public void onItemClick(String code, String name);
    }
}
