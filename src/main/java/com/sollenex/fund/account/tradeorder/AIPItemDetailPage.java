/*
 * Shows one investment plan: a header with its schedule, payment account, deduction count and
 * total, yield, coupon state and action buttons, above a paged list of its deduction records. The
 * constructor reads the plan passed under "key_data", builds the views and binds that plan at
 * once, then requests fresh plan detail whose response rebinds the header through bindInfo. The
 * record list loads page 1 when the page first becomes visible, and later pages of 20 on
 * load-more. Pause, resume and stop each build an AIPOrder from the plan and hand it to
 * AutoInvestManager; once its listener reports the new status, this page removes itself and shows
 * the previous one. infoRsp is shared state: each detail response replaces it, and the record
 * requests and the convert dialog read it.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.AutoInvestManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.AIPInfoRsp;
import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.AIPItemRsp;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.model.trade.IntelligentAIPOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.Date;

/**
 * The pageId declared here and the value returned by getPageID are both 117; the status listeners
 * remove this page by getPageID.
 */
@DJRouteNode(desc = "定投记录详情", path = "/aip/item/detail", pageId = 117)
public class AIPItemDetailPage extends FunctionPage {
    /**
     * Read by bindInfo to enable or grey out the change and resume buttons; it starts true and no
     * shown code changes it.
     */
    boolean actionEnabled = true;

    /**
     * Set on every bindInfo: true only when the plan's coupon exists and still has remaining
     * cycles. showTransConfirm reads it to pick its dialog message.
     */
    private boolean hasAvailableCoupon;
    /**
     * Built in code rather than found in the layout; refresh is disabled, so only load-more is
     * used to page the records.
     */
    CommonRefreshLayout refreshLayout;
    ImageView tipIcon;
    TextView tipText;
    ImageView tipClose;
    LinearLayout tipContainer;
    TextView planName;
    TextView intelligentIcon;
    TextView pauseTextIcon;
    TextView warningText;
    ImageView arrowIcon;
    LinearLayout titleLayout;
    DINTextView aipInfo;
    ImageView infoIcon;
    DINTextView bankName;
    TextView nextDeductTime;
    DINTextView aipCount;
    DINTextView aipAllCost;
    DINTextView aipYield;
    TextView aipNum;

    ImageView couponIcon;
    TextView couponTitle;
    TextView toDesc;
    DINTextView couponDesc;
    DINTextView leftTimes;
    TextView expireDate;
    ImageView couponTipIcon;

    LinearLayout couponContainer;

    /**
     * Indexed with investDay - 2 for cycles 1 and 2, so investDay 2 gives the first label and 6
     * the last; any other investDay falls outside the array.
     */
    public static final String[] WEEKDAY_LABELS = {"周一", "周二", "周三", "周四", "周五"};
    /**
     * Indexed with investDay - 1 for cycle 0, so investDay 1..28 maps to "1日".."28日", e.g.
     * investDay 15 gives "15日".
     */
    public static final String[] DAY_OF_MONTH_LABELS = {"1日", "2日", "3日", "4日", "5日", "6日", "7日", "8日", "9日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日"};
    public static final String[] TRADE_DAY_LABELS = {"交易日"};
    TextView stopButton;
    TextView resumeButton;
    TextView changeButton;
    TextView transButton;
    FrameLayout listContainer;
    View rootView;
    /**
     * Owns the loaded records; its items' current page decides which page the next load-more
     * requests.
     */
    AIPItemAdapter adapter;
    View headerView;
    /**
     * Starts as the plan from the bundle and is replaced by each detail response before that
     * response is bound, so it always matches the info last passed to bindInfo.
     */
    AIPInfoRsp infoRsp;

    /**
     * Order matters: initView must run before bindInfo, which writes into header views that
     * bindHeader looks up, and both bindInfo and loadDetail dereference infoRsp, so the bundle
     * must carry a plan under "key_data".
     */
    public AIPItemDetailPage(WindowController controller, Bundle data) {
        super(controller, data);
        this.infoRsp = data.getParcelable("key_data");
        initView();
        bindInfo(infoRsp);
        // The tracking call passes a null property instead of the plan code when no plan was
        // supplied.
        EventUtils.trackEventWithProperties(11503, 1, infoRsp != null ? Pair.create("symbol", infoRsp.planCode) : null);
        loadDetail();
    }

    /**
     * Builds the whole view tree once: the inflated page layout, a refresh layout added into its
     * list container, and the header placed above the records in that layout's ListView.
     */
    void initView() {
        rootView = ViewInflater.inflate(R.layout.aip_item_detail_layout, null);
        listContainer = rootView.findViewById(R.id.list_view_container);
        resumeButton = rootView.findViewById(R.id.resume);
        stopButton = rootView.findViewById(R.id.stop);
        changeButton = rootView.findViewById(R.id.change);
        transButton = rootView.findViewById(R.id.aip_trans);

        refreshLayout = new CommonRefreshLayout(getHostActivity());
        refreshLayout.setEnableRefresh(false);
        listContainer.addView(refreshLayout);

        headerView = ViewInflater.inflate(R.layout.aip_item_detail_header, null);
        bindHeader(headerView);

        // The adapter gets the window controller so that a record click can open detail pages.
        adapter = new AIPItemAdapter(mWindowController);
        ListView listView = refreshLayout.getListView();
        listView.setAdapter(adapter);
        // The header is a ListView header, so the positions the adapter receives in getView count
        // only records, starting at 0 after the header.
        listView.addHeaderView(headerView);
        listView.setDividerHeight(0);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Requests the page after the last one the adapter accepted: after page 1,
                // load-more asks for 2. The adapter only advances its page when a later page
                // arrives, so after a failed request the same page is asked for again.
                int page = adapter.items.getCurrentPage() + 1;
                loadItems(page);
            }
        });
    }

    /**
     * Fills the header and wires the buttons from one plan. It runs from the constructor and again
     * on each detail response; every run replaces the click listeners so they capture the latest
     * info, and recomputes hasAvailableCoupon and the coupon area.
     */
    void bindInfo(final AIPInfoRsp info) {
        // The same button pauses or resumes: a plan whose status is "pause" (any case) gets the
        // resume dialog, any other status gets the pause dialog; its label is set further down
        // from the same test.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("pause".equalsIgnoreCase(info.status)) {
                    showResumeDialog(info);
                } else {
                    showPauseDialog(info);
                }
            }
        });

        // Colour and text both come from invest_yield, so the colour follows the rate's value.
        aipYield.setTextColor(RateFormatUtils.getRateColor(info.invest_yield));
        aipYield.setText(RateFormatUtils.formatRate(info.invest_yield));

        // The convert button is shown only when atype is a fund type.
        if (ProductTypeManager.isFundType(info.atype)) {
            transButton.setVisibility(View.VISIBLE);
        } else {
            transButton.setVisibility(View.GONE);
        }

        // The intelligent badge appears for any runMode other than TYPE_NORMAL.
        if (info.runMode == IntelligentAIPOrder.TYPE_NORMAL) {
            intelligentIcon.setVisibility(View.GONE);
        } else {
            intelligentIcon.setVisibility(View.VISIBLE);
        }

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStopDialog(info);
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackEventWithProperties(11503, 3, info != null ? Pair.create("symbol", info.planCode) : null);
                AutoInvestManager.getInstance().openFromPlanInfo(info, mWindowController);
            }
        });
        transButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackEventWithProperties(11503, 6, info != null ? Pair.create("symbol", info.planCode) : null);
                showTransConfirm();
            }
        });
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEstimateTip();
            }
        });
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info and infoRsp are the same object on both paths into bindInfo, so mixing them
                // here reads a single plan.
                FundRouter.routeByInnerCode(mWindowController, info.atype, infoRsp.planCode);
            }
        });

        // next_execute_date_ts is used as epoch milliseconds by Date; a paused plan overwrites
        // this text with "--" below.
        nextDeductTime.setText("下次扣款日：" + DateUtils.formatDate(new Date(info.next_execute_date_ts), DateUtils.datePattern));

        // This sets both buttons from actionEnabled, but the pause branch below then disables
        // change whatever actionEnabled is, so a paused plan always has change greyed out while
        // resume still follows actionEnabled.
        if (actionEnabled) {
            changeButton.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            changeButton.setEnabled(true);

            resumeButton.setEnabled(true);
            resumeButton.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
        } else {
            changeButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            changeButton.setEnabled(false);

            resumeButton.setEnabled(false);
            resumeButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        }

        if ("pause".equalsIgnoreCase(info.status)) {
            resumeButton.setText("恢复");
            changeButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            changeButton.setEnabled(false);
            nextDeductTime.setText("下次扣款日：--");
            headerView.findViewById(R.id.pause_text_icon).setVisibility(View.VISIBLE);
        } else {
            resumeButton.setText("暂停");
            // INVISIBLE rather than GONE keeps the badge's space in the header for active plans.
            headerView.findViewById(R.id.pause_text_icon).setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(info.warn_msg)) {
            warningText.setVisibility(View.GONE);
        } else {
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(info.warn_msg);
        }

        // planName is written second, so it wins over fdName when both are present; when both are
        // empty the previous text stays.
        if (!TextUtils.isEmpty(info.fdName)) {
            planName.setText(info.fdName);
        }

        if (!TextUtils.isEmpty(info.planName)) {
            planName.setText(info.planName);
        }

        if (!TextUtils.isEmpty(info.invest_id)) {
            aipNum.setText(info.invest_id);
        }

        // cycle picks the shape of the schedule line: 0 adds a day-of-month label (investDay 15
        // gives "15日"), 1 and 2 add a weekday label (investDay 3 gives "周二"), 3 adds no day, and
        // any other cycle leaves the text unchanged. A TYPE_NORMAL plan shows amount with two
        // decimals; other run modes show scope_amount as given.
        if (info.cycle == 0) {
            aipInfo.setText(PeStoreManager.PERIODS_ALL[info.cycle] + DAY_OF_MONTH_LABELS[info.investDay - 1] + ResourceUtil.getString(R.string.trade_aip) + (info.runMode == IntelligentAIPOrder.TYPE_NORMAL ? NumberFormatUtils.formatStringTwoDecimals(info.amount) : info.scope_amount) + ResourceUtil.getString(R.string.trade_money));
        } else if (info.cycle == 2 || info.cycle == 1) {
            aipInfo.setText(PeStoreManager.PERIODS_ALL[info.cycle] + WEEKDAY_LABELS[info.investDay - 2] + ResourceUtil.getString(R.string.trade_aip) + (info.runMode == IntelligentAIPOrder.TYPE_NORMAL ? NumberFormatUtils.formatStringTwoDecimals(info.amount) : info.scope_amount) + ResourceUtil.getString(R.string.trade_money));
        } else if (info.cycle == 3) {
            aipInfo.setText(PeStoreManager.PERIODS_ALL[info.cycle] + ResourceUtil.getString(R.string.trade_aip) + (info.runMode == IntelligentAIPOrder.TYPE_NORMAL ? NumberFormatUtils.formatStringTwoDecimals(info.amount) : info.scope_amount) + ResourceUtil.getString(R.string.trade_money));
        }
        // A cash channel shows the bank name alone. Other channels append the card's last four
        // digits, e.g. bankcard_no "6222001234" gives "1234", or a default string when the card
        // number is empty; an empty bank name clears the text.
        if (PayChannel.isCashChannel(info.channel_view)) {
            bankName.setText(info.bank_name);
        } else {
            String last4Number = ResourceUtil.getString(R.string.aip_bank_last_number_default);
            if (!TextUtils.isEmpty(info.bankcard_no)) {
                last4Number = info.bankcard_no.subSequence(info.bankcard_no.length() - 4, info.bankcard_no.length()).toString();
            }
            if (TextUtils.isEmpty(info.bank_name)) {
                bankName.setText("");
            } else {
                bankName.setText(info.bank_name + "(" + last4Number + ")");
            }
        }
        //(tip_icon, tip, tip_close)
        CouponItem couponItem = info.couponItem;
        // Only a coupon with remaining cycles above zero counts as usable; its card replaces the
        // tip banner.
        if (couponItem != null && couponItem.cycleLeftTimes > 0) {//有效券
            hasAvailableCoupon = true;
            tipContainer.setVisibility(View.GONE);
            couponContainer.setVisibility(View.VISIBLE);

            couponTitle.setText(couponItem.name);
            expireDate.setText(couponItem.expiredAt);
            couponDesc.setText(couponItem.couponDesc);
            leftTimes.setText(couponItem.cycleLeftTimes + "");
            couponTipIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                    builder.setMessage(ResourceUtil.getString(R.string.modify_aip_coupon_warn));
                    builder.setCancelable(false);
                    builder.setNegativeButton(ResourceUtil.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        } else {//无有效券
            hasAvailableCoupon = false;
            // A coupon with no remaining cycles shows a closable banner. Closing only hides it
            // until the next bindInfo, which makes it visible again.
            if (couponItem  != null) {//曾经有过券
                tipContainer.setVisibility(View.VISIBLE);
                tipText.setText(R.string.left_0_coupon);
                tipClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipContainer.setVisibility(View.GONE);
                    }
                });
            } else {//从来没有过券
                tipContainer.setVisibility(View.GONE);
            }
            couponContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Asks before converting the plan to the other run mode: a TYPE_NORMAL plan opens the
     * intelligent flow and any other plan opens the plain plan flow, both built from infoRsp. The
     * message depends on hasAvailableCoupon as set by the latest bindInfo.
     */
    private void showTransConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setTitle(ResourceUtil.getString(R.string.aip_trans_confirm_title));
        builder.setMessage(ResourceUtil.getString(hasAvailableCoupon ? R.string.aip_trans_coupon_unusable_msg : R.string.aip_trans_confirm_msg));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (infoRsp.runMode == IntelligentAIPOrder.TYPE_NORMAL) {
                    AutoInvestManager.getInstance().openIntelligentFromInfo(infoRsp, mWindowController);
                } else {
                    AutoInvestManager.getInstance().openPlanFromInfo(infoRsp, mWindowController);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // The dim amount is applied to the created dialog's window before it is shown.
        dialog.getWindow().setDimAmount(0.4f);
        dialog.show();
    }

    /**
     * Confirming builds a resume order from the plan and sends it with resumeAIP. Tracking uses
     * the same event and sub-id 4 as the pause dialog.
     */
    private void showResumeDialog(final AIPInfoRsp info) {
        EventUtils.trackEventWithProperties(11503, 4, info != null ? Pair.create("symbol", info.planCode) : null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mWindowController.getHostActivity());
        builder.setMessage("恢复后将执行定期扣款，请注意下一次扣款日确保支付账户资金充足。");
        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(ResourceUtil.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A run mode other than TYPE_NORMAL needs an IntelligentAIPOrder carrying the run
                // mode as intelligentType; normal plans use a plain AIPOrder.
                AIPOrder order = (info.runMode == IntelligentAIPOrder.TYPE_NORMAL) ? new AIPOrder() : new IntelligentAIPOrder();
                if (info.runMode != IntelligentAIPOrder.TYPE_NORMAL) {
                    ((IntelligentAIPOrder) order).intelligentType = info.runMode;
                }
                order.count = Float.valueOf(info.amount).floatValue();
                order.fd_code = info.planCode;
                order.fd_name = info.planName;
                order.invest_id = info.invest_id;
                order.code_type = info.atype;
                order.action = "039";
                order.cycle = info.cycle;
                order.channel = info.channel_view;
                order.checkAIP = 1;
                // Cycles 3 and 0 send investDay unchanged; cycles 1 and 2 send investDay - 1, so
                // the first weekday label's investDay 2 goes out as 1. Pause and stop convert the
                // same way.
                if (info.cycle == 3 || info.cycle == 0) {
                    order.date = info.investDay;
                } else {
                    order.date = info.investDay - 1;
                }
                order.hasCheck = true;

                order.checkAIP = 1;
                if (info.cycle == 3 || info.cycle == 0) {
                    order.date = info.investDay;
                } else {
                    order.date = info.investDay - 1;
                }
                // Resume sends aip_type 5, pause 4 and stop 3; all three share action "039" and
                // the same other fields.
                order.aip_type = 5;
                // On a status change the page closes itself and returns to the previous page
                // instead of rebinding here.
                AutoInvestManager.getInstance().resumeAIP(order, mWindowController, new AutoInvestManager.PlanStatusListener() {
                    @Override
                    public void onStatusChanged(AIPInfoRsp planInfo) {
                        mWindowController.removePage(AIPItemDetailPage.this.getPageID());
                        mWindowController.showPrevious();
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * Same order as resume except aip_type 4, sent through pauseAIP; the negative button keeps the
     * plan running.
     */
    private void showPauseDialog(final AIPInfoRsp info) {
        EventUtils.trackEventWithProperties(11503, 4, info != null ? Pair.create("symbol", info.planCode) : null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mWindowController.getHostActivity());
        builder.setTitle("暂停定投计划？");
        builder.setMessage(ResourceUtil.getString(R.string.aip_pause_message));
        builder.setNegativeButton(ResourceUtil.getString(R.string.continue_aip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(ResourceUtil.getString(R.string.pause_aip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AIPOrder order = (info.runMode == IntelligentAIPOrder.TYPE_NORMAL) ? new AIPOrder() : new IntelligentAIPOrder();
                if (info.runMode != IntelligentAIPOrder.TYPE_NORMAL) {
                    ((IntelligentAIPOrder) order).intelligentType = info.runMode;
                }
                order.count = Float.valueOf(info.amount).floatValue();
                order.code_type = info.atype;
                order.fd_code = info.planCode;
                order.fd_name = info.planName;
                order.invest_id = info.invest_id;
                order.action = "039";
                order.cycle = info.cycle;
                order.channel = info.channel_view;
                order.checkAIP = 1;
                if (info.cycle == 3 || info.cycle == 0) {
                    order.date = info.investDay;
                } else {
                    order.date = info.investDay - 1;
                }
                order.hasCheck = true;

                order.aip_type = 4;
                AutoInvestManager.getInstance().pauseAIP(order, mWindowController, new AutoInvestManager.PlanStatusListener() {
                    @Override
                    public void onStatusChanged(AIPInfoRsp planInfo) {
                        mWindowController.removePage(AIPItemDetailPage.this.getPageID());
                        mWindowController.showPrevious();
                    }
                });
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setDimAmount(0.4f);
        dialog.show();
    }

    /**
     * Same order as resume except aip_type 3, sent through terminateAIP, and tracked with sub-id
     * 5.
     */
    private void showStopDialog(final AIPInfoRsp info) {
        EventUtils.trackEventWithProperties(11503, 5, info != null ? Pair.create("symbol", info.planCode) : null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mWindowController.getHostActivity());
        builder.setTitle(ResourceUtil.getString(R.string.stop_aip_title));
        builder.setMessage(ResourceUtil.getString(R.string.aip_cancel_message));
        builder.setNegativeButton(ResourceUtil.getString(R.string.continue_aip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(ResourceUtil.getString(R.string.stop_aip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AIPOrder order = (info.runMode == IntelligentAIPOrder.TYPE_NORMAL) ? new AIPOrder() : new IntelligentAIPOrder();
                if (info.runMode != IntelligentAIPOrder.TYPE_NORMAL) {
                    ((IntelligentAIPOrder) order).intelligentType = info.runMode;
                }
                order.count = Float.valueOf(info.amount).floatValue();
                order.fd_code = info.planCode;
                order.fd_name = info.planName;
                order.invest_id = info.invest_id;
                order.code_type = info.atype;
                order.action = "039";
                order.cycle = info.cycle;
                order.channel = info.channel_view;
                order.checkAIP = 1;
                if (info.cycle == 3 || info.cycle == 0) {
                    order.date = info.investDay;
                } else {
                    order.date = info.investDay - 1;
                }
                order.hasCheck = true;
                order.aip_type = 3;
                AutoInvestManager.getInstance().terminateAIP(order, mWindowController, new AutoInvestManager.PlanStatusListener() {
                    @Override
                    public void onStatusChanged(AIPInfoRsp planInfo) {
                        mWindowController.removePage(AIPItemDetailPage.this.getPageID());
                        mWindowController.showPrevious();
                    }
                });
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setDimAmount(0.4f);
        dialog.show();
    }

    /**
     * Opened from the info icon next to the schedule line; it only shows an explanatory message
     * with a dismiss button.
     */
    private void showEstimateTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mWindowController.getHostActivity());
        builder.setMessage("因策略组合定投可能部分扣款失败以及基金确认失败等情况，此处定投金额仅供参考，请以实际交易持仓金额为准。");
        builder.setNegativeButton(ResourceUtil.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setDimAmount(0.4f);
        dialog.show();
    }

    @Override
    public int getPageID() {
        return 117;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("定投详情");
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Records are requested only once the page is first visible, starting from page 1, while the
     * plan detail was already requested in the constructor.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        loadItems(1);//load data
    }

    /**
     * Redraws the existing records on each return to the page without requesting them again.
     */
    @Override
    public void visible() {
        super.visible();
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the plan by infoRsp.invest_id; the response replaces infoRsp, fills the deduction
     * count ("次") and total ("元"), then rebinds the whole header.
     */
    void loadDetail() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object response) {
                onInfo((AIPInfoRsp) response);
            }

            public void onInfo(AIPInfoRsp info) {
                infoRsp = info;
                aipCount.setText(info.invest_count + "次");
                aipAllCost.setText(info.invest_total_amount + "元");
                bindInfo(info);
            }
        };
        // The subscriber is registered with the page before the request is made with it.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getRankApi().getAutoInvest(infoRsp.invest_id, subscriber);
    }

    /**
     * Requests one page of 20 records for the plan. Errors only end the refresh state, so the
     * adapter keeps what it had and its page number is unchanged.
     */
    void loadItems(final int pageNo) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object response) {
                onGroup((PagedGroup<AIPItemRsp>) response);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onRspError(int code, String message) {
                super.onRspError(code, message);
                refreshLayout.finishRefresh();
            }

            // The adapter merges or replaces the records first, then the refresh layout is ended
            // according to how many items this page returned.
            public void onGroup(PagedGroup<AIPItemRsp> rsp) {
                adapter.setData(rsp);
                adapter.notifyDataSetChanged();
                // An empty or null page ends with finishLoadMore when it is page 1 and with
                // finishRefresh for any later page.
                if (rsp == null || rsp.size() < 1) {
                    if (pageNo == 1) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                } else if (rsp.size() < 20) {// fewer items than a full page
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getRankApi().getAutoInvestRecords(infoRsp.invest_id, pageNo, 20, subscriber);
    }

    /**
     * Holds the accumulated pages of records and renders one row per record, or a single
     * empty-state row once a response has arrived with no records.
     */
    public static class AIPItemAdapter extends BaseAdapter {
        PagedGroup<AIPItemRsp> items = new PagedGroup<>();
        WindowController controller;

        /**
         * Stays false until the first setData, so nothing, not even the empty state, shows before
         * the first response.
         */
        boolean loaded = false;

        public AIPItemAdapter(WindowController controller) {
            this.controller = controller;
        }

        /**
         * null marks loaded and clears the list so the empty state shows. A page after the current
         * one is appended; page 1 always replaces everything; any other page, such as a repeat,
         * changes nothing. For page 1 both tests can pass, and the second leaves the list as
         * exactly that page.
         */
        public void setData(PagedGroup<AIPItemRsp> data) {
            loaded = true;
            if (data == null) {//数据错误
                items.clear();
                notifyDataSetChanged();
                return;
            }
            if (data.getCurrentPage() > items.getCurrentPage()) {
                items.addAll(data);
                items.setCurrentPage(data.getCurrentPage());
            }
            if (data.getCurrentPage() == 1) {
                items.clear();
                items.addAll(data);
                items.setCurrentPage(data.getCurrentPage());
            }
            notifyDataSetChanged();
        }

        /**
         * Returns 0 before any data, 1 when loaded but empty so that the empty-state row can
         * appear, and otherwise the number of records.
         */
        @Override
        public int getCount() {
            if (!loaded) {
                return 0;
            }
            return items.size() == 0 ? 1 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The empty-state view is built fresh on every call and never recycled, at a fixed 180dp
         * row height with a 90dp image; record rows reuse convertView when given.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (loaded && items.size() == 0) {
                View rootView = WindowController.createEmptyView("还没有定投记录", R.drawable.image_empty_nomessage);
                rootView.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
                rootView.setPadding(0, 0, 0, 0);
                View top_image = rootView.findViewById(R.id.top_image);
                ViewGroup.LayoutParams layoutParams = top_image.getLayoutParams();
                layoutParams.width = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
                layoutParams.height = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
                top_image.setLayoutParams(layoutParams);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.common_180dp)));
                return rootView;
            }
            View root = convertView;
            if (convertView == null) {
                root = ViewInflater.inflate(R.layout.aip_item_detail_item, parent, false);
            }
            final AIPItemRsp item = items.get(position);
            bindItem(item, root);
            // The divider under the last record is hidden, and shown on the others because
            // recycled rows may have had it hidden.
            if (position == items.size() - 1) {
                root.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                root.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            return root;
        }

        /**
         * Fills a row with the deduction date, the amount with two decimals plus "元", and a status
         * text in a colour chosen from status, then sets a click listener for that record.
         */
        void bindItem(final AIPItemRsp item, View root) {
            ((TextView) root.findViewById(R.id.title)).setText(item.invest_date);
            ((TextView) root.findViewById(R.id.count)).setText(NumberFormatUtils.formatTwoDecimals(item.invest_amount) + "元");
            // Only "complete" and "failed" get their own colour. Any other status shows its
            // description in the neutral colour.
            if ("complete".equalsIgnoreCase(item.status)) {
                ((TextView) root.findViewById(R.id.status)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                ((TextView) root.findViewById(R.id.status)).setText(item.status_desc);
            } else if ("failed".equalsIgnoreCase(item.status)) {
                ((TextView) root.findViewById(R.id.status)).setText(item.status_desc);
                ((TextView) root.findViewById(R.id.status)).setTextColor(ResourceUtil.getColor(R.color.orange));
            } else {
                ((TextView) root.findViewById(R.id.status)).setText(item.status_desc);
                ((TextView) root.findViewById(R.id.status)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            }
            // A click opens the record's order: plan types open page 118 with the order id under
            // "id"; fund, isXjbType and isMfType records open the bundled trade-details page with
            // ordertype and orderid in the query. Both show a toast when order_id is empty, and
            // other types do nothing.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventUtils.trackEventWithProperties(11503, 2, item != null ? Pair.create("symbol", item.plan_code) : null);
                    if (ProductTypeManager.isPlanType(item.invest_type)) {
                        if (TextUtils.isEmpty(item.order_id)) {
                            Toast.makeText(controller.getHostActivity(), "没有查到扣款记录", Toast.LENGTH_LONG).show();
                        } else {
                            Bundle data = new Bundle();
                            data.putString("id", item.order_id);
                            RouteManager.getInstance().openPage(controller, Integer.valueOf(118), data);
                        }
                    } else if (ProductTypeManager.isFundType(item.invest_type) || ProductTypeManager.isXjbType(item.invest_type) || ProductTypeManager.isMfType(item.invest_type)) {
                        if (TextUtils.isEmpty(item.order_id)) {
                            Toast.makeText(controller.getHostActivity(), "没有查到扣款记录", Toast.LENGTH_LONG).show();
                        } else {
                            String url = "file:///android_asset/djmodule/trade-details/index.html?ordertype=" + item.invest_type + "&orderid=" + item.order_id;
                            RouteManager.getInstance().openUrlSimple(controller, url);
                        }
                    }

                }
            });
        }
    }

    /**
     * Only looks up the header views into fields; it must run before the first bindInfo, which
     * writes to them.
     */
    private void bindHeader(View header) {
        tipIcon = header.findViewById(R.id.iv_tip_icon);
        tipText = header.findViewById(R.id.tip);
        tipClose = header.findViewById(R.id.tip_close);
        tipContainer = header.findViewById(R.id.tip_container);
        planName = header.findViewById(R.id.name);
        intelligentIcon = header.findViewById(R.id.intelligent_icon);
        pauseTextIcon = header.findViewById(R.id.pause_text_icon);
        warningText = header.findViewById(R.id.warning_text);
        arrowIcon = header.findViewById(R.id.arrow);
        titleLayout = header.findViewById(R.id.title);
        aipInfo = header.findViewById(R.id.aip_info);
        infoIcon = header.findViewById(R.id.info);
        bankName = header.findViewById(R.id.aip_bank_name);
        aipCount = header.findViewById(R.id.aip_count);
        aipAllCost = header.findViewById(R.id.aip_all_cost);
        aipYield = header.findViewById(R.id.aip_yeild);
        aipNum = header.findViewById(R.id.aip_num);
        couponIcon = header.findViewById(R.id.iv_coupon);
        couponTitle = header.findViewById(R.id.tv_title);
        toDesc = header.findViewById(R.id.tv_to_desc);
        couponDesc = header.findViewById(R.id.tv_coupon_desc);
        leftTimes = header.findViewById(R.id.tv_left_times);
        expireDate = header.findViewById(R.id.tv_expire_date);
        couponTipIcon = header.findViewById(R.id.iv_coupon_tip);
        couponContainer = header.findViewById(R.id.ll_coupon);
        nextDeductTime = header.findViewById(R.id.aip_next_time);
    }
}
