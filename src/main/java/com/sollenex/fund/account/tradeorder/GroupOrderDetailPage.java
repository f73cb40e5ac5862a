/*
 * Shows one group (plan) order with its fee and confirmation totals, and lists its child orders
 * below. The constructor reads the order id and creates the adapter. getView inflates the layout,
 * binds the view fields and attaches the adapter. Every visible() call fetches the order detail
 * again. The response is drawn by bindDetail, which also passes the sub-order list to the adapter,
 * and then showTips displays a one-time hint over the list.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.trade.GroupOrderDetail;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.commonlib.ui.widget.DJTipsView;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;

import me.grantland.widget.AutofitTextView;

@DJRouteNode(desc = "组合交易记录页面", path = "/group/plan/trade/list", pageId = 172)
public class GroupOrderDetailPage extends FunctionPage {
    /**
     * The order id from the bundle is sent on every fetch. When it is empty the page asks to go
     * back, but construction still continues.
     */
    private final String orderId;

    protected TextView actionText;
    protected AutofitTextView nameText;
    protected TextView subtitleText;
    protected DINTextView amountText;
    protected DINTextView descText;
    protected TextView statusText;
    protected RelativeLayout tradeStatusLayout;
    protected TextView createDateText;
    protected RelativeLayout createDateLayout;
    protected TextView completeDateText;
    protected RelativeLayout completeDateLayout;
    protected TextView confirmVolumeText;
    protected RelativeLayout confirmVolumeLayout;
    protected TextView confirmAmountText;
    protected RelativeLayout confirmAmountLayout;
    protected TextView poundageText;
    protected RelativeLayout poundageLayout;
    protected WrapContentListView childOrderList;
    protected FrameLayout container;
    protected LinearLayout containerLayout;

    /**
     * Created in the constructor so that getView can attach it to the child list and bindDetail
     * can later fill it.
     */
    private final GroupOrderAdapter subOrderAdapter;

    public GroupOrderDetailPage(WindowController wc, Bundle params) {
        super(wc, params);
        orderId = params.getString("key_order_id");
        if (FundStringUtil.isEmpty(orderId)) {
            mWindowController.showPrevious();
        }
        subOrderAdapter = new GroupOrderAdapter(mWindowController);
    }

    @Override
    public View getView() {
        View contentView = ViewInflater.inflate(R.layout.page_group_order_detail, null);
        bindViews(contentView);
        // A divider height of 0 means the child rows draw with no gap between them.
        childOrderList.setDividerHeight(0);
        childOrderList.setAdapter(subOrderAdapter);
        return contentView;
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // firstVisible runs only on the first display, so this event is tracked once per page,
        // while the detail is refetched on every visible().
        EventUtils.trackEvent(10411, 0);
    }

    @Override
    public void visible() {
        super.visible();
        loadDetail(orderId);

    }

    private void loadDetail(String orderId) {
        HttpSubscriber<GroupOrderDetail> subscriber = new HttpSubscriber<GroupOrderDetail>() {
            @Override
            public void onNext(GroupOrderDetail groupOrderDetail) {
                // Only success is handled. Errors get just the default HttpSubscriber handling,
                // and the views keep their previous content.
                handleDetail(groupOrderDetail);
            }

            private void handleDetail(GroupOrderDetail detail) {
                bindDetail(detail);
                showTips();
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchPlanOrderDetail(orderId, subscriber);
    }

    // The tip is shown at most once per page instance
    boolean tipsShown = false;

    /**
     * visible() refetches on every display, and each response calls this method. The flag keeps
     * the hint to a single showing per page instance.
     */
    private void showTips() {
        if (tipsShown)
            return;

        DJTipsView tips = new DJTipsView.Builder(getHostActivity())
                .setOffsetX((int) (FundViewUtils.getScreenWidthCompat(getHostActivity()) - FundViewUtils.dpToPx(getHostActivity(), 20 * 2)))
                .setOffsetY((int) FundViewUtils.dpToPx(getHostActivity(), 70))
                .setParent(container)
                .setGravity(DJTipsView.Gravity.RIGHT)
                .setStyle(DJTipsView.Style.TEXT_ON_LEFT)
                .setText("点击成分基金列表可查看交易详情")
                .setTipsKey("key_feature_group_order_detail")
                .build();
        tips.show();
        tipsShown = true;
    }

    private void bindDetail(GroupOrderDetail detail) {
        nameText.setText(detail.name);


        // The action badge color depends on the action code. Buy-without-share and "024" are
        // checked before the transform codes, so their colors win. Within the transform group only
        // "036", "037" and "038" set a color; any other transform code keeps the colors the badge
        // already had. Every other action gets the red style.
        if (Action.isBuyWithoutShare(detail.action)) {
            actionText.setTextColor(ResourceUtil.getColor(R.color.common_main_color));
            actionText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_main_color_trans));
        } else if ("024".equals(detail.action)) {
            actionText.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            actionText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_support_color_trans));
        } else if (Action.isTransform(detail.action)) {
            if ("036".equalsIgnoreCase(detail.action)) {
                actionText.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
                actionText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_support_color_trans));
            } else if ("037".equalsIgnoreCase(detail.action)) {
                actionText.setTextColor(ResourceUtil.getColor(R.color.common_main_color));
                actionText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_main_color_trans));
            } else if ("038".equalsIgnoreCase(detail.action)) {
                actionText.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
                actionText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_support_color_trans));
            }

        } else {
            actionText.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
            actionText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_red_color_trans));
        }
        actionText.setText(detail.actionDesc);


        // Only transform actions show the "转入" subtitle with the target name; all other actions
        // hide the subtitle line.
        if (Action.isTransform(detail.action)) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText("转入 " + detail.targetName);
        } else {
            subtitleText.setVisibility(View.GONE);
        }

        if (FundStringUtil.isEmpty(detail.valueDesc)) {
            amountText.setVisibility(View.GONE);
        } else {
            amountText.setVisibility(View.VISIBLE);
            amountText.setText(detail.valueDesc);
        }

        // The description becomes visible whenever a bank name exists, but text is set only for
        // "024" and "022". Any other action keeps whatever text the view already had.
        if (!FundStringUtil.isEmpty(detail.bankName)) {
            descText.setVisibility(View.VISIBLE);
            if ("024".equals(detail.action)) {
                descText.setText("回款到 " + detail.bankName);
            } else if ("022".equals(detail.action)) {
                descText.setText("支付 " + detail.bankName);
            }
        } else {
            descText.setVisibility(View.GONE);
        }

        statusText.setText(detail.statusDesc);
        // Only "success" and "undo" use the primary text color; every other status, including an
        // empty one, is shown in orange. A null status throws here.
        if (detail.status.equals("success") || detail.status.equals("undo")) {
            statusText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
        } else {
            statusText.setTextColor(ResourceUtil.getColor(R.color.orange));
        }


        // A missing timestamp or a timestamp of zero hides the whole row. The creation time is
        // formatted with date and time, while the confirmation date below uses the date pattern
        // only.
        if (detail.createdAt == null || 0l == detail.createdAt) {
            createDateLayout.setVisibility(View.GONE);
        } else {
            createDateLayout.setVisibility(View.VISIBLE);
            createDateText.setText(DateUtils.formatMillis(detail.createdAt, DateUtils.dateTimePattern));
        }

        if (detail.finalConfirmDate == null || 0l == detail.finalConfirmDate) {
            completeDateLayout.setVisibility(View.GONE);
        } else {
            completeDateLayout.setVisibility(View.VISIBLE);
            completeDateText.setText(DateUtils.formatMillis(detail.finalConfirmDate, DateUtils.datePattern));
        }

        // The totals are hidden only when null. A zero total is still shown, for example a fee of
        // 0 is formatted and displayed with the 元 suffix.
        if (detail.totalConfirmVolume == null) {
            confirmVolumeLayout.setVisibility(View.GONE);
        } else {
            confirmVolumeLayout.setVisibility(View.VISIBLE);
            confirmVolumeText.setText(FundStringUtil.formatNumber(detail.totalConfirmVolume) + "份");
        }
        if (detail.totalConfirmAmount == null) {
            confirmAmountLayout.setVisibility(View.GONE);
        } else {
            confirmAmountLayout.setVisibility(View.VISIBLE);
            confirmAmountText.setText(FundStringUtil.formatNumber(detail.totalConfirmAmount) + "元");
        }
        if (detail.totalFee == null) {
            poundageLayout.setVisibility(View.GONE);
        } else {
            poundageLayout.setVisibility(View.VISIBLE);
            String f = FundStringUtil.formatNumber(detail.totalFee);
            poundageText.setText(f + "元");
        }

        // The child list is refreshed last, after all header fields have been bound from the same
        // detail.
        subOrderAdapter.setSubOrders(detail.subOrderList);
    }

    @Override
    public TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("组合交易记录");
    }

    private void bindViews(View view) {
        // Must run before any bindDetail call because every field used there is assigned here.
        // getView runs it when the layout is inflated.
        actionText = (TextView) view.findViewById(R.id.tv_action);
        nameText = (AutofitTextView) view.findViewById(R.id.tv_name);
        subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);
        amountText = (DINTextView) view.findViewById(R.id.tv_amount);
        descText = (DINTextView) view.findViewById(R.id.tv_desc);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        tradeStatusLayout = (RelativeLayout) view.findViewById(R.id.rl_trade_status);
        createDateText = (TextView) view.findViewById(R.id.tv_create_date);
        createDateLayout = (RelativeLayout) view.findViewById(R.id.rl_create_date);
        completeDateText = (TextView) view.findViewById(R.id.tv_complete_date);
        completeDateLayout = (RelativeLayout) view.findViewById(R.id.rl_complete_date);
        confirmVolumeText = (TextView) view.findViewById(R.id.tv_confirm_volume);
        confirmVolumeLayout = (RelativeLayout) view.findViewById(R.id.rl_confirm_volume);
        confirmAmountText = (TextView) view.findViewById(R.id.tv_confirm_amount);
        confirmAmountLayout = (RelativeLayout) view.findViewById(R.id.rl_confirm_amount);
        poundageText = (TextView) view.findViewById(R.id.tv_poundage);
        poundageLayout = (RelativeLayout) view.findViewById(R.id.rl_poundage);
        childOrderList = (WrapContentListView) view.findViewById(R.id.wclv_child_order);
        container = (FrameLayout) view.findViewById(R.id.fl_container);
        containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 172;
    }

}
