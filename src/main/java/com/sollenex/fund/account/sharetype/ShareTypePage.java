/*
 * Lets the user view and change how dividends are paid for one held fund. The constructor reads
 * the fund code, current type, name and batch flag from the bundle, builds the views and marks the
 * current choice. Each time the page becomes visible it fetches the holding and redraws the
 * checkmarks from the server's value. Tapping the other option opens a confirm dialog; confirming
 * flips the checkmarks and sends the change. On success the page stores the new type and returns
 * to the previous page shortly after, unless back was already pressed. When the page is removed,
 * the last stored type goes to the result listener.
 */
package com.sollenex.fund.account.sharetype;

import com.sollenex.fund.account.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.HoldingFund;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

/**
 * The pageId here is the same 33 that getPageID returns and that the delayed auto-close checks
 * with hasPage.
 */
@DJRouteNode(desc = "分红设置页", path = "/share/type", pageId = 33)
public class ShareTypePage extends FunctionPage {
    /**
     * Built in initViews and handed out by getView.
     */
    View rootView;
    /**
     * The two checkmarks; updateShareTypeView and the dialog handlers keep exactly one of them
     * visible.
     */
    View cashCheck;
    View fundCheck;
    View shareCash;
    View shareFund;

    String fundCode;
    // "0" = dividend reinvestment, "1" = cash dividend
    String shareType = "0";
    String fundName;

    /**
     * Read from "key_need"; when true, getTitlebarParams adds the batch-settings item to the title
     * bar.
     */
    boolean needConfirm = false;

    // Set once the user leaves by back press, so the delayed auto-close is skipped
    boolean backPressed = false;

    public ShareTypePage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        // With a null bundle the page keeps its field defaults and builds no views.
        if (bundle == null) {
            return;
        }
        // getString returns null for a missing key; updateShareTypeView then treats null like "1"
        // and shows the cash mark.
        shareType = bundle.getString("key_type");
        fundCode = bundle.getString("key_fd_code");
        needConfirm = bundle.getBoolean("key_need", false);
        fundName = bundle.getString("key_name");

        initViews();
        // Draws the choice passed in the bundle until loadHoldingFund replaces it with the
        // server's value.
        updateShareTypeView(shareType);
    }

    private void loadHoldingFund() {
        final HttpSubscriber sub = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onFundLoaded((HoldingFund) o);
            }

            public void onFundLoaded(HoldingFund result) {
                if (result == null) {
                    return;
                }
                // Takes the server's dividendsWay as the current type, so a later tap compares
                // against this value.
                shareType = result.dividendsWay;
                updateShareTypeView(shareType);
            }
        };
        // Registered with the page before the request starts, the same way changeShareType does
        // it.
        addSubscription(sub);

        FundHttpManager.getInstance().getTradeApi2().getHoldingFund(fundCode, sub);
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.share_type_layout, null);
        cashCheck = rootView.findViewById(R.id.cash_check);
        fundCheck = rootView.findViewById(R.id.fund_check);

        shareCash = rootView.findViewById(R.id.share_cash);
        shareFund = rootView.findViewById(R.id.share_fund);

        shareCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option that is already active does nothing and opens no dialog.
                if ("1".equals(shareType)) {
                    return;
                }
                AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getHostActivity());
                myAlertDialog.setTitle("确定修改为\"现金分红\"?");
                myAlertDialog.setMessage("基金公司确认前将不能再次修改")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // The checkmarks change before the server answers. If the
                                        // request fails, handleResult redraws them from shareType,
                                        // which still holds the old type.
                                        cashCheck.setVisibility(View.VISIBLE);
                                        fundCheck.setVisibility(View.GONE);
                                        changeShareType("1");
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

            }
        });

        shareFund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the cash option, for switching to "0".
                if ("0".equals(shareType)) {
                    return;
                }
                AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getHostActivity());
                myAlertDialog.setTitle("确定修改为\"红利再投资\"?");
                myAlertDialog.setMessage("基金公司确认前将不能再次修改")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        cashCheck.setVisibility(View.GONE);
                                        fundCheck.setVisibility(View.VISIBLE);
                                        changeShareType("0");
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

            }
        });
    }


    /**
     * Only "0" shows the reinvest mark; "1", null or any other value shows the cash mark.
     */
    private void updateShareTypeView(String type) {
        if ("0".equals(type)) {
            cashCheck.setVisibility(View.GONE);
            fundCheck.setVisibility(View.VISIBLE);
        } else {
            cashCheck.setVisibility(View.VISIBLE);
            fundCheck.setVisibility(View.GONE);
        }
    }

    private void changeShareType(String type) {
        // Sends nothing when the type is empty or equals the current one, ignoring case. shareType
        // changes only after the server accepts, so it still holds the old type here.
        if (TextUtils.isEmpty(type) || type.equalsIgnoreCase(this.shareType)) {
            return;
        }

        final HttpSubscriber sub = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((JsonObject) o);
            }

            public void handleResult(JsonObject js) {
                // Counts as success only when the response has a "dividends_way" field that reads
                // as true. A missing or false field takes the failure branch.
                if (js.has("dividends_way") && js.get("dividends_way").getAsBoolean()) {
                    shareType = type;
                    Toast.makeText(getHostActivity(), "申请已提交", Toast.LENGTH_SHORT).show();

                    // backPressed is set by onBackPressed; if it is set, the page does not close
                    // itself here.
                    if (!backPressed) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 500 ms after the toast. It goes back only if page 33 is
                                // still held by the window controller.
                                if (mWindowController.hasPage(33)) {
                                    mWindowController.showPrevious();
                                }
                            }
                        }, 500);
                    }

                } else {
                    // Puts the checkmarks back to the last accepted type, undoing the optimistic
                    // switch made in the dialog.
                    updateShareTypeView(shareType);
                    Toast.makeText(getHostActivity(), R.string.trade_change_erro, Toast.LENGTH_SHORT).show();
                }
            }
        };
        this.addSubscription(sub);
        FundHttpManager.getInstance().getTradeApi2().modifyDividendsWay(fundCode, type, sub);
    }

    @Override
    public int getPageID() {
        return 33;
    }

    @Override
    public void onRemoved() {
        // Reports the last accepted or loaded type, so a failed change reports the old value.
        if (mResultListener != null) {
            Bundle result = new Bundle();
            result.putString("key_type", shareType);
            mResultListener.onResult(result);
        }
        // The result is delivered before the base class removes the page.
        super.onRemoved();
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = TitleBar.createTitleConfig("分红设置");
        TitleBar.TitleBarItem item = TitleBar.createTitleItem("批量设置");
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens route 119 through the same window controller.
                RouteManager.getInstance().openPageSimple(mWindowController, 119);
            }
        };
        if (needConfirm) {
            config.rightItems.add(item);
        }

        // With a fund name, the first center title item shows it as a subtitle and uses the
        // 12-size font dimension.
        if (!TextUtils.isEmpty(fundName)) {
            config.centerItems.get(0).subtitle = fundName;
            config.centerItems.get(0).titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12);
        }
        return config;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void visible() {
        super.visible();
        // Runs on every call to visible, so returning to the page refreshes the choice from the
        // server.
        loadHoldingFund();
    }

    @Override
    public boolean onBackPressed() {
        // Set before the base class handles the press, so a change that succeeds afterwards skips
        // the delayed showPrevious.
        backPressed = true;
        return super.onBackPressed();
    }
}
