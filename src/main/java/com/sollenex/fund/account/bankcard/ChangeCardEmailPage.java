/*
 * Second step of the card-change flow: it shows the card being replaced, lets the user pick a
 * replacement from a dialog filled by a card-list request, collects an email and submits the
 * change. The constructor takes the card, password and password sign from the route bundle.
 * getView inflates the layout and wires every listener in initViews, which also starts the first
 * card-list load. After a successful submit, the page forwards those values plus both card ids to
 * page 177.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;

/**
 * The pageId here and the value returned by getPageID are both 176, and ChangeCardEnterPage opens
 * this page by that number.
 */
@DJRouteNode(path = "/bank/cards/changecard/email", pageId = 176, desc = "换卡填邮箱页面")
public class ChangeCardEmailPage extends FunctionPage {

    View centerView;

    SimpleDraweeView safeCardIcon;
    DINTextView safeCardName;

    LinearLayout oldCardLayout;

    SimpleDraweeView newCardIcon;
    DINTextView newCardName;

    LinearLayout newCardLayout;
    ImageView arrow;

    LinearLayout selectNewCardLayout;

    EditText emailEdit;

    Button nextButton;

    TextView phoneText;


    /**
     * The card being replaced. It comes from the key_data parcelable and is passed on unchanged to
     * page 177.
     */
    private BankListRsp.BankInfo bankInfo;

    /**
     * Sent with the change request and also forwarded to page 177. It is final because it is set
     * once from the route bundle.
     */
    private final String pwdSign;

    private String oldCardId;

    /**
     * Stays null until a card is picked in the dialog. The next button checks it before
     * submitting.
     */
    private String newCardId;

    private String password;

    /**
     * Filled from the edit box only when next is tapped, because submitCardChange reads this field
     * and not the widget.
     */
    private String email;

    /**
     * Created in initViews before loadBankCards runs, so the list response always has a dialog to
     * fill.
     */
    private BankCardSelectDialog cardSelectDialog;


    /**
     * The bundle must carry a non-null key_data parcelable, since its id is read here straight
     * away to set oldCardId.
     */
    public ChangeCardEmailPage(WindowController windowController, Bundle pageParams) {
        super(windowController, pageParams);
        bankInfo = pageParams.getParcelable("key_data");
        oldCardId = bankInfo.id;
        password = pageParams.getString("key_password");
        pwdSign = pageParams.getString("key_pwd_sign");

    }

    @Override
    public void visible() {
        super.visible();

    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig titleBarConfig = TitleBar.createTitleConfig("申请换卡");
        return titleBarConfig;
    }

    @Override
    public View getView() {
        View root = ViewInflater.inflate(R.layout.page_change_card_email, null);
        initViews(root);
        return root;
    }

    /**
     * Runs on each getView. It binds the views, draws the current card, builds the selection
     * dialog, attaches the listeners and then requests the card list.
     */
    private void initViews(View root) {
        centerView = root.findViewById(R.id.v_center);
        safeCardIcon = root.findViewById(R.id.iv_safe_card_icon);
        safeCardName = root.findViewById(R.id.tv_safe_card_name);
        oldCardLayout = root.findViewById(R.id.ll_old_card);
        newCardIcon = root.findViewById(R.id.iv_new_card_icon);
        newCardName = root.findViewById(R.id.tv_new_card_name);
        newCardLayout = root.findViewById(R.id.ll_new_card);
        arrow = root.findViewById(R.id.arrow);
        selectNewCardLayout = root.findViewById(R.id.ll_select_new_card);
        emailEdit = root.findViewById(R.id.et_email);
        nextButton = root.findViewById(R.id.btn_next);
        phoneText = root.findViewById(R.id.tv_phone);

        if (bankInfo != null) {
            BankCardMap.setBankIcon(bankInfo.bank_serial, safeCardIcon);
            safeCardName.setText(bankInfo.bank_name + "(" + bankInfo.last4_card_no + ")");
        }

        // The dialog reports either a picked card or a request to add one. Both cases change what
        // this page later submits or lists.
        cardSelectDialog = new BankCardSelectDialog(getHostActivity(), new BankCardSelectDialog.OnCardSelectListener() {
            @Override
            public void onCardSelected(BankListRsp.BankInfo cardInfo) {
                // Picking a card records its id and swaps the select placeholder for the chosen
                // card's row. Both rows open the same dialog, so picking again just overwrites
                // newCardId and the row's contents.
                newCardId = cardInfo.id;
                newCardLayout.setVisibility(View.VISIBLE);
                selectNewCardLayout.setVisibility(View.GONE);

                newCardName.setText(cardInfo.bank_name + "(" + cardInfo.last4_card_no + ")");
                BankCardMap.setBankIcon(cardInfo.bank_serial, newCardIcon);
            }

            @Override
            public void onAddCard() {
                // Page 104 opens with a result callback. Whatever it returns, the card list is
                // fetched again so the dialog shows any card added there.
                RouteManager.getInstance().openPageWithCallback(mWindowController, 104, null, new FunctionPage.ResultListener() {
                    @Override
                    public void onResult(Bundle resultData) {
                        loadBankCards();
                    }
                });
            }
        });


        // One shared listener serves both the placeholder and the chosen-card row, so the user can
        // reopen the dialog after a pick.
        View.OnClickListener selectCardListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardSelectDialog.show();
            }
        };
        selectNewCardLayout.setOnClickListener(selectCardListener);
        newCardLayout.setOnClickListener(selectCardListener);

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation message shows the hotline display text resource, while the
                // number dialled comes from a separate resource. Both must change together if the
                // hotline changes.
                AlertDialog.Builder callDialog = new AlertDialog.Builder(getHostActivity()).setMessage("是否拨打客服热线" + ResourceUtil.getString(R.string.dj_custom_service_tel_text)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceUtils2.dialPhone(getHostActivity(), ResourceUtil.getString(R.string.dj_custom_service_tel_num));
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                callDialog.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailEdit.getText().toString();
                // Only the card choice blocks submission. With no card picked, a toast is shown
                // and no request is sent.
                if (FundStringUtil.isEmpty(newCardId)){
                    Toast.makeText(v.getContext(), "请选择银行卡", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitCardChange();
            }
        });

        // This first load fills the dialog before the user opens it.
        loadBankCards();

    }

    /**
     * The response string is not inspected, so any onNext moves on to page 177.
     */
    private void submitCardChange(){
        HttpSubscriber httpSubscriber = new HttpSubscriber<String>() {
            @Override
            public void onNext(String result) {
                handleSubmitResult(result);
            }

            public void handleSubmitResult(String result){
                Bundle pageParams = new Bundle();
                // These keys carry the same card, password and sign this page received, plus the
                // old and new card ids, for page 177 to read.
                pageParams.putParcelable("key_data", bankInfo);
                pageParams.putString("key_password", password);
                pageParams.putString("key_pwd_sign", pwdSign);
                pageParams.putString("key_new_bank_card_id", newCardId);
                pageParams.putString("key_old_bank_card_id", oldCardId);
                RouteManager.getInstance().openPage(mWindowController, 177, pageParams);
            }
        };

        // The request sends the email, the password sign and the new card id. The plain password
        // and the old card id only travel forward to the next page.
        FundHttpManager.getInstance().getSearchApi().applyChangeCard(email,pwdSign,newCardId,httpSubscriber);
    }

    /**
     * This is called from initViews and again after page 104 returns.
     */
    private void loadBankCards() {
        //获取银行卡列表
        HttpSubscriber httpSubscriber = new HttpSubscriber<BankListRsp>() {
            @Override
            public void onNext(BankListRsp result) {
               showBankList(result);
            }

            public void showBankList(BankListRsp result){
                // The dialog keeps the list, so each reload replaces the cards it offers.
                cardSelectDialog.setBankCards(result.list);
            }
        };
        // The list is requested using the id of the card being replaced.
        FundHttpManager.getInstance().getTradeApi().getBankCardList(this.bankInfo.id,httpSubscriber);
    }

    @Override
    public int getPageID() {
        return 176;
    }
}
