/*
 * Shows one fund's reserved buy and redemption orders in two swipeable tabs, each a list backed by
 * its own OrderAdapter. The constructor reads the fund code and name from the arguments, then
 * builds the header, the tab strip and the pager. Each time the page becomes visible it sends two
 * requests: "023" fills the buy tab and "025" fills the redemption tab. Every response or failure
 * reaches the matching adapter through setData, which also switches that tab's empty view. Tab
 * clicks move the pager and swipes move the tab strip, so the two stay in step, and tapping a row
 * opens page 215 with that order.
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

import androidx.annotation.NonNull;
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

/**
 * The pageId in this route annotation is 214, the same value getPageID returns.
 */
@DJRouteNode(desc = "资管基金-我的预约单页面", path = "/zg/reserve/orders", pageId = 214)
public class ZgMyReserveOrderPage extends FunctionPage implements CommonStickHeader.TabClickListener {
    private RecyclerView buyRecyclerView;
    private RecyclerView saleRecyclerView;

    /**
     * These are the Bundle keys a caller uses to pass the fund code and display name; the
     * constructor reads them once.
     */
    public static String peCodeKey = "key_pe_code";
    public static String peNameKey = "key_pe_name";

    protected View statusBarView;
    protected ImageView backButton;
    protected TextView titleView;
    protected TextView fundNameView;
    protected RelativeLayout actionBar;
    protected LinearLayout tabContainer;
    protected ViewPager viewPager;

    View rootView;

    CommonStickHeader stickHeader;

    PagerAdapter pagerAdapter;
    CommonRefreshLayout buyRefreshLayout, saleRefreshLayout;
    OrderAdapter buyAdapter, saleAdapter;
    View saleEmptyView, buyEmptyView;

    /**
     * Each tab index serves as a ViewPager position, an index into tabViews and tabTitles, and an
     * OrderAdapter type. The adapter compares type against the literal 0 and against its own
     * buyType, so TAB_BUY has to stay 0.
     */
    public final int TAB_BUY = 0, TAB_SALE = 1;

    String[] tabTitles = new String[]{"预约购买", "预约赎回"};
    int currentTab = TAB_BUY;
    /**
     * initRefreshLists fills these two page views. The pager adds and removes the same instances
     * rather than creating new ones.
     */
    View[] tabViews = new View[2];

    String peCode, peName;

    WindowController windowController;

    /**
     * args must be non-null. peCode and peName are read before init() because initHeader uses
     * peName and loadOrders later uses peCode.
     */
    public ZgMyReserveOrderPage(WindowController wc, Bundle args) {
        super(wc, args);
        peCode = args.getString(peCodeKey);
        windowController = wc;
        peName = args.getString(peNameKey);
        init();
    }

    /**
     * The order matters. bindViews must run first, because the later steps use the fields it sets.
     * initStickHeader runs before initPager, so stickHeader already exists when the page-change
     * listener can fire.
     */
    private void init() {
        rootView = ViewInflater.inflate(R.layout.layout_pe_reserve_order, null);
        bindViews(rootView);
        initHeader();
        initStickHeader();
        initPager();
    }

    private void initHeader() {
        // With an empty name the name row is hidden rather than shown blank.
        if (FundStringUtil.isEmpty(peName)) {
            fundNameView.setVisibility(View.GONE);
        } else {
            fundNameView.setText(peName);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowController.showPrevious();
            }
        });
    }

    /**
     * initRefreshLists must run first, because instantiateItem reads tabViews.
     */
    private void initPager() {
        initRefreshLists();
        pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view goes back into the container each time the position is
                // instantiated. destroyItem removes it first, so it never has two parents.
                container.addView(tabViews[position]);
                return tabViews[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.destroyItem(container, position, object);
                container.removeView(tabViews[position]);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is the view itself, so a plain identity comparison is enough.
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // The starting page is set before the listener is attached, so this first selection does
        // not call onPageSelected.
        viewPager.setCurrentItem(currentTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               // This keeps the tab strip in step when the user swipes; onTabClick handles the
               // other direction. currentTab is not updated here.
               stickHeader.setSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Pull-to-refresh and load-more are both turned off, so data arrives only through loadOrders.
     * Each refresh layout is wrapped in a FrameLayout, and that frame becomes the pager page.
     */
    private void initRefreshLists() {
        buyRefreshLayout = new CommonRefreshLayout(getHostActivity());
        buyRefreshLayout.setEnableRefresh(false);
        buyRefreshLayout.setEnableLoadMore(false);

        saleRefreshLayout = new CommonRefreshLayout(getHostActivity());
        saleRefreshLayout.setEnableRefresh(false);
        saleRefreshLayout.setEnableLoadMore(false);

        buyAdapter = new OrderAdapter(TAB_BUY);
        saleAdapter = new OrderAdapter(TAB_SALE);

        buyRecyclerView = buyRefreshLayout.getRecyclerView();
        saleRecyclerView = saleRefreshLayout.getRecyclerView();
        buyRecyclerView.setAdapter(buyAdapter);
        saleRecyclerView.setAdapter(saleAdapter);

        FrameLayout buyFrame = new FrameLayout(getHostActivity());
        FrameLayout saleFrame = new FrameLayout(getHostActivity());

        buyFrame.addView(buyRefreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        saleFrame.addView(saleRefreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams emptyLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        emptyLp.gravity = Gravity.TOP;
        emptyLp.topMargin = (int) FundViewUtils.dpToPx(getHostActivity(), 100.0F);

        // The buy and redemption tabs each get their own empty view with the same text, so each
        // tab can show or hide its own empty view.
        buyEmptyView = ViewInflater.inflate(R.layout.dj_empty_view, null);
        TextView emptyText = (TextView) buyEmptyView.findViewById(R.id.content_text);
        emptyText.setText(ResourceUtil.getString(R.string.no_reserve_order));
        buyEmptyView.setVisibility(View.GONE);

        saleEmptyView = ViewInflater.inflate(R.layout.dj_empty_view, null);
        TextView emptyText1 = (TextView) saleEmptyView.findViewById(R.id.content_text);
        emptyText1.setText(ResourceUtil.getString(R.string.no_reserve_order));
        saleEmptyView.setVisibility(View.GONE);

        tabViews[TAB_BUY] = buyFrame;
        tabViews[TAB_SALE] = saleFrame;

        // Only the redemption list gets its empty view here. The buy list gets one only when
        // setData receives an empty or failed result.
        saleRefreshLayout.setEmptyView(saleEmptyView);
    }

    /**
     * Orders are reloaded every time the page becomes visible, so coming back from the detail page
     * refreshes both tabs.
     */
    @Override
    public void visible() {
        super.visible();
        loadOrders();
    }

    /**
     * The two requests run on their own and may finish in either order. Each one writes only to
     * its own adapter, so neither overwrites the other.
     */
    private void loadOrders() {
        requestOrders(peCode, "023");
        requestOrders(peCode, "025");
    }

    /**
     * The anonymous subscriber captures action. "025" goes to saleAdapter, and any other value,
     * including "023", goes to buyAdapter.
     */
    private void requestOrders(String code, String action) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                // The response is cast unchecked, on the assumption that getReserveItems delivers
                // a PagedGroup of AIPInfoRsp.
                handleData((PagedGroup<AIPInfoRsp>) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onRspError(int err_code, String msg) {
                // Both error paths pass null to setData. That clears the tab and shows its empty
                // view, so a failed request looks the same as having no orders.
                super.onRspError(err_code, msg);
                if (action.equals("025")) {
                    saleAdapter.setData(null);
                } else {
                    buyAdapter.setData(null);
                }
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                if (action.equals("025")) {
                    saleAdapter.setData(null);
                } else {
                    buyAdapter.setData(null);
                }
            }

            public void handleData(PagedGroup<AIPInfoRsp> list) {
                if (action.equals("025")) {
                    saleAdapter.setData(list);
                } else {
                    buyAdapter.setData(list);
                }
            }
        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getReserveItems(code, action, subscriber);
    }

    /**
     * Titles are taken in tabTitles order, so tab 0 is the buy tab. This page receives the clicks
     * through onTabClick.
     */
    private void initStickHeader() {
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
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stickHeader.setLayoutParams(lp);
        tabContainer.addView(stickHeader);
    }

    @Override
    public View getView() {
        // The status-bar placeholder height is set to the top padding from FundViewUtils on each
        // getView call. This needs bindViews to have run, which the constructor guarantees.
        statusBarView.getLayoutParams().height = FundViewUtils.getFundTopPadding();
        return rootView;
    }

    @Override
    public void onTabClick(int index) {
        // currentTab records only clicked tabs, because swipes go through onPageSelected and leave
        // it unchanged.
        currentTab = index;
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // A null config is returned here; the layout bound in bindViews has its own action bar,
        // back button and title.
        return null;
    }


    @Override
    public int getPageID() {
        return 214;
    }

    private void bindViews(View rootView) {
        statusBarView = rootView.findViewById(R.id.v_status_bar);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        fundNameView = (TextView) rootView.findViewById(R.id.tv_fd_name);
        actionBar = (RelativeLayout) rootView.findViewById(R.id.rl_action_bar);
        tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_reservation_tab_container);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_reserve_orders);
    }

    /**
     * Buy and redemption rows share this holder, so both item layouts must contain all five ids.
     */
    public class OrderViewHolder
            extends RecyclerView.ViewHolder {
        TextView amountView;
        AutofitTextView fundNameView;
        TextView tagView;
        TextView dateView;
        TextView channelView;
        public OrderViewHolder(View itemView) {
            super(itemView);
            amountView = (TextView) itemView.findViewById(R.id.tv_amount);
            fundNameView = (AutofitTextView) itemView.findViewById(R.id.tv_fd_name);
            tagView = (TextView) itemView.findViewById(R.id.tv_tag);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            channelView = (TextView) itemView.findViewById(R.id.tv_channel);
        }
    }

    /**
     * type picks the item layout, whether the amount comes from amount or volume, and the action
     * and key_type sent when a row is tapped.
     */
    public class OrderAdapter
            extends RecyclerView.Adapter {
        /**
         * orders starts empty and is only ever cleared and refilled, never replaced, so
         * getItemCount works before the first response.
         */
        PagedGroup<AIPInfoRsp> orders = new PagedGroup();
        int type;
        private final int buyType = 0;
        private final int saleType = 1;
        public OrderAdapter(int type) {
            this.type = type;
        }

        public void setData(PagedGroup<AIPInfoRsp> data) {
            // A null or empty response clears orders, notifies the list and shows this tab's
            // empty view.
            if (data == null || data.size() == 0) {
                orders.clear();
                notifyDataSetChanged();
                if (type == 0) {
                    buyRefreshLayout.setEmptyView(buyEmptyView);
                } else {
                    saleRefreshLayout.setEmptyView(saleEmptyView);
                }
                return;
            }
            // Non-empty data removes the tab's empty view before the list is refilled.
            if (type == 0) {
                buyRefreshLayout.setEmptyView(null);
            } else {
                saleRefreshLayout.setEmptyView(null);
            }
            orders.clear();
            orders.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * viewType is ignored: type 0 inflates the buy row, and any other type inflates the
         * redemption row.
         */
        public OrderViewHolder inflateHolder(ViewGroup parent, int viewType) {
            if (type == 0) {
                final OrderViewHolder holder = new OrderViewHolder(ViewInflater.inflate(R.layout.layout_pe_reserve_buy_item, null));
                return holder;
            } else {
                final OrderViewHolder holder = new OrderViewHolder(ViewInflater.inflate(R.layout.layout_pe_reserve_sale_item, null));
                return holder;
            }
        }

        public void bindItem(final OrderViewHolder holder, int position) {
            // A null entry returns early, and the recycled holder keeps whatever it showed before.
            final AIPInfoRsp item = orders.get(position);
            if (item == null) {
                return;
            }
            // A cash channel shows only the bank name. Otherwise the text is the bank name plus
            // the card's last four characters; for example, card "6222020012345678" gives "5678",
            // shown as bank_name + "(5678)". With no card number the channel text is set to blank.
            if (PayChannel.isCashChannel(item.channel_view)) {
                holder.channelView.setText(item.bank_name);
            } else {
                String bankLastNumber = ResourceUtil.getString(R.string.aip_bank_last_number_default);
                if (!TextUtils.isEmpty(item.bankcard_no)) {
                    bankLastNumber = item.bankcard_no.subSequence(item.bankcard_no.length() - 4, item.bankcard_no.length()).toString();
                }
                if (TextUtils.isEmpty(item.bankcard_no)) {
                    holder.channelView.setText("");
                } else {
                    holder.channelView.setText(item.bank_name + "(" + bankLastNumber + ")");
                }
            }
            // fdName is used first, then planName, and blank if both are empty. Setting the blank
            // explicitly clears text left over from a recycled holder.
            if (!FundStringUtil.isEmpty(item.fdName)) {
                holder.fundNameView.setText(item.fdName);
            } else if (!FundStringUtil.isEmpty(item.planName)) {
                holder.fundNameView.setText(item.planName);
            } else {
                holder.fundNameView.setText("");
            }
            // next_execute_date_ts is treated as epoch milliseconds by the Date constructor.
            holder.dateView.setText(DateUtils.formatDate(new Date(item.next_execute_date_ts), DateUtils.datePattern));
            // For atype "ing" the tag is always hidden. Status "new" gets level-2 colours and
            // every other status gets level-3.
            if ("ing".equals(item.atype) ) {
                holder.tagView.setVisibility(View.GONE);
                // Each branch sets all four colours, because a recycled holder would otherwise
                // keep colours from the row it showed before.
                if (item.status.equals("new")) {
                    holder.fundNameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.amountView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.channelView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.dateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                } else {
                    holder.fundNameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.amountView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.channelView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.dateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                }
                // A tap converts the order to a PeOrder and opens page 215. action is "023" for
                // the buy tab and "025" for redemption, and key_type is "buy" or "sale" to match.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PeOrder data = PeOrder.fromAipInfo(item);
                        Bundle bundle = new Bundle();
                        data.action = (type == buyType ? "023" : "025");
                        bundle.putParcelable("key_data", data);
                        bundle.putString("key_type", type == buyType ? "buy" : "sale");
                        RouteManager.getInstance().openPage(mWindowController, 215, bundle);
                    }
                });
            } else {
                // For other atype values, a tap works the same way as in the "ing" branch.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PeOrder data = PeOrder.fromAipInfo(item);
                        Bundle bundle = new Bundle();
                        data.action = (type == buyType ? "023" : "025");
                        bundle.putParcelable("key_data", data);
                        bundle.putString("key_type", type == buyType ? "buy" : "sale");
                        RouteManager.getInstance().openPage(mWindowController, 215, bundle);
                    }
                });
                // Status "new" shows the tag "预约中" and "complete" shows "已完成", both with level-2
                // colours. Any other status hides the tag and uses level-3 colours.
                if (item.status.equals("new") || "complete".equals(item.status)) {
                    holder.tagView.setVisibility(View.VISIBLE);
                    if (item.status.equals("new")) {
                        holder.tagView.setText("预约中");
                    } else {
                        holder.tagView.setText("已完成");
                    }
                    holder.fundNameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.amountView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.channelView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holder.dateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                } else {
                    holder.tagView.setVisibility(View.GONE);
                    holder.fundNameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.channelView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.amountView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                    holder.dateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                }
                holder.dateView.setText(DateUtils.formatDate(new Date(item.next_execute_date_ts), DateUtils.datePattern));
            }
            // Buy rows parse the amount string, and redemption rows use volume; both are shown
            // with two decimals, so "1000" becomes "1000.00". String.format uses the default
            // locale, so the decimal separator follows the device.
            holder.amountView.setText(String.format("%.2f", type == buyType ? Double.parseDouble(item.amount) : item.volume));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return inflateHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // Every holder comes from inflateHolder, so it is always an OrderViewHolder and this
            // cast holds.
            bindItem((ZgMyReserveOrderPage.OrderViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            // The count is whatever setData last loaded, and zero after an empty or failed
            // response.
            return orders.size();
        }
    }
}
