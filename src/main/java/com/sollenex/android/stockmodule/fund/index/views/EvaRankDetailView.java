/*
 * Shows a ranked list of index valuation rows whose seven value columns (PE, PE percentile, PB, PB
 * percentile, ROE, dividend rate and start date) scroll sideways together with a header strip,
 * while each row's name, code and valuation label sit outside the scrolled containers.
 * setDetailData fills both a display list and an untouched copy of the original order, then
 * requests per-code coupon flags that toggle an icon on each row. Tapping a header title sorts the
 * display list through a three-state cycle stored in the title's tag, and the cancel icon restores
 * the original order. Horizontal drags are intercepted from the rows and turned into one offset by
 * scrollColumns. A Scroller polled in computeScroll carries flings, and edgeState hands further
 * outward drags to the parent once a column edge is reached.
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
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.index.model.IndexEvaRankRsp;
import com.sollenex.android.stockmodule.fund.index.protocols.CodesParamProvider;
import com.sollenex.android.stockmodule.fund.index.protocols.DetailCallback;
import com.sollenex.android.stockmodule.fund.index.protocols.DetailPage;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaRankDetailView extends DetailPage implements View.OnClickListener {
    /**
     * titleViews and sortKeys are index-aligned: initTitles adds one entry to each per column, and
     * updateSortIndicator rebuilds each title's tag from the key at the same index.
     */
    List<View> titleViews = new ArrayList<>();
    Context context;
    RankAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout yieldNameContainer;
    View pbTitle;
    View peTitle;
    View roeTitle;
    View dividendRateTitle;
    View timeTitle;
    View pePercentTitle;
    View pbPercentTitle;
    /**
     * Horizontal offset that bindRankItem applies to freshly bound rows. Only setItems, a sort tap
     * and the cancel icon refresh it, so during a drag it can lag behind the header's live offset.
     */
    int scrollX;
    List<String> sortKeys = new ArrayList<>();
    TextView nameTitle;
    ImageView cancelSortIcon;
    boolean needColor = false;
    /**
     * displayItems is what the adapter shows and is sorted in place; originalItems keeps the order
     * last passed to setItems so unsorting can copy it back.
     */
    List<Object> displayItems = new ArrayList<>();
    List<Object> originalItems = new ArrayList<>();
    /**
     * Column width used for every offset limit; each value and title view is laid out 90dp wide
     * with a 10dp right margin.
     */
    int itemWidth = ResourceUtil.getDimensionPixelSize(R.dimen.common_100dp);
    /**
     * Fractional count of value columns that fit beside the fixed left part, set once in
     * initViews.
     */
    double visibleColumnCount;
    OnRankItemClickListener callback;
    /**
     * Flag per index code from the batch coupon request; a value of 1 shows that row's coupon
     * icon. putAll only adds or overwrites entries, so codes missing from a later response keep
     * their old flag.
     */
    private Map<String, Integer> couponFlags = new HashMap<>();

    public EvaRankDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @Override
    public void setCallback(DetailCallback callback) {
        // The cast requires the callback to implement OnRankItemClickListener; any other
        // DetailCallback throws ClassCastException here.
        this.callback = (OnRankItemClickListener) callback;
    }

    public void setNeedColor(boolean needColor) {
        // setDetailData overwrites this from the provider, so it only lasts until the next data
        // set.
        this.needColor = needColor;
    }

    void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added by hand, so the layout params come from
        // the layout's root while this view is still the parent.
        View rootView = inflater.inflate(R.layout.evaluate_detail_view, this, false);
        addView(rootView);

        recyclerView = findViewById(R.id.rv_evaluation);
        yieldNameContainer = findViewById(R.id.ll_yield_name_container);
        nameTitle = findViewById(R.id.tv_name_title);
        cancelSortIcon = findViewById(R.id.iv_cancel_sort);
        cancelSortIcon.setOnClickListener(this);

        // Screen width minus the fixed 160dp left part, divided by the column width. With a 1080px
        // screen, 160dp = 480px and itemWidth 300px, this gives (1080 - 480) / 300 = 2.0 columns.
        visibleColumnCount = (DisplayUtils.getScreenWidthCompat(context) - DisplayUtils.dipToPxFloat(160.0F)) / itemWidth;
        Log.d("DJ_Feature", "SHOW_ITEM_COUNT: " + visibleColumnCount);

        // initTitles needs yieldNameContainer found above, and the scroller must exist before
        // touch handling or computeScroll uses it.
        initRecyclerView();
        initTitles();
        initScroller();
    }

    Scroller scroller;

    int touchSlop;

    int minFlingVelocity;

    int maxFlingVelocity;

    private void initScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Platform thresholds scaled to the display: touchSlop is the smallest move treated as a
        // drag, and the fling velocities bound what counts as a fling and its top speed.
        touchSlop = configuration.getScaledTouchSlop();
        Log.d("DJ_Feature", "mTouchSlop: " + touchSlop);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Static, so one value is shared by every instance. It matches the seven value columns built
     * in initTitles and bindRankItem, and sets both the fling bound and the clamp in
     * scrollColumns.
     */
    public static int maxVisibleColumns = 7;

    private void initRecyclerView() {
        adapter = new RankAdapter();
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
                // Rows that scroll into view vertically get bound with the stored scrollX, which
                // can differ from the header; re-applying the header's live offset keeps newly
                // attached rows aligned.
                int scrollX = yieldNameContainer.getScrollX();
                scrollColumns(scrollX);
            }
        });
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame reads the next x from the scroller, applies it to all
        // columns and schedules another frame; once computeScrollOffset returns false the loop
        // stops.
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            scrollColumns(currX);
            postInvalidate();
        }
    }

    // -1: clamped at the left edge, 1: clamped at the right edge, 0: in between
    int edgeState;
    /**
     * Touch state shared by onInterceptTouchEvent and onTouchEvent: the down point, the latest
     * deltas and the column offset when the finger went down.
     */
    int downX = 0;
    int downY = 0;
    int deltaY = 0;
    int deltaX = 0;
    int scrollXAtDown = 0;
    /**
     * A drag only counts when it starts more than this distance above the view's bottom edge.
     */
    int minDragHeight = ResourceUtil.getDimensionPixelSize(R.dimen.common_50dp);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with the parent blocked from stealing events; the edgeState
                // branch below may release it again.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) event.getX();
                downY = (int) event.getY();
                // A new touch stops a running fling, and scrollXAtDown is read after that, so the
                // drag continues from where the fling stopped.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                scrollXAtDown = yieldNameContainer.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = (int) event.getX() - downX;
                deltaY = (int) event.getY() - downY;
                Log.d("DJ_Feature", "mDeltaX = " + deltaX);
                Log.d("DJ_Feature", "mDeltaY = " + deltaY);
                // At the right edge, a finger moving left (deltaX < 0) would push the columns
                // further out, so the parent may take the gesture; moving back inward clears the
                // edge and blocks the parent again. The left edge mirrors this with deltaX > 0.
                if (edgeState > 0) {
                    if (deltaX < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        edgeState = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (edgeState < 0) {
                    if (deltaX > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        edgeState = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Intercepts only a clearly horizontal drag: |deltaX| must exceed twice |deltaY|
                // and the touch slop. With deltaX 40, deltaY 15 and slop 24, 40 > 30 and 40 > 24,
                // so rows stop getting the gesture.
                if (Math.abs(deltaX) > Math.abs(deltaY) * 2 && Math.abs(deltaX) > touchSlop && getHeight() - downY > minDragHeight) {
                    // 拦截
                    Log.d("DJ_Feature", "onInterceptTouchEvent:  拦截");
                    return true;
                }
                break;
        }
        // Otherwise the default result lets child rows keep handling the event, such as row clicks
        // and vertical list scrolling.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event that reaches this method is fed to the tracker, so the release velocity
        // reflects the moves seen here.
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Maps the finger position to an absolute offset from the drag start. Down at 300,
                // scrollXAtDown 100 and now at 200 give deltaX = 200 - 300 = -100, so the columns
                // scroll to 200. deltaY keeps the value from the last intercepted move.
                deltaX = (int) event.getX() - downX;
                // Same horizontal test as interception, so small or mostly vertical moves leave
                // the columns where they are.
                if (Math.abs(deltaX) > Math.abs(deltaY) * 2 && Math.abs(deltaX) > touchSlop && getHeight() - downY > minDragHeight) {
                    scrollColumns(scrollXAtDown - deltaX);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second (the 1000 ms unit), capped at the platform
                // maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int xVelocity = (int) velocityTracker.getXVelocity();
                if (Math.abs(xVelocity) > minFlingVelocity) {
                    // The velocity is negated because a finger moving left (negative x velocity)
                    // should increase the scroll offset, moving content to the right.
                    flingColumns(-xVelocity);
                }
                recycleVelocityTracker();
                break;
        }
        // Always consumes the event, so once the gesture is handled here it does not go to the
        // parent.
        return true;
    }

    void flingColumns(int velocityX) {
        // The scroller may run up to maxVisibleColumns * itemWidth (7 * 300 = 2100px in the
        // example), but scrollColumns clamps each frame to its smaller limit, for example 1590px.
        scroller.fling(yieldNameContainer.getScrollX(), yieldNameContainer.getScrollY(), velocityX, 0,
                0, maxVisibleColumns * itemWidth, 0, 0);
        invalidate();
    }

    VelocityTracker velocityTracker;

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
     * Applies one horizontal offset to the header and to every attached row, so the value columns
     * stay aligned. A negative offset clamps to 0 and marks the left edge. An offset past
     * (maxVisibleColumns - visibleColumnCount) * itemWidth + 30dp clamps there and marks the right
     * edge. With itemWidth 300px, visibleColumnCount 2.0 and 30dp = 90px, the limit is 5 * 300 +
     * 90 = 1590px. An offset strictly between the two edges clears edgeState.
     */
    void scrollColumns(int scrollX) {
        // An offset of exactly 0 passes neither this test nor the next one, so edgeState keeps its
        // previous value at 0.
        if (scrollX > 0 && scrollX < (int) ((maxVisibleColumns - visibleColumnCount) * itemWidth + DisplayUtils.dipToPxFloat(30.0F))) {
            edgeState = 0;
        }
        if (scrollX < 0) {
            edgeState = -1;
            scrollX = 0;
        }

        if (Math.abs(scrollX) > (maxVisibleColumns - visibleColumnCount) * itemWidth + DisplayUtils.dipToPxFloat(30.0F)) {
            scrollX = (int) ((maxVisibleColumns - visibleColumnCount) * itemWidth + DisplayUtils.dipToPxFloat(30.0F));
            Log.d("DJ_Feature", "move: 超出");
            edgeState = 1;
        }
        yieldNameContainer.scrollTo(scrollX, 0);
        // Only rows currently attached to the RecyclerView are moved; rows bound later take
        // scrollX from bindRankItem, and onScrolled corrects them.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RankViewHolder holder = (RankViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            holder.yieldContainer.scrollTo(scrollX, 0);
        }
    }

    @Override
    public void setDetailData(CodesParamProvider provider) {
        if (provider == null) {
            return;
        }
        // needColor is read before setItems so the first bind already colors values by sign.
        needColor = provider.isNeedColor();
        if (provider instanceof IndexEvaRankRsp) {
            // Only an IndexEvaRankRsp provider supplies rows; any other provider still triggers
            // the coupon request below.
            this.setItems(((IndexEvaRankRsp) provider).items, 0);
        }
        loadCoupons(provider.getCodesParam());
    }

    private void loadCoupons(String codesParam) {
        // Without a host activity no request is made and existing coupon flags stay unchanged.
        if (hostActivity == null) {
            return;
        }
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("codes", codesParam);
        FundApi.requestWithClient("/coupon/indexeva/batch", "get", requestObj, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                // Expects a data object mapping index codes to integer flags; Gson turns it into a
                // map of code to flag.
                JsonObject data = jsonElement.getAsJsonObject().get("data").getAsJsonObject();
                Gson gson = new Gson();
                HashMap<String, Integer> map = gson.fromJson(data, new TypeToken<HashMap<String, Integer>>() {
                }.getType());
                couponFlags.putAll(map);
                // A full rebind lets bindRankItem show or hide each row's coupon icon from the
                // merged flags.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {

            }
        }, hostActivity);
    }

    public void setItems(List items, int pos) {
        // The offset is stored even when the list is empty, but then the method returns before
        // applying it.
        this.scrollX = pos;
        if (items == null || items.size() <= 0) {
            return;
        }
        displayItems.clear();
        displayItems.addAll(items);
        originalItems.clear();
        originalItems.addAll(items);
        // New data resets any active sort; the reset also scrolls the list back to its first row.
        if (cancelSortIcon.getVisibility() == View.VISIBLE) {
            updateSortIndicator(null, null, 0);
        }
        adapter.notifyDataSetChanged();
        // Aligns the header and attached rows to the requested starting offset.
        scrollColumns(scrollX);
    }

    private void initTitles() {
        // Each title's tag is "key_state", with state 0 meaning unsorted. Title order must match
        // the order bindRankItem adds value columns, or headers and values misalign.
        peTitle = createTitleView("PE");
        peTitle.setTag("pe_0");
        peTitle.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(peTitle);
        titleViews.add(peTitle);
        sortKeys.add("pe");

        pePercentTitle = createTitleView("PE百分位");
        pePercentTitle.setTag("pePercent_0");
        pePercentTitle.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(pePercentTitle);
        titleViews.add(pePercentTitle);
        sortKeys.add("pePercent");

        pbTitle = createTitleView("PB");
        pbTitle.setTag("pb_0");
        pbTitle.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(pbTitle);
        titleViews.add(pbTitle);
        sortKeys.add("pb");

        pbPercentTitle = createTitleView("PB百分位");
        pbPercentTitle.setTag("pbPercent_0");
        pbPercentTitle.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(pbPercentTitle);
        titleViews.add(pbPercentTitle);
        sortKeys.add("pbPercent");

        roeTitle = createTitleView("ROE");
        roeTitle.setTag("roe_0");
        roeTitle.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(roeTitle);
        titleViews.add(roeTitle);
        sortKeys.add("roe");

        dividendRateTitle = createTitleView("股息率");
        dividendRateTitle.setTag("dividentRate_0");
        dividendRateTitle.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(dividendRateTitle);
        titleViews.add(dividendRateTitle);
        sortKeys.add("dividentRate");

        timeTitle = createTitleView("成立时间");
        timeTitle.setTag("time_0");
        timeTitle.setOnClickListener(sortClickListener);
        yieldNameContainer.addView(timeTitle);
        titleViews.add(timeTitle);
        sortKeys.add("time");
    }

    private View createTitleView(String title) {
        // Uses the same 90dp width and 10dp margin as the value views so header and row columns
        // line up.
        View view = LayoutInflater.from(context).inflate(R.layout.yield_title_view, yieldNameContainer, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_yield_name);
        tvTitle.setText(title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) DisplayUtils.dipToPxFloat(90.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, (int) DisplayUtils.dipToPxFloat(10.0F), 0);
        view.setLayoutParams(params);
        return view;
    }

    List<View> allItemViews = new ArrayList<>();

    private View createValueView(Double val, LinearLayout parent, String tag, boolean isPercent) {
        // Rounds to two decimals; a null result becomes an empty string and is shown as "--".
        String str = TextFormatter.formatFixed(val, 2);
        if (str == null) {
            str = "";
        }
        View view = LayoutInflater.from(context).inflate(R.layout.scrollable_fund_item, parent, false);
        view.setTag(tag);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) DisplayUtils.dipToPxFloat(90.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, (int) DisplayUtils.dipToPxFloat(10.0F), 0);
        view.setLayoutParams(params);
        allItemViews.add(view);
        if (str == null || TextFormatter.isEmpty(str)) {
            ((TextView) view.findViewById(R.id.title)).setText("--");
        } else {
            // The rounded text is parsed back, so both display and sign coloring use the
            // two-decimal value; 0.004 rounds to 0.00 and gets the balance color.
            double val1 = Double.valueOf(str);
            if (isPercent) {
                ((TextView) view.findViewById(R.id.title)).setText(String.format("%.2f", val1) + "%");
            } else {
                ((TextView) view.findViewById(R.id.title)).setText(String.format("%.2f", val1));
            }
            // Only when needColor is set: positive values use the up color, negative the down
            // color and zero the balance color.
            if (needColor) {
                if (val1 > 0) {
                    ((TextView) view.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_up));
                } else if (val1 < 0) {
                    ((TextView) view.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_down));
                } else {
                    ((TextView) view.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.fund_balance));
                }
            }
        }

        return view;
    }

    private View createDateView(long time, LinearLayout parent, String tag) {
        // begin_at is taken as epoch milliseconds and shown as a calendar date such as 2015-03-20.
        String str = DateUtil.format(new Date(time), "yyyy-MM-dd");
        View view = LayoutInflater.from(context).inflate(R.layout.scrollable_fund_item, parent, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) DisplayUtils.dipToPxFloat(90.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, (int) DisplayUtils.dipToPxFloat(10.0F), 0);
        view.setLayoutParams(params);
        view.setTag(tag);
        allItemViews.add(view);
        if (str == null || TextFormatter.isEmpty(str)) {
            ((TextView) view.findViewById(R.id.title)).setText("--");
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(str);
        }

        return view;
    }

    View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the sort key and the title's current state, for example "pe_1".
            String[] split = v.getTag().toString().split("_");
            String sortKey = split[0];
            scrollX = yieldNameContainer.getScrollX();
            // Cycles through 0 (unsorted), 1 and 2
            int sortType = Integer.valueOf(split[1]) + 1;
            sortType = sortType > 2 ? 0 : sortType;
            if (sortType == 0) {
                if (originalItems != null) {
                    // A fresh copy, so the later in-place sort never changes originalItems.
                    displayItems = new ArrayList<>(originalItems);
                }
                updateSortIndicator(null, null, 0);
            } else {
                int finalSortType = sortType;
                // Every display item must be an IndexEvaRankRsp.ItemsBean or the cast throws.
                // State 1 sorts larger values first and state 2 smaller values first; values 3,
                // NaN and 5 sort as 5, 3, NaN in state 1 and NaN, 3, 5 in state 2.
                Collections.sort(displayItems, new Comparator<Object>() {
                    @Override
                    public int compare(Object o, Object t1) {
                        Double aVal = getSortValue((IndexEvaRankRsp.ItemsBean) o, sortKey);
                        Double bVal = getSortValue((IndexEvaRankRsp.ItemsBean) t1, sortKey);
                        // Missing values (NaN) become -10000, so they rank as smaller than typical
                        // values.
                        if (aVal.isNaN()) {
                            aVal = -10000d;
                        }
                        if (bVal.isNaN()) {
                            bVal = -10000d;
                        }
                        // sign 1 returns -1 when a is larger, putting larger values first; sign -1
                        // flips that.
                        int sign = finalSortType == 1 ? 1 : -1;
                        int res = 0;
                        if (aVal > bVal) {
                            res = -1 * sign;
                        } else if (aVal < bVal) {
                            res = 1 * sign;
                        }
                        return res;
                    }
                });
                // Writes the new state into the tapped title's tag so the next tap advances the
                // cycle.
                updateSortIndicator(v, sortKey, sortType);
            }
            adapter.notifyDataSetChanged();
            // The offset saved before the rebind is re-applied so the columns do not jump after
            // sorting.
            scrollColumns(scrollX);
        }
    };

    /**
     * Maps a sort key from a title tag to the matching numeric field; a null item or unknown key
     * yields NaN, which the comparator treats as -10000.
     */
    private Double getSortValue(IndexEvaRankRsp.ItemsBean item, String sortKey) {
        if (item == null) {
            return Double.NaN;
        }
        switch (sortKey) {
            case "pe":
                return item.pe;
            case "pb":
                return item.pb;
            case "pePercent":
                return item.pe_percentile;
            case "pbPercent":
                return item.pb_percentile;
            case "dividentRate":
                return item.yeild;
            case "roe":
                return item.roe;
            case "time":
                // The start time is compared as a number, so later dates count as larger.
                return (double) item.begin_at;
        }
        return Double.NaN;
    }

    private void updateSortIndicator(View view, String sortKey, int sortType) {
        // Every title first goes back to the unsorted state and default icon, so at most one title
        // shows a sort direction.
        for (int i = 0; i < titleViews.size(); i++) {
            titleViews.get(i).setTag(sortKeys.get(i) + "_0");
            ((ImageView) titleViews.get(i).findViewById(R.id.iv_sort)).setImageDrawable(
                    ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
        }
        // Any sort change or reset shows the list from its first row.
        recyclerView.scrollToPosition(0);
        if (view != null) {
            view.setTag(sortKey + "_" + sortType);
            cancelSortIcon.setVisibility(VISIBLE);
            nameTitle.setVisibility(GONE);
            // State 1 (larger first) shows the down icon, state 2 (smaller first) the up icon.
            if (sortType == 1) {
                ((ImageView) view.findViewById(R.id.iv_sort)).setImageDrawable(
                        ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
            } else if (sortType == 2) {
                ((ImageView) view.findViewById(R.id.iv_sort)).setImageDrawable(
                        ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
            } else if (sortType == 0) {
                ((ImageView) view.findViewById(R.id.iv_sort)).setImageDrawable(
                        ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            }
        } else {
            // With no sorted column, the cancel icon hides and the name title returns.
            cancelSortIcon.setVisibility(GONE);
            nameTitle.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_cancel_sort) {
            // The current header offset is saved so rebound rows keep the column position.
            scrollX = yieldNameContainer.getScrollX();
            if (originalItems != null) {
                displayItems = new ArrayList<>(originalItems);
                adapter.notifyDataSetChanged();
            }
            updateSortIndicator(null, null, 0);
        }
    }

    /**
     * Holds one row's views; yieldContainer is the horizontally scrolled strip of value columns.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        DINTextView codeView;
        LinearLayout yieldContainer;
        TextView evaluateView;
        ImageView couponIcon;

        public RankViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tv_name);
            codeView = v.findViewById(R.id.tv_code);
            yieldContainer = v.findViewById(R.id.yeild_container);
            evaluateView = v.findViewById(R.id.tv_evaluate);
            couponIcon = v.findViewById(R.id.iv_coupon);
        }
    }

    /**
     * Binds displayItems, so any change to that list needs a notify call before the rows update.
     */
    public class RankAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createRankViewHolder(parent, viewType);
        }

        public RankViewHolder createRankViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.landscape_rv_item, parent, false);
            return new RankViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindRankItem((RankViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list.
            if (displayItems == null) {
                return 0;
            }
            return displayItems.size();
        }

        public void bindRankItem(RankViewHolder holder, int position) {
            Object obj = displayItems.get(position);
            if (obj instanceof IndexEvaRankRsp.ItemsBean) {
                IndexEvaRankRsp.ItemsBean item = (IndexEvaRankRsp.ItemsBean) obj;
                holder.codeView.setText(item.index_code);
                holder.nameView.setText(item.name);

                // Icons are only touched once flags exist; before the coupon request succeeds,
                // rows keep the icon's current visibility.
                if (couponFlags != null && couponFlags.size() > 0) {
                    // Shown only when the code has a flag equal to 1; a missing code or any other
                    // value hides the icon.
                    boolean isCouponed = couponFlags.get(item.index_code) != null && couponFlags.get(item.index_code).equals(1);
                    holder.couponIcon.setVisibility(isCouponed ? View.VISIBLE : View.GONE);
                }

                // Type 99 hides the valuation label; 0, 1 and 2 show the low, mid and high labels
                // on green, orange and red backgrounds.
                if (item.eva_type_int == 99) {
                    holder.evaluateView.setText("无");
                    holder.evaluateView.setVisibility(View.GONE);
                } else {
                    switch (item.eva_type_int) {
                        case 1:
                            holder.evaluateView.setText(ResourceUtil.getString(R.string.eva_mid));
                            holder.evaluateView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_orange_ff7700));
                            holder.evaluateView.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            holder.evaluateView.setText(ResourceUtil.getString(R.string.eva_high));
                            holder.evaluateView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_red_ff4b34));
                            holder.evaluateView.setVisibility(View.VISIBLE);
                            break;
                        case 0:
                            holder.evaluateView.setText(ResourceUtil.getString(R.string.eva_low));
                            holder.evaluateView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_green_07aa31));
                            holder.evaluateView.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                Log.i("DJ_Feature", "估值: " + holder.evaluateView.getText().toString());
                // The seven column views are rebuilt on each bind, in the same order as the header
                // titles.
                holder.yieldContainer.removeAllViews();
                allItemViews.clear();

                holder.yieldContainer.addView(createValueView(item.pe, holder.yieldContainer, "pe", false));
                // Ratios are scaled to percent before formatting, so 0.1234 becomes "12.34%".
                holder.yieldContainer.addView(createValueView(item.pe_percentile * 100, holder.yieldContainer, "pePercent", true));
                holder.yieldContainer.addView(createValueView(item.pb, holder.yieldContainer, "pb", false));
                holder.yieldContainer.addView(createValueView(item.pb_percentile * 100, holder.yieldContainer, "pbPercent", true));
                holder.yieldContainer.addView(createValueView(item.roe * 100, holder.yieldContainer, "roe", true));
                holder.yieldContainer.addView(createValueView(item.yeild * 100, holder.yieldContainer, "dividentRate", true));
                holder.yieldContainer.addView(createDateView(item.begin_at, holder.yieldContainer, "time"));
                // Applies the stored offset so a freshly bound row starts aligned with the last
                // sort or data offset.
                holder.yieldContainer.scrollTo(scrollX, 0);

                // The listener captures this row's item, so a click reports the item bound at that
                // moment.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onItemClick(item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Callbacks passed to setCallback must implement this to receive the clicked row's item.
     */
    public interface OnRankItemClickListener extends DetailCallback {
        public void onItemClick(IndexEvaRankRsp.ItemsBean item);
    }
}
