/*
 * Shows the auto-invest plans for one product code and lets the user start a new plan for it. The
 * constructor reads the code, type, name and the can-aip flag from the bundle and builds the list,
 * empty view, adapter and open button in initViews. It then shows background loading. Every
 * visible() call asks the rank API for the paged plans of that code and passes the result to the
 * adapter. The open button starts a different flow depending on the product type, and the title
 * bar adds a help icon and shows the product name as a subtitle.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.DialogUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarItem;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.AutoInvestManager;
import com.sollenex.fund.commonlib.model.AIPInfoRsp;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

@DJRouteNode(pageId = 64, desc = "定投详情页", path = "/aip/detail")
public class AIPDetailInfoPage extends FunctionPage {
    /**
     * Inflated once in initViews and returned unchanged by getView, so the list, empty view and
     * open button stay the same instances for the life of the page.
     */
    View containerView;
    private String code;
    private String type;
    private String name;
    /**
     * Defaults to true when the bundle has no "key_can_aip" entry; when false the open button is
     * disabled and the adapter is told plans cannot be opened.
     */
    private boolean canAip;
    private AipInfoAdapter adapter;

    public AIPDetailInfoPage(WindowController windowController, Bundle params) {
        // The fields are filled before initViews runs because initViews reads canAip, and the
        // click listener reads code, type and name. Building the adapter here also guarantees it
        // exists before any visible() response reaches updatePage.
        super(windowController, params);
        this.code = params.getString("key_code");
        this.type = params.getString("key_type");
        this.name = params.getString("key_name");
        this.canAip = params.getBoolean("key_can_aip", true);
        this.initViews();
        this.showBgLoading();
    }

    public void visible() {
        super.visible();
        // The plans are fetched again each time the page becomes visible, not only the first time,
        // so returning from another page shows up-to-date plans.
        this.loadDetail();
    }

    private void loadDetail() {
        // With an empty or null code no request is sent and the adapter is never updated.
        if(!TextUtils.isEmpty(this.code)) {
            HttpSubscriber<PagedGroup<AIPInfoRsp>> subscriber = new HttpSubscriber<PagedGroup<AIPInfoRsp>>() {
                // Both failure paths only dismiss the default view, so the list keeps whatever it
                // showed before, which on the first load is the empty view.
                public void onHttpError(VolleyError e) {
                    super.onHttpError(e);
                    AIPDetailInfoPage.this.dismissDefaultView();
                }

                public void onRspError(int errorCode, String msg) {
                    super.onRspError(errorCode, msg);
                    AIPDetailInfoPage.this.dismissDefaultView();
                }

                public void onNext(PagedGroup<AIPInfoRsp> pagedGroup) {
                    this.bindGroup(pagedGroup);
                }

                private void bindGroup(PagedGroup<AIPInfoRsp> pagedGroup) {
                    AIPDetailInfoPage.this.dismissDefaultView();
                    AIPDetailInfoPage.this.adapter.updatePage(pagedGroup);
                }
            };
            // The subscriber is registered with the page before the request is started.
            this.addSubscription(subscriber);
            FundHttpManager.getInstance().getRankApi().getPlanAutoInvests(this.code, subscriber);
        }
    }

    private void initViews() {
        this.containerView = ViewInflater.inflate(R.layout.aip_info_container, null);
        FrameLayout container = (FrameLayout)this.containerView.findViewById(R.id.list_container);
        ListView listView = new ListView(this.getHostActivity());
        // A -1 width and height is MATCH_PARENT, so the list fills the container.
        container.addView(listView, new FrameLayout.LayoutParams(-1, -1));
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // The empty view goes into the same container as the list so that setEmptyView can swap
        // between them whenever the adapter has no rows.
        ViewGroup view = WindowController.createEmptyView("暂无定投计划", R.drawable.image_empty_nomessage);
        container.addView(view);
        listView.setEmptyView(view);
        this.adapter = new AipInfoAdapter(this.mWindowController, this.canAip);
        listView.setAdapter(this.adapter);
        if(this.canAip) {
            this.containerView.findViewById(R.id.open_aip).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EventManager.getInstance().report(new DJEvent(11502, 2));
                    // The product type picks the flow. A fund type opens the rate dialog, a plan
                    // type is routed by code and type, and the xjb and mf types submit an order
                    // straight away. A type that matches none of these checks does nothing beyond
                    // the reported event.
                    if(ProductTypeManager.isFundType(AIPDetailInfoPage.this.type)) {
                        DialogUtils.showAipRateDialog(AIPDetailInfoPage.this.code, AIPDetailInfoPage.this.type, "", AIPDetailInfoPage.this.mWindowController);
                    } else if(ProductTypeManager.isPlanType(AIPDetailInfoPage.this.type)) {
                        AutoInvestManager.getInstance().routeByCodeType(AIPDetailInfoPage.this.code, AIPDetailInfoPage.this.type, "", null, AIPDetailInfoPage.this.mWindowController);
                    } else if(ProductTypeManager.isXjbType(AIPDetailInfoPage.this.type)) {
                        // The xjb and mf orders match except for the name and code_type: xjb uses
                        // a fixed name, while mf uses the name passed in the bundle.
                        AIPOrder order = new AIPOrder();
                        order.action = "039";
                        order.fd_code = AIPDetailInfoPage.this.code;
                        order.fd_name = "现金宝";
                        order.source = "";
                        order.orderRisk = 1;
                        order.code_type = "xjb";
                        AutoInvestManager.getInstance().submitOrder(order, AIPDetailInfoPage.this.mWindowController);
                    } else if(ProductTypeManager.isMfType(AIPDetailInfoPage.this.type)) {
                        AIPOrder order = new AIPOrder();
                        order.action = "039";
                        order.fd_code = AIPDetailInfoPage.this.code;
                        order.fd_name = AIPDetailInfoPage.this.name;
                        order.source = "";
                        order.orderRisk = 1;
                        order.code_type = "mf";
                        AutoInvestManager.getInstance().submitOrder(order, AIPDetailInfoPage.this.mWindowController);
                    }

                }
            });
        } else {
            // When plans cannot be opened no click listener is attached, and the button is only
            // disabled.
            this.containerView.findViewById(R.id.open_aip).setEnabled(false);
        }

    }

    public TitleBarConfig getTitlebarParams() {
        TitleBarConfig config = TitleBar.createTitleConfig(ResourceUtil.getString(R.string.trade_aip_plan));
        // The first center item is the title created just above, and the subtitle and size changes
        // below are applied to it.
        TitleBarItem title = config.centerItems.get(0);
        TitleBarItem icon = TitleBar.createIconItem(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_question, this.getHostActivity()));
        config.rightItems.add(icon);
        // The listener is attached to the first right item. That is the help icon added just above
        // only when rightItems was empty before the add.
        TitleBarItem item = config.rightItems.get(0);
        item.icon = ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_question, this.getHostActivity());
        item.clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                RouteManager.getInstance().openPageSimple(AIPDetailInfoPage.this.mWindowController, 113);
            }
        };
        // The subtitle and the smaller title size apply only when a product name was passed in;
        // otherwise the title stays at its default size.
        if(!TextUtils.isEmpty(this.name)) {
            title.titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16);
            title.subtitle = this.name;
        }

        return config;
    }

    public View getView() {
        return this.containerView;
    }

    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 64;
    }
}
