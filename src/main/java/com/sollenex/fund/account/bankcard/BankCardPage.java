/*
 * Shows the details of one bank card passed in through the Bundle and offers actions on it:
 * calling the service hotline, changing the card, deleting it, opening the quick pay entry and
 * syncing the reserved phone number. The constructor reads the card and the multi-account flag
 * first, then builds views in initViews and fills them in populateData, so populateData relies on
 * both the views and bankInfo already being set. A change-card tap branches on the card's master
 * flag. A master card first asks the server through checkCanChangeMaster whether a change is
 * allowed, and that method stores the reply in canChangeMaster and masterMsg for the follow-up
 * dialog. Other cards go through requestChangeCard. Each request's subscriber is registered with
 * addSubscription, and the subscriber shows and hides the loading dialog.
 */
package com.sollenex.fund.account.bankcard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.account.R;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.CanChangMasterCardRsp;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;
import com.logging.core.Logger;

@DJRouteNode(desc = "用户银行卡页", pageId = 105, path = "/bankcard")
public class BankCardPage extends FunctionPage {

    /**
     * Root of the inflated bank_card_page layout; getView returns it, so initViews must have set
     * it before the page is shown.
     */
    View rootView;
    SimpleDraweeView bankIcon;
    TextView bankNameView;
    TextView bankContentView;
    ImageView moreIcon;
    ImageView bankIconBg;
    TextView changeCardView;
    TextView phoneView;
    TextView deleteCardView;
    TextView cardWarnView;
    TextView masterWarnView;
    LinearLayout quickPayLayout;
    /**
     * Set only from the server reply in checkCanChangeMaster, and false until a reply arrives.
     */
    boolean canChangeMaster;
    /**
     * Holds the server message from the last can-change check. It starts empty, so
     * showCardOnWayDialog falls back to the card_on_way_msg string until a reply arrives.
     */
    String masterMsg = "";
    /**
     * Card shown by the page, read from the "key_data" parcelable. populateData dereferences it
     * without a null check, so it must be present in the Bundle.
     */
    BankListRsp.BankInfo bankInfo;
    /**
     * Read from "key_multi_account" and false when that key is absent; when true, the change
     * button stays hidden even for a master card.
     */
    private final boolean multiAccount;

    /**
     * The order matters: bankInfo and multiAccount are read before initViews and populateData,
     * because populateData uses both. data is dereferenced directly, so it must not be null.
     */
    public BankCardPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        bankInfo = data.getParcelable("key_data");
        multiAccount = data.getBoolean("key_multi_account");
        initViews();
        populateData();
    }

    /**
     * Inflates the layout without a parent and looks up every view the page later touches. The
     * hint text gets its last four characters colored and opens a help article when tapped.
     */
    void initViews() {
        rootView = ViewInflater.inflate(R.layout.bank_card_page, null);
        bankIcon = rootView.findViewById(R.id.bank_icon);
        bankNameView = rootView.findViewById(R.id.bank_name);
        bankContentView = rootView.findViewById(R.id.bank_content);
        moreIcon = rootView.findViewById(R.id.more);
        bankIconBg = rootView.findViewById(R.id.bank_icon_bg);
        changeCardView = rootView.findViewById(R.id.tv_change_card);
        deleteCardView = rootView.findViewById(R.id.tv_del_card);
        phoneView = rootView.findViewById(R.id.tv_phone);
        cardWarnView = rootView.findViewById(R.id.tv_card_warn);
        masterWarnView = rootView.findViewById(R.id.tv_master_warn);
        quickPayLayout = rootView.findViewById(R.id.ll_open_quick_pay);

        SpannableString spannableString = new SpannableString("· 若您的银行卡因注销或者丢失导致无法补办原卡、基金赎回到原卡失败，请参考 换卡指引");
        // The start index length() - 4 colors exactly the final four characters of the hint, the
        // link phrase at its end. If the text changes, that phrase must stay last and four
        // characters long, or the wrong characters are highlighted.
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_support_color)), spannableString.length() - 4, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        cardWarnView.setText(spannableString);
        cardWarnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://help.example/app/article-detail/901.html");
            }
        });
    }

    /**
     * Fills the views from bankInfo and wires all click handlers; which buttons appear depends on
     * whether the card is the master card.
     */
    void populateData() {
        bankNameView.setText(bankInfo.bank_name);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.app.AlertDialog.Builder(getHostActivity())
                        .setMessage("是否拨打客服热线" + ResourceUtil.getString(R.string.dj_custom_service_tel_text))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DeviceUtils2.dialPhone(getHostActivity(), ResourceUtil.getString(R.string.dj_custom_service_tel_num));
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });

        BankCardMap.setBankIcon(bankInfo.bank_serial, bankIcon);

        bankIconBg.setImageDrawable(ResourceUtil.getDrawable(BankCardMap.BANK_CARDS_BIG.get(bankInfo.bank_serial)));

        // Starts as the placeholder string and is replaced by the last four characters of
        // mask_card_no when that field is non-empty. For example, a 16-character mask ending in
        // 1234 gives subSequence(12, 16) = "1234".
        String cardNum = ResourceUtil.getString(R.string.user_account_id_card_last_number_default);

        if (!TextUtils.isEmpty(bankInfo.mask_card_no)) {
            cardNum = bankInfo.mask_card_no.subSequence(bankInfo.mask_card_no.length() - 4, bankInfo.mask_card_no.length()).toString();
        }
        String content = (ResourceUtil.getString(R.string.user_account_id_card_last_number) + " " + cardNum);
        SpannableString spannableString = new SpannableString(content);
        // The highlight range comes from indexOf(cardNum), so it colors the first occurrence of
        // cardNum in content, which is built as the label, a space, then the digits.
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_main_color)), content.indexOf(cardNum), content.indexOf(cardNum) + cardNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bankContentView.setText(spannableString);

        // For a master card, the change button reads as changing the master card and shows only
        // when multiAccount is false, delete is hidden and the master warning is shown. For any
        // other card, the change button and warning are hidden and delete is shown.
        if (bankInfo.master) {
            changeCardView.setText("更换主卡");
            if (multiAccount) {
                changeCardView.setVisibility(View.GONE);
            } else {
                changeCardView.setVisibility(View.VISIBLE);
            }
            deleteCardView.setVisibility(View.GONE);
            masterWarnView.setVisibility(View.VISIBLE);
        } else {
            changeCardView.setVisibility(View.GONE);
            changeCardView.setText("申请换卡");
            deleteCardView.setVisibility(View.VISIBLE);
            masterWarnView.setVisibility(View.GONE);
        }
        // Reports the event, then chooses the request path from bankInfo.master at tap time.
        changeCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(10531, 1));
                if (bankInfo.master) {
                    checkCanChangeMaster();
                } else {
                    requestChangeCard();
                }
            }
        });
        deleteCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // Opens page 134 and passes the same card under "key_data".
        quickPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putParcelable("key_data", bankInfo);
                RouteManager.getInstance().openPage(mWindowController, 134, data);
            }
        });

    }

    /**
     * Shows masterMsg from the last server reply, or the card_on_way_msg resource when that
     * message is empty. The dialog's only button just dismisses it.
     */
    private void showCardOnWayDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getHostActivity());
        String content = FundStringUtil.isEmpty(masterMsg) ? ResourceUtil.getString(R.string.card_on_way_msg) : masterMsg;
        androidx.appcompat.app.AlertDialog dialog = builder.setMessage(content).setNegativeButton(ResourceUtil.getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * This page sends no delete request itself. Only the positive button reports the event, and it
     * then passes the card to page 107 under "key_data".
     */
    void showDeleteDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getHostActivity());
        builder.setTitle("确定删除银行卡？");
        builder.setMessage("删除后将无法用于基金交易支付，确定删除吗？");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.delete_bank_card, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventManager.getInstance().report(new DJEvent(10531, 2));
                Bundle data = new Bundle();
                data.putParcelable("key_data", bankInfo);
                RouteManager.getInstance().openPage(mWindowController, 107, data);
            }
        });
        builder.show();
    }

    /**
     * Explains why the reserved phone number should be synced, then hands the card to the user
     * service's updateBankPhone. On success the callback shows a toast and removes this page from
     * the window controller; both callbacks return false.
     */
    void showUpdatePhoneDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getHostActivity());
        builder.setTitle("更新银行卡预留手机号");
        builder.setMessage("如你修改了银行预留手机号，请及时将手机号同步到示例平台进行信息更新，避免影响后续交易。");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(R.string.go_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                EventManager.getInstance().report(new DJEvent(10531, 3));
                Bundle data = new Bundle();
                data.putParcelable("key_data", bankInfo);
                ServiceRegistry.getInstance().getUserService()
                        .updateBankPhone(mWindowController, data, new LoginManager.LoginWindowCallback() {
                            @Override
                            public boolean onLoginSuccess() {
                                Toast.makeText(getHostActivity(), "修改成功", Toast.LENGTH_LONG).show();
                                mWindowController.removePage(BankCardPage.this);
                                return false;
                            }

                            @Override
                            public boolean onLoginCancel() {
                                return false;
                            }
                        });
            }
        });
        builder.show();
    }

    @Override
    public void visible() {
        super.visible();
    }

    /**
     * Asks the server whether the master card can be changed. The loading dialog is shown on start
     * and dismissed on an HTTP error, a response error or in onResult. A true if_change opens page
     * 109; otherwise showCardOnWayDialog explains the refusal, using the returned msg.
     */
    private void checkCanChangeMaster() {
        HttpSubscriber listener = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onResult((CanChangMasterCardRsp) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int error_code, String error_msg) {
                super.onRspError(error_code, error_msg);
                dismissLoadingDialog();
            }

            public void onResult(CanChangMasterCardRsp response) {
                Logger.log("请求成功 msg:" + response.msg + " canChange:" + response.if_change);
                // masterMsg must be stored before showCardOnWayDialog runs, because the dialog
                // reads the field, not the response.
                masterMsg = response.msg;
                canChangeMaster = response.if_change;
                dismissLoadingDialog();
                if (canChangeMaster) {
                    RouteManager.getInstance().openPageSimple(mWindowController, 109);
                } else {
                    showCardOnWayDialog();
                }
            }
        };
        // The subscriber is registered with the page before the request is issued.
        addSubscription(listener);
        FundHttpManager.getInstance().getSearchApi().checkCanChangeMasterCard(listener);
    }

    /**
     * Checks whether a card change may be applied. Any successful reply opens page 179 with the
     * card, whatever the returned string is, and the loading dialog is closed after navigation.
     */
    private void requestChangeCard() {
        HttpSubscriber listener = new HttpSubscriber() {
            @Override
            public void onNext(Object string) {
                onResult((String) string);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int error_code, String error_msg) {
                super.onRspError(error_code, error_msg);
                dismissLoadingDialog();
            }

            public void onResult(String response) {
                Bundle data = new Bundle();
                data.putParcelable("key_data", bankInfo);
                RouteManager.getInstance().openPage(mWindowController, 179, data);
                dismissLoadingDialog();
            }
        };
        addSubscription(listener);
        FundHttpManager.getInstance().getSearchApi().checkApplyChangeCard(listener);
    }


    /**
     * Titles the page and adds a right-side item that opens the phone sync dialog.
     */
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig titlebarParams = TitleBar.createTitleConfig("银行卡详情");
        TitleBar.TitleBarItem updatePhoneItem = TitleBar.createTitleItem("同步手机号");
        updatePhoneItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdatePhoneDialog();
            }
        };
        titlebarParams.rightItems.add(updatePhoneItem);
        return titlebarParams;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Matches the pageId in the route annotation on this class.
     */
    @Override
    public int getPageID() {
        return 105;
    }
}
