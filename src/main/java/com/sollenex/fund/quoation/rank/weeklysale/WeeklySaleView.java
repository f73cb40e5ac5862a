/*
 * Shows a fund sales ranking as a vertical list in which each row carries a horizontally
 * scrollable strip of yield columns, with a matching strip of sort headers above it. Segment
 * buttons, a bottom dialog and header clicks all choose a sort type and direction through
 * selectSort. selectSort passes the list, the type, the direction and the current horizontal
 * offset to WeeklySaleAdapter, then restyles every header and button. Horizontal drags and flings
 * on this view become one shared offset, taken from the header strip's scrollX, which
 * scrollContentTo clamps and applies to the headers and to every attached row, while a
 * RecyclerView scroll listener reapplies it as rows scroll into view.
 */
package com.sollenex.fund.quoation.rank.weeklysale;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.logging.core.Logger;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.android.stockmodule.model.SaleData;

import java.util.List;

/**
 * Can only be built in code, because its one constructor takes a WindowController and a fund code
 * instead of the (Context, AttributeSet) pair that XML inflation needs.
 */
public class WeeklySaleView extends FrameLayout {
    protected TextView titleView;
    protected LinearLayout typeContainer;
    protected RecyclerView recyclerView;

    /**
     * Segment buttons for sort types 0, 2, 3 and 4. The "more" container stands for types 5 to 12,
     * which are chosen in the dialog, and shows the chosen type's short label.
     */
    protected TextView saleTab;
    protected TextView dayYieldTab;
    protected TextView weekYieldTab;
    protected TextView monthYieldTab;
    protected TextView moreText;
    protected ImageView moreImage;
    protected LinearLayout moreContainer;

    /**
     * Created once in initRecycler. showSortDialog reads its sortType to decide which dialog row
     * gets a check mark.
     */
    WeeklySaleAdapter adapter;
    WindowController windowController;
    String fundCode;

    /**
     * Header tabs for sort types 1 to 12, added to typeContainer in that order, so type t sits at
     * child position t - 1. Each tag holds "<type>_<direction>", and selectSort resets and
     * rewrites these tags on every sort change.
     */
    View netValueTab;
    View dayGainTab;
    View weekTab;
    View monthTab;
    View threeMonthTab;
    View halfYearTab;
    View yearToDateTab;
    View oneYearTab;
    View twoYearTab;
    View threeYearTab;
    View fiveYearTab;
    View sinceStartTab;


    /**
     * Pixel sizes read from dimension resources when the view is constructed. tabWidth turns a tab
     * index into a scroll offset and bounds scrolling and flings.
     */
    int tabWidth = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
    /**
     * A drag that starts within this distance of the view's bottom edge is never treated as a
     * horizontal scroll.
     */
    int minVerticalDistance = ResourceUtil.getDimensionPixelSize(R.dimen.common_50dp);

    /**
     * The controller and fund code are stored before initViews runs, because initRecycler passes
     * both to the adapter.
     */
    public WeeklySaleView(@NonNull Context context, WindowController windowController, String fundCode) {
        super(context);
        this.windowController = windowController;
        this.fundCode = fundCode;
        initViews();
    }

    /**
     * The order matters. Children must be inflated before bindViews looks them up, typeContainer
     * must be bound before tabs are added to it, and recyclerView must be bound before the adapter
     * is attached.
     */
    void initViews() {
        ViewInflater.inflate(R.layout.weekly_sale_page_layout, this);
        setBackgroundColor(ResourceUtil.getColor(R.color.white));
        bindViews();
        addTypeTabs();
        initRecycler();
        initScroller();
    }

    /**
     * Each tab starts at direction 0 in its tag and shares tabClickListener, which reads the tag
     * to learn which type was clicked. The insertion order must stay 1 to 12, because selectSort
     * scrolls to (type - 1) * tabWidth to bring a type's tab to the left edge.
     */
    void addTypeTabs() {
        netValueTab = createTypeTab("净值");
        netValueTab.setTag("1_0");
        netValueTab.setOnClickListener(tabClickListener);
        typeContainer.addView(netValueTab);

        dayGainTab = createTypeTab("日涨幅");
        dayGainTab.setTag("2_0");
        dayGainTab.setOnClickListener(tabClickListener);
        typeContainer.addView(dayGainTab);

        weekTab = createTypeTab("近1周");
        weekTab.setTag("3_0");
        weekTab.setOnClickListener(tabClickListener);
        typeContainer.addView(weekTab);

        monthTab = createTypeTab("近1月");
        monthTab.setTag("4_0");
        monthTab.setOnClickListener(tabClickListener);
        typeContainer.addView(monthTab);

        threeMonthTab = createTypeTab("近3月");
        threeMonthTab.setTag("5_0");
        threeMonthTab.setOnClickListener(tabClickListener);
        typeContainer.addView(threeMonthTab);

        halfYearTab = createTypeTab("近6月");
        halfYearTab.setTag("6_0");
        halfYearTab.setOnClickListener(tabClickListener);
        typeContainer.addView(halfYearTab);

        yearToDateTab = createTypeTab("今年以来");
        yearToDateTab.setTag("7_0");
        yearToDateTab.setOnClickListener(tabClickListener);
        typeContainer.addView(yearToDateTab);

        oneYearTab = createTypeTab("近1年");
        oneYearTab.setTag("8_0");
        oneYearTab.setOnClickListener(tabClickListener);
        typeContainer.addView(oneYearTab);

        twoYearTab = createTypeTab("近2年");
        twoYearTab.setTag("9_0");
        twoYearTab.setOnClickListener(tabClickListener);
        typeContainer.addView(twoYearTab);

        threeYearTab = createTypeTab("近3年");
        threeYearTab.setTag("10_0");
        threeYearTab.setOnClickListener(tabClickListener);
        typeContainer.addView(threeYearTab);

        fiveYearTab = createTypeTab("近5年");
        fiveYearTab.setTag("11_0");
        fiveYearTab.setOnClickListener(tabClickListener);
        typeContainer.addView(fiveYearTab);

        sinceStartTab = createTypeTab("成立以来");
        sinceStartTab.setTag("12_0");
        sinceStartTab.setOnClickListener(tabClickListener);
        typeContainer.addView(sinceStartTab);
    }

    /**
     * The adapter receives the same windowController and fundCode this view was built with.
     */
    void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new WeeklySaleAdapter(windowController, fundCode);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Vertical scrolling binds rows whose yield strips may sit at a different offset.
                // Reapplying the header strip's scrollX to every visible row after each scroll
                // step keeps the columns lined up with the headers.
                scrollContentTo(typeContainer.getScrollX());
            }
        });
    }
    /**
     * Besides looking up children, this wires the segment buttons. Each one reports an event with
     * second argument 1 and calls selectSort with toTab true, so the header strip also jumps to
     * the chosen column.
     */
    void bindViews() {
        titleView = findViewById(R.id.title);
        typeContainer = findViewById(R.id.type_container);
        recyclerView = findViewById(R.id.recycler);

        saleTab = findViewById(R.id.sale);
        dayYieldTab = findViewById(R.id.day_yeild);
        weekYieldTab = findViewById(R.id.week_yeild);
        monthYieldTab = findViewById(R.id.month_yeild);
        moreText = findViewById(R.id.more);
        moreImage = findViewById(R.id.more_image);
        moreContainer = findViewById(R.id.more_container);

        // Sale order has no header tab and always uses direction 0; setTabSelected's position 0
        // gives this button the left rounded background.
        saleTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(0, 0, true);

            }
        });
        // The day, week and month buttons select types 2, 3 and 4 with direction 1, which
        // selectSort shows as the down arrow on the matching header tab.
        dayYieldTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(2, 1, true);
            }
        });
        weekYieldTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(3, 1, true);
            }
        });
        monthYieldTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(4, 1, true);
            }
        });

        // Types 5 to 12 have no button of their own, so this control only opens the dialog.
        moreContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().report(new DJEvent(10150, 1));
                showSortDialog();

            }
        });

    }

    /**
     * Builds a bottom dialog that lists sort types 5 to 12. The dialog is shown first, and only
     * then is its window given the inflated content, bottom gravity, a slide animation and a
     * width.
     */
    void showSortDialog() {
        View dialogView = ViewInflater.inflate(R.layout.sale_sort_dialog, null);
        // Built on the host activity from windowController, not on this view's context.
        AlertDialog dialog = new AlertDialog.Builder(windowController.getHostActivity(), R.style.BottomDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(dialogView ,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        window.setWindowAnimations(R.style.slideBottomDialogWindowAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window width is set to the screen width in pixels, so the sheet spans edge to edge.
        layoutParams.width = FundViewUtils.getScreenWidth(getContext());
        window.setAttributes(layoutParams);

        // 排序

        switch (adapter.sortType) {
            // Only the current sort type gets a visible check mark, and only if it is 5 to 12. For
            // types 0 to 4 no row is checked.
            case 5:
                dialogView.findViewById(R.id.three_month_check).setVisibility(View.VISIBLE);
                break;
            case 6:
                dialogView.findViewById(R.id.six_month_check).setVisibility(View.VISIBLE);
                break;
            case 7:
                dialogView.findViewById(R.id.from_year_check).setVisibility(View.VISIBLE);
                break;
            case 8:
                dialogView.findViewById(R.id.year_check).setVisibility(View.VISIBLE);
                break;
            case 9:
                dialogView.findViewById(R.id.two_year_check).setVisibility(View.VISIBLE);
                break;

            case 10:
                dialogView.findViewById(R.id.three_year_check).setVisibility(View.VISIBLE);
                break;
            case 11:
                dialogView.findViewById(R.id.five_year_check).setVisibility(View.VISIBLE);
                break;
            case 12:
                dialogView.findViewById(R.id.all_check).setVisibility(View.VISIBLE);
                break;

        }


        // Every option dismisses the dialog, reports the event and selects its type with direction
        // 1 and toTab true. For example, the row with id two_year calls selectSort(9, 1, true).
        dialogView.findViewById(R.id.three_month).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(5, 1, true);
            }
        });

        dialogView.findViewById(R.id.six_month).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(6, 1, true);
            }
        });
        dialogView.findViewById(R.id.from_year).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(7, 1, true);
            }
        });
        dialogView.findViewById(R.id.year).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(8, 1, true);
            }
        });
        dialogView.findViewById(R.id.two_year).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(9, 1, true);
            }
        });
        dialogView.findViewById(R.id.three_year).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(10, 1, true);
            }
        });
        dialogView.findViewById(R.id.five_year).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(11, 1, true);
            }
        });
        dialogView.findViewById(R.id.all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventManager.getInstance().report(new DJEvent(10150, 1));
                selectSort(12, 1, true);
            }
        });
        // Cancel only dismisses the dialog and leaves the current sort as it was.
        dialogView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Must run before any touch handling or computeScroll uses mScroller. The slop and fling
     * velocity limits come from ViewConfiguration, so they are in pixels scaled for the device.
     */
    void initScroller() {
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        Logger.debug("mTouchSlop : " + vc.getScaledTouchSlop());
        mMinimumVelocity = vc.getScaledMinimumFlingVelocity();
        mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * Inflates one header tab against typeContainer without attaching it, so it gets layout params
     * suited to the container; the caller adds it.
     */
    View createTypeTab(String title) {
        View item = ViewInflater.inflate(R.layout.weekly_sale_title_type_item,typeContainer ,false);
        TextView textView = item.findViewById(R.id.title);
        textView.setText(title);
        return item;
    }

    // Tags are "<sortType>_<direction>"; each click cycles the direction 0 -> 1 -> 2 -> 0
    OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = (String)view.getTag();

            // A null or empty tag is ignored. A tag of "3_1" gives type 3 and direction 2, and
            // "3_2" wraps to direction 0. Because selectSort resets every other tab's tag to
            // direction 0, clicking a different tab always starts it at direction 1.
            if (!StringFormatter.isEmpty(tag)) {
                String[] tags = tag.split("_");
                int type = Integer.valueOf(tags[0]);
                int direction = Integer.valueOf(tags[1]);
                direction++;
                if (direction > 2){
                    direction= 0;
                }

                // toTab is false, so the header strip keeps its current offset instead of jumping
                // to the clicked tab.
                selectSort(type, direction, false);
                // Header clicks report with second argument 2, whereas the buttons and the dialog
                // use 1.
                EventManager.getInstance().report(new DJEvent(10150, 2));
            }

        }
    };

    /**
     * Kept so that later sort changes can pass the same list back to the adapter. It is null until
     * setData runs.
     */
    List<SaleData> saleList;

    /**
     * Hands the list to the adapter at type 0 and direction 0 with the current offset. It then
     * runs selectSort(0, 0, true), which scrolls the header strip back to 0, calls the adapter
     * again and resets all tab styles.
     */
    void setData(List<SaleData> saleList) {
        this.saleList = saleList;
        adapter.setSales(saleList, 0,0, typeContainer.getScrollX());
        selectSort(0, 0, true);
    }

    /**
     * Central sort switch. It scrolls if asked, updates the adapter, resets every header tab and
     * segment button to its plain state, then marks only the chosen one. index is a sort type from
     * 0 to 12, and direction is 0, 1 or 2.
     */
    private void selectSort(int index, int direction, boolean toTab) {
        if (toTab) {
            // Brings the chosen type's header tab to the left edge, since type t is at position t
            // - 1. For index 0 the target is -tabWidth, which scrollContentTo clamps to 0. For
            // index 12 it is 11 * tabWidth, which is clamped to 10 * tabWidth while
            // visibleTabCount is 12.
            scrollContentTo(((index - 1 ) * tabWidth));
        }
        // Runs after the scroll, so the adapter receives the new offset.
        adapter.setSales(saleList, index,direction, typeContainer.getScrollX());

        ((ImageView)netValueTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        // Reset phase: every tag returns to direction 0 and every arrow to the default, so after
        // this method only the chosen tab holds a nonzero direction.
        netValueTab.setTag("1_0");

        ((ImageView)dayGainTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        dayGainTab.setTag("2_0");


        ((ImageView)weekTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        weekTab.setTag("3_0");

        ((ImageView)monthTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        monthTab.setTag("4_0");

        ((ImageView)threeMonthTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        threeMonthTab.setTag("5_0");

        ((ImageView)halfYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        halfYearTab.setTag("6_0");

        ((ImageView)yearToDateTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        yearToDateTab.setTag("7_0");

        ((ImageView)oneYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        oneYearTab.setTag("8_0");

        ((ImageView)twoYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        twoYearTab.setTag("9_0");

        ((ImageView)threeYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        threeYearTab.setTag("10_0");

        ((ImageView)fiveYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        fiveYearTab.setTag("11_0");

        ((ImageView)sinceStartTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        sinceStartTab.setTag("12_0");

        // Positions 0, 1 and 2 select the left, center and right background shapes. The "more"
        // control also goes back to its default label and arrow.
        setTabSelected(saleTab, false, 0);
        setTabSelected(dayYieldTab, false, 1);
        setTabSelected(weekYieldTab, false, 1);
        setTabSelected(monthYieldTab, false, 1);

        setTabSelected(moreContainer, moreText, false, 2);
        moreText.setText(ResourceUtil.getString(R.string.sort_more));
        moreImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow));


        // Each case stores the direction in its tab's tag so the next click advances from it, and
        // shows the default arrow for 0, the down arrow for 1 and the up arrow for 2. Types 2 to 4
        // also highlight their button, and types 5 to 12 highlight the "more" control and replace
        // its label. Any other index leaves everything in the reset state.
        switch (index) {
            // 销售

            case 0:
                setTabSelected(saleTab, true, 0);
                break;
            // Type 1 has no segment button, so only its header tab changes and no button is
            // highlighted.
            case 1:
                netValueTab.setTag("1_" + direction);
                if (direction == 0) {
                    ((ImageView)netValueTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)netValueTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));

                } else if (direction == 2){
                    ((ImageView)netValueTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 2:
                setTabSelected(dayYieldTab, true, 1);
                dayGainTab.setTag("2_" + direction);
                if (direction == 0) {
                    ((ImageView)dayGainTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)dayGainTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (direction == 2){
                    ((ImageView)dayGainTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;

            case 3:
                setTabSelected(weekYieldTab, true, 1);
                weekTab.setTag("3_" + direction);
                if (direction == 0) {
                    ((ImageView)weekTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)weekTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (direction == 2){
                    ((ImageView)weekTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 4:
                setTabSelected(monthYieldTab, true, 1);
                monthTab.setTag("4_" + direction);
                if (direction == 0) {
                    ((ImageView)monthTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)monthTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (direction == 2){
                    ((ImageView)monthTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
                // 最后一组
            case 5:
                // The white arrow replaces the default one set in the reset phase, to match the
                // highlighted background.
                setTabSelected(moreContainer, moreText, true, 2);
                moreImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow_white));
                threeMonthTab.setTag("5_" + direction);
                if (direction == 0) {
                    ((ImageView)threeMonthTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)threeMonthTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (direction == 2){
                    ((ImageView)threeMonthTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                moreText.setText(ResourceUtil.getString(R.string.sort_three_month));
                break;
            case 6:
                setTabSelected(moreContainer, moreText, true, 2);
                moreImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow_white));

                halfYearTab.setTag("6_" + direction);
                if (direction == 0) {
                    ((ImageView)halfYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)halfYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (direction == 2){
                    ((ImageView)halfYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                moreText.setText(ResourceUtil.getString(R.string.sort_half_year));
                break;
            case 7:
                setTabSelected(moreContainer, moreText, true, 2);
                moreImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow_white));

                yearToDateTab.setTag("7_" + direction);
                if (direction == 0) {
                    ((ImageView)yearToDateTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)yearToDateTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (direction == 2){
                    ((ImageView)yearToDateTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                moreText.setText("今年");
                break;
            case 8:
                setTabSelected(moreContainer, moreText, true, 2);
                moreImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow_white));

                oneYearTab.setTag("8_" + direction);
                if (direction == 0) {
                    ((ImageView)oneYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)oneYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (direction == 2){
                    ((ImageView)oneYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                moreText.setText(ResourceUtil.getString(R.string.sort_year));
                break;
            case 9:
                setTabSelected(moreContainer, moreText, true, 2);
                moreImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow_white));

                twoYearTab.setTag("9_" + direction);
                if (direction == 0) {
                    ((ImageView)twoYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)twoYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (direction == 2){
                    ((ImageView)twoYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                moreText.setText(ResourceUtil.getString(R.string.sort_two_year));
                break;
            case 10:
                setTabSelected(moreContainer, moreText, true, 2);
                moreImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow_white));

                threeYearTab.setTag("10_" + direction);
                if (direction == 0) {
                    ((ImageView)threeYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)threeYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (direction == 2){
                    ((ImageView)threeYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                moreText.setText(ResourceUtil.getString(R.string.sort_three_year));
                break;
            case 11:
                setTabSelected(moreContainer, moreText, true, 2);
                moreImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow_white));

                fiveYearTab.setTag("11_" + direction);
                if (direction == 0) {
                    ((ImageView)fiveYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)fiveYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (direction == 2){
                    ((ImageView)fiveYearTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                moreText.setText(ResourceUtil.getString(R.string.sort_five_year));
                break;
            case 12:
                setTabSelected(moreContainer, moreText, true, 2);
                moreImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow_white));

                sinceStartTab.setTag("12_" + direction);
                if (direction == 0) {
                    ((ImageView)sinceStartTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (direction == 1) {
                    ((ImageView)sinceStartTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (direction == 2){
                    ((ImageView)sinceStartTab.findViewById(R.id.image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                moreText.setText("成立");
                break;
        }
    }

    /**
     * Overload for plain TextView buttons, where the same view receives both the background and
     * the text color.
     */
    private void setTabSelected(TextView tab, boolean selected, int type) {
        setTabSelected(tab, tab, selected, type);
    }
    /**
     * position picks the background shape: 0 is left rounded, 1 is center and 2 is right rounded.
     * Any other value leaves the background unchanged but still sets the text color.
     */
    private void setTabSelected(View tab, TextView text, boolean selected, int position) {
        if (selected) {
            if (position == 0) {
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_main_color));

            } else if (position == 1) {
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_main_color));

            } else if (position == 2){
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_main_color));
            }
            text.setTextColor(ResourceUtil.getColor(R.color.button_white));

        } else {
            if (position == 0) {
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));

            } else if (position == 1) {
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));

            } else if (position == 2){
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
            }
            text.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }


    }

    /**
     * Clamps the offset to the range 0 to (visibleTabCount - 2) * tabWidth, then scrolls the
     * header strip and each attached row's yield strip to it. With tabWidth at 270 px the maximum
     * is 10 * 270 = 2700, so a request of 3000 becomes 2700 and a request of -40 becomes 0.
     */
    void scrollContentTo(int scrollX) {
        if (scrollX < 0) {
          scrollX = 0;
        }

        if (Math.abs(scrollX) > ((visibleTabCount -2) * tabWidth)) {
          scrollX = (visibleTabCount -2) * tabWidth;
        }
        int scroll = scrollX;

        typeContainer.scrollTo(scroll, 0);

        // Reaches only rows that are currently attached; rows bound later are aligned by the
        // scroll listener in initRecycler. Every child must hold a WeeklySaleViewHolder, or the
        // cast throws ClassCastException.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            WeeklySaleAdapter.WeeklySaleViewHolder viewHolder = (WeeklySaleAdapter.WeeklySaleViewHolder)recyclerView.getChildViewHolder(view);
            viewHolder.yieldContainer.scrollTo(scroll, 0);
        }
    }

    /**
     * Starts a horizontal fling from the header strip's current offset, with x bounded to 0
     * through visibleTabCount * tabWidth and y fixed at 0. invalidate leads to computeScroll,
     * which applies each step through scrollContentTo and its tighter clamp.
     */
    void flingContent(int xVel) {
        mScroller.fling(typeContainer.getScrollX(), typeContainer.getScrollY(), xVel, 0, 0, (visibleTabCount) * tabWidth, 0, 0);
        invalidate();
    }

    /**
     * Drives flings. It is created in initScroller and read in computeScroll and
     * onInterceptTouchEvent.
     */
    Scroller mScroller;
    VelocityTracker mVelocityTracker; // 滑动速度变量
    int mMinimumVelocity;//最小的滑动速度
    int mMaximumVelocity;//最大的滑动速度
    int mTouchSlop;
    /**
     * The touch-down point and the header offset at that moment are saved in
     * onInterceptTouchEvent, and onTouchEvent reads them to compute drag offsets.
     */
    int downX = 0;
    int downY = 0;
    int deltaY = 0;
    int deltaX = 0;
    int startScrollX = 0;

    /**
     * Static, so every instance shares it. It sets both the scroll clamp and the fling range.
     */
    public static int visibleTabCount = 12;


    final int stateNormal = 0;
    final int stateDown = 1;
    final int stateUp = 2;

    /**
     * Creates the tracker on the first event of a gesture and feeds it every event after that.
     * recycleVelocityTracker releases it at the end, so the next gesture starts with an empty
     * history.
     */
    void trackVelocity(MotionEvent event) {
        if(mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    void recycleVelocityTracker() {
        if(mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * On each frame, while the scroller is still running, applies its current x to the header and
     * the rows and schedules another frame. Once the fling finishes, nothing more is done.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollContentTo(mScroller.getCurrX());
            postInvalidate();
        }
    }

    /**
     * On down, stops any running fling so a touch catches the content, and saves the start point
     * and offset. On move, takes the gesture from the children only for a clearly horizontal drag:
     * |deltaX| must exceed both 3 * |deltaY| and the touch slop, and the touch must have started
     * more than minVerticalDistance above this view's bottom edge. For example, deltaX 60 and
     * deltaY 15 pass the ratio test (60 > 45). With slop 16, height 1200, downY 1000 and
     * minVerticalDistance 150, the gap of 200 exceeds 150, so the event is intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                startScrollX = typeContainer.getScrollX();
                break;

            case MotionEvent.ACTION_MOVE:

                deltaX = (int) ev.getX() - downX;
                deltaY = (int) ev.getY() - downY;

                final boolean xFly = (Math.abs(deltaX) > Math.abs(deltaY) * 3);

                if (xFly && Math.abs(deltaX) > mTouchSlop) {
                    if (getHeight() - downY > minVerticalDistance) {
                        return true;
                    }

                }
                break;

        }

        // In every other case children such as the RecyclerView keep the gesture.
        return super.onInterceptTouchEvent(ev);
    }
    /**
     * Always returns true, so this view keeps receiving the rest of any gesture that reaches it.
     * The down case does nothing because onInterceptTouchEvent has already saved the start point
     * when the framework passed it the down event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_MOVE:
                // The target offset is startScrollX minus the drag distance beyond the slop. For
                // example, downX 300, startScrollX 200, slop 16 and x 250 give deltaX = -50 and an
                // offset of 234. deltaY is recomputed here from the same touch-down point.
                deltaX = (int) ev.getX() - downX;
                deltaY = (int) ev.getY() - downY;
                final boolean xFly = (Math.abs(deltaX) > Math.abs(deltaY) * 3);

                // This is the same horizontal test as in onInterceptTouchEvent. It is repeated
                // because when no child takes the down event, later moves come straight here
                // without passing through that method.
                if (xFly && Math.abs(deltaX) > mTouchSlop) {
                    if (getHeight() - downY > minVerticalDistance) {
                        scrollContentTo(startScrollX - deltaX + Integer.signum(deltaX) * mTouchSlop);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // Only downX is reset; the other start values are overwritten on the next down
                // event.
                downX = 0;

                final VelocityTracker velocityTracker = mVelocityTracker;
                // Computes velocity in pixels per second, capped at the device's maximum fling
                // velocity. The tracker is never null here, because trackVelocity ran at the top
                // of this call.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                final int initialVelocity = (int) velocityTracker.getXVelocity();

                if(Math.abs(initialVelocity) > mMinimumVelocity){
                    // The velocity is negated because a leftward swipe has negative velocity but
                    // should raise scrollX to reveal later columns. For example, a swipe at -2000
                    // px/s, above the minimum, starts a fling at +2000.
                    flingContent(-initialVelocity);
                }
                // Runs on both up and cancel, so no tracker outlives a gesture.
                recycleVelocityTracker();
                break;
        }

        return true;
    }

}
