/*
 * Shows the reserved orders for one fund in two tabs, purchases and redemptions, each a
 * RecyclerView hosted in a CommonRefreshLayout inside a two-page ViewPager. The constructor reads
 * the fund code and name from the bundle and builds every view once through init. Each time the
 * page becomes visible, two independent requests are sent, and each response is routed by its type
 * code to the matching OrderAdapter. The tab header and the pager keep each other in sync: a
 * header click moves the pager, and a swipe updates the header selection. Tapping a row opens
 * routed page 154 with a PeOrder built from that row.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.AIPInfoRsp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Date;

import me.grantland.widget.AutofitTextView;

@DJRouteNode(path = "/pe/reserve/orders", desc = "私募基金-我的预约单页面", pageId = 151)
public class PeMyReserveOrderPage extends FunctionPage implements CommonStickHeader.TabClickListener {

    /**
     * Bundle keys that callers use to pass the fund code and fund name into the constructor.
     */
    public static String peCodeKey = "key_pe_code";
    public static String peNameKey = "key_pe_name";
    protected View statusBar;
    protected ImageView backButton;
    protected TextView titleText;
    protected TextView fdNameText;
    protected RelativeLayout actionBar;
    protected LinearLayout tabContainer;
    protected ViewPager viewPager;

    View rootView;
    CommonStickHeader stickHeader;
    PagerAdapter pagerAdapter;
    CommonRefreshLayout buyRefreshLayout;
    CommonRefreshLayout saleRefreshLayout;
    OrderAdapter buyAdapter;
    OrderAdapter saleAdapter;
    View saleEmptyView;
    View buyEmptyView;
    /**
     * buyTab and saleTab double as pager positions, indexes into pageViews and tabTitles, and the
     * tabType value each OrderAdapter compares against.
     */
    public final int buyTab = 0;
    public final int saleTab = 1;
    String[] tabTitles = new String[]{"预约购买", "预约赎回"};
    /**
     * Changed only by onTabClick, so a swipe does not update it.
     */
    int currentTab = 0;
    /**
     * Holds the two prebuilt page views that the PagerAdapter adds and removes; slot 0 is the buy
     * page and slot 1 the sale page.
     */
    View[] pageViews = new View[2];
    WindowController windowController;
    String peCode;
    String peName;
    private RecyclerView buyRecycler;
    private RecyclerView saleRecycler;

    /**
     * data is dereferenced directly, so the bundle must be non-null; missing keys leave peCode or
     * peName null.
     */
    public PeMyReserveOrderPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        this.peCode = data.getString(peCodeKey);
        this.windowController = windowController;
        this.peName = data.getString(peNameKey);
        init();
    }

    private void init() {
        // bindViews must run before the setup steps because they all use the bound fields.
        rootView = ViewInflater.inflate(R.layout.layout_pe_reserve_order, null);
        bindViews(rootView);
        setupHeader();
        setupStickHeader();
        setupViewPager();
    }

    private void setupHeader() {
        // With no fund name, the name line is hidden rather than shown blank.
        if (FundStringUtil.isEmpty(peName)) {
            fdNameText.setVisibility(View.GONE);
        } else {
            fdNameText.setText(peName);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowController.showPrevious();
            }
        });

    }

    private void setupViewPager() {
        setupContent();

        // instantiateItem returns the page view itself as the key, which is why isViewFromObject
        // is a plain identity check.
        pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews[position]);
                return pageViews[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The removed view stays referenced in pageViews, so when the pager re-creates the
                // page it re-adds the same view, with its adapter and scroll state.
                super.destroyItem(container, position, object);
                container.removeView(pageViews[position]);
            }

            @Override
            public int getCount() {
                // Fixed at two so it matches the length of pageViews and tabTitles.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }


        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the header is updated on a swipe; currentTab keeps its last clicked value.
                stickHeader.setSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }


        });
    }


    private void setupContent() {
        // Refresh and load-more are both disabled, so each layout serves only as a holder for its
        // RecyclerView and its empty view.
        buyRefreshLayout = new CommonRefreshLayout(getHostActivity());
        buyRefreshLayout.setEnableRefresh(false);
        buyRefreshLayout.setEnableLoadMore(false);

        saleRefreshLayout = new CommonRefreshLayout(getHostActivity());
        saleRefreshLayout.setEnableRefresh(false);
        saleRefreshLayout.setEnableLoadMore(false);

        // Each adapter is told its tab so it can choose its row layout, its empty view and whether
        // it shows an amount or a volume.
        buyAdapter = new OrderAdapter(buyTab);
        saleAdapter = new OrderAdapter(saleTab);

        buyRecycler = buyRefreshLayout.getRecyclerView();
        saleRecycler = saleRefreshLayout.getRecyclerView();

        buyRecycler.setAdapter(buyAdapter);
        saleRecycler.setAdapter(saleAdapter);

        FrameLayout buyPage = new FrameLayout(getHostActivity());
        FrameLayout salePage = new FrameLayout(getHostActivity());

        // The refresh layout is wrapped in a FrameLayout, and that wrapper becomes the pager page.
        buyPage.addView(buyRefreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        salePage.addView(saleRefreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.topMargin = (int) FundViewUtils.dpToPx(getHostActivity(), 100.0F);

        // Both tabs inflate their own copy of the same empty layout with the same message, because
        // one view cannot belong to two parents.
        buyEmptyView = ViewInflater.inflate(R.layout.dj_empty_view, null);
        TextView buyContentText = buyEmptyView.findViewById(R.id.content_text);
        buyContentText.setText(ResourceUtil.getString(R.string.no_reserve_order));
        // Empty views start hidden; updateOrders attaches or detaches them once a response
        // arrives.
        buyEmptyView.setVisibility(View.GONE);


        saleEmptyView = ViewInflater.inflate(R.layout.dj_empty_view, null);
        TextView saleContentText = saleEmptyView.findViewById(R.id.content_text);
        saleContentText.setText(ResourceUtil.getString(R.string.no_reserve_order));
        saleEmptyView.setVisibility(View.GONE);

        pageViews[0] = buyPage;
        pageViews[1] = salePage;
        saleRefreshLayout.setEmptyView(saleEmptyView);
    }

    @Override
    public void visible() {
        // Orders are reloaded every time the page becomes visible, so returning from the detail
        // page refreshes both lists.
        super.visible();
        loadOrders();
    }

    // "023" loads the reserved purchases, "025" the reserved redemptions
    private void loadOrders() {
        requestOrders(peCode, "023");
        requestOrders(peCode, "025");
    }

    /**
     * The type code is captured by the subscriber; "025" goes to the sale adapter and any other
     * code goes to the buy adapter.
     */
    private void requestOrders(String peCode, String type) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                // The response object is cast to a PagedGroup of AIPInfoRsp, and handleGroup
                // routes it by type.
                handleGroup((PagedGroup<AIPInfoRsp>) o);
            }

            @Override
            public void onRspError(int code, String message) {
                // After the base error handling, the tab's list is cleared and its empty view
                // shown by passing null to updateOrders.
                super.onRspError(code, message);
                if (type.equals("025")) {
                    saleAdapter.updateOrders(null);
                } else {
                    buyAdapter.updateOrders(null);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onHttpError(VolleyError error) {
                // A network failure is treated like a response error: the tab is emptied and shows
                // its empty view.
                super.onHttpError(error);
                if (type.equals("025")) {
                    saleAdapter.updateOrders(null);
                } else {
                    buyAdapter.updateOrders(null);
                }
            }

            public void handleGroup(PagedGroup<AIPInfoRsp> data) {
                if (type.equals("025")) {
                    saleAdapter.updateOrders(data);
                } else {
                    buyAdapter.updateOrders(data);
                }

            }
        };
        // The subscriber is registered with the page before the request is sent.
        addSubscription(subscriber);
        // The two requests run independently, so their responses may arrive in either order; each
        // one touches only its own adapter.
        FundHttpManager.getInstance().getFundApi().getReserveItems(peCode, type, subscriber);
    }

    private void setupStickHeader() {
        // Selected tabs are drawn bold in the level-1 color and unselected tabs in the level-2
        // color, with a 20 dp indicator.
        stickHeader = new CommonStickHeader.Builder(getHostActivity())
                .setTitles(tabTitles)
                .setTabClickListener(this)
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .build();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stickHeader.setLayoutParams(params);
        // The header is placed into the tab container from the inflated layout, above the pager.
        tabContainer.addView(stickHeader);
    }

    private void bindViews(View view) {
        statusBar = view.findViewById(R.id.v_status_bar);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        fdNameText = (TextView) view.findViewById(R.id.tv_fd_name);
        actionBar = (RelativeLayout) view.findViewById(R.id.rl_action_bar);
        tabContainer = (LinearLayout) view.findViewById(R.id.ll_reservation_tab_container);
        viewPager = (ViewPager) view.findViewById(R.id.vp_reserve_orders);
    }

    @Override
    public int getPageID() {
        return 151;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // Returning null means the page supplies no title-bar config and relies on its own action
        // bar in the layout.
        return null;
    }

    @Override
    public View getView() {
        // The status-bar spacer is resized to the app's top padding every time the view is
        // requested, before the root view is returned.
        statusBar.getLayoutParams().height = FundViewUtils.getFundTopPadding();
        return rootView;
    }

    @Override
    public void onTabClick(int index) {
        // A tab click records the tab and moves the pager; the resulting onPageSelected call then
        // re-selects the same header tab.
        currentTab = index;
        viewPager.setCurrentItem(currentTab);
    }


    /**
     * Caches the row's text views; the buy and sale row layouts must both define all five ids.
     */
    public class OrderItemHolder extends RecyclerView.ViewHolder {
        TextView amountText;
        AutofitTextView fdNameText;
        TextView tagText;
        TextView dateText;
        TextView channelText;


        public OrderItemHolder(View itemView) {
            super(itemView);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);

            fdNameText = (AutofitTextView) itemView.findViewById(R.id.tv_fd_name);

            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            channelText = (TextView) itemView.findViewById(R.id.tv_channel);

        }
    }

    /**
     * tabType decides the row layout, which refresh layout gets the empty view, and whether a row
     * shows an amount or a volume.
     */
    public class OrderAdapter extends RecyclerView.Adapter {
        /**
         * The list is cleared and refilled in place and never replaced, so getItemCount and
         * bindHolder always read the same instance.
         */
        PagedGroup<AIPInfoRsp> orders = new PagedGroup<>();
        private final int buyIndex = 0;
        private final int saleIndex = 1;
        int tabType;

        public OrderAdapter(int type) {
            tabType = type;
        }

        /**
         * A null or empty group clears the rows already in the adapter and shows this tab's empty
         * view. A non-empty group removes the empty view and replaces the
         * whole list.
         */
        public void updateOrders(final PagedGroup<AIPInfoRsp> groupData) {
            if (groupData == null || groupData.size() == 0) {
                if (tabType == buyTab) {
                    buyRefreshLayout.setEmptyView(buyEmptyView);
                } else {
                    saleRefreshLayout.setEmptyView(saleEmptyView);
                }
                // The list is cleared even on an empty result, so rows from an earlier load do not
                // remain under the empty view.
                orders.clear();
                this.notifyDataSetChanged();
                return;
            }
            if (tabType == buyTab) {
                // Passing null detaches the empty view so the loaded rows are visible.
                buyRefreshLayout.setEmptyView(null);
            } else {
                saleRefreshLayout.setEmptyView(null);
            }
            orders.clear();
            orders.addAll(groupData);
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((OrderItemHolder) holder, position);
        }

        /**
         * viewType is ignored; every row in one adapter uses that tab's layout.
         */
        public OrderItemHolder createHolder(ViewGroup parent, int viewType) {
            if (tabType == buyTab) {
                View v = ViewInflater.inflate(R.layout.layout_pe_reserve_buy_item, null);
                return new OrderItemHolder(v);
            } else {
                View v = ViewInflater.inflate(R.layout.layout_pe_reserve_sale_item, null);
                return new OrderItemHolder(v);
            }
        }

        public void bindHolder(OrderItemHolder holder, int position) {
            final AIPInfoRsp info = orders.get(position);
            // A null entry returns early and leaves the holder exactly as it was last bound.
            if (info == null) return;
            // A cash channel shows only the bank name; otherwise the last four characters of the
            // card number are appended, so a card ending in 1234 reads "Bank(1234)", and an empty
            // card number leaves the channel text blank.
            if (PayChannel.isCashChannel(info.channel_view)) {
                holder.channelText.setText(info.bank_name);
            } else {
                String bankCardNo = ResourceUtil.getString(R.string.aip_bank_last_number_default);
                if (!TextUtils.isEmpty(info.bankcard_no)) {
                    bankCardNo = info.bankcard_no.subSequence(info.bankcard_no.length() - 4, info.bankcard_no.length()).toString();
                }
                if (TextUtils.isEmpty(info.bankcard_no)) {
                    holder.channelText.setText("");
                } else {
                    holder.channelText.setText(info.bank_name + "(" + bankCardNo + ")");
                }
            }

            // The fund name is preferred and the plan name is the fallback. If both are empty, the
            // name is cleared.
            if (!FundStringUtil.isEmpty(info.fdName)) {
                holder.fdNameText.setText(info.fdName);
            } else if (!FundStringUtil.isEmpty(info.planName)) {
                holder.fdNameText.setText(info.planName);
            } else {
                holder.fdNameText.setText("");
            }

            // next_execute_date_ts is read as epoch milliseconds and formatted with the date-only
            // pattern.
            holder.dateText.setText(DateUtils.formatDate(new Date(info.next_execute_date_ts), DateUtils.datePattern));

            // For atype "ing" the tag is always hidden and only the colors vary: status "new" uses
            // level-2 text and any other status uses level-3. All four fields are recolored in
            // both cases, so a recycled holder never keeps the previous row's colors.
            if ("ing".equals(info.atype)) {
                holder.tagText.setVisibility(View.GONE);
                if (info.status.equals("new")) {
                    holder.fdNameText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.amountText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.channelText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.dateText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                } else {
                    holder.fdNameText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.amountText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.channelText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.dateText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                }
                // The click opens routed page 154 with the row converted to a PeOrder, its action
                // set to "023" or "025" and key_type set to "buy" or "sale" according to the tab.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PeOrder order = PeOrder.fromAipInfo(info);
                        Bundle args = new Bundle();
                        order.action = tabType == buyTab ? "023" : "025";
                        args.putParcelable("key_data", order);
                        args.putString("key_type", tabType == buyTab ? "buy" : "sale");
                        RouteManager.getInstance().openPage(
                                mWindowController,
                                154,
                                args
                        );
                    }
                });
            } else {
                // This listener is identical to the one in the "ing" branch, so every row that
                // gets past the null check is clickable.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        PeOrder order = PeOrder.fromAipInfo(info);
                        order.action = tabType == buyTab ? "023" : "025";

                        args.putParcelable("key_data", order);
                        args.putString("key_type", tabType == buyTab ? "buy" : "sale");
                        RouteManager.getInstance().openPage(
                                mWindowController,
                                154,
                                args
                        );
                    }
                });

                // For other atype values, status "new" or "complete" shows the tag with its
                // matching label and level-2 colors; any other status hides the tag and dims the
                // row to level 3.
                if (info.status.equals("new") || "complete".equals(info.status)) {
                    holder.tagText.setVisibility(View.VISIBLE);
                    if (info.status.equals("new")) {
                        holder.tagText.setText("预约中");
                    } else {
                        holder.tagText.setText("已完成");
                    }
                    holder.fdNameText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.amountText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.channelText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.dateText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                } else {
                    holder.tagText.setVisibility(View.GONE);
                    holder.fdNameText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.channelText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.amountText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.dateText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                }
                holder.dateText.setText(DateUtils.formatDate(new Date(info.next_execute_date_ts), DateUtils.datePattern));
            }

            // Buy rows parse amount and sale rows parse volume, both printed with two decimals in
            // the default locale, so "1000" becomes "1000.00".
            holder.amountText.setText(String.format("%.2f", tabType == buyTab ? Double.parseDouble(info.amount) : Double.valueOf(info.volume)));
        }

        @Override
        public int getItemCount() {
            // The row count follows the current size of orders, so it is zero until the first
            // non-empty response arrives.
            return orders.size();
        }
    }
}
