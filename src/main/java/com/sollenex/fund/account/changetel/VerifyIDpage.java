/*
 * Second verification step: checks a bank card number and ID card number with the server, then
 * forwards to page 100. When first shown it loads the account's cards and shows the first card's
 * bank icon and last four digits. A valid response stores the ID signature and both numbers in the
 * shared ChangeTelData; an invalid one only shows a toast. Once verified, the page removes itself
 * when it becomes invisible.
 */
package com.sollenex.fund.account.changetel;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.AccountAndCards;
import com.sollenex.fund.commonlib.model.Verifydata;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

@DJRouteNode(pageId = 99, path = "/verify/id", desc = "")
public class VerifyIDpage extends FunctionPage{
    View rootView;
    EditText bankCardInput;
    EditText idCardInput;
    Button nextButton;
    SimpleDraweeView bankIcon;
    TextView bankTitle;
    /**
     * Shared flow state from the "key_order" argument, extended here and forwarded to page 100.
     */
    ChangeTelData data;

    public VerifyIDpage(WindowController windowController, Bundle pageArguments) {
        super(windowController, pageArguments);
        data = (ChangeTelData) pageArguments.getParcelable("key_order");
        initViews();
    }

    void initViews(){
        rootView = ViewInflater.inflate(R.layout.verify_id, null);
        bankCardInput = rootView.findViewById(R.id.bank_card_no);
        idCardInput = rootView.findViewById(R.id.id_card_no);
        bankIcon = rootView.findViewById(R.id.icon);
        bankTitle = rootView.findViewById(R.id.title);
        nextButton = rootView.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idCardNo = idCardInput.getText().toString();
                // The ID number must be exactly 18 characters and is checked before the card
                // number, so when both are wrong only the ID error appears. Its content is not
                // checked further.
                if (idCardNo.length() != 18){
                    Toast.makeText(getHostActivity(), "你的身份证号码格式有错误,请重新填写", Toast.LENGTH_LONG).show();
                    return;
                }
                String bankCardNo = bankCardInput.getText().toString();
                // Card numbers of 16 to 19 characters pass: 16 and 19 are accepted, 15 and 20 are
                // rejected.
                if (bankCardNo.length() < 16 || bankCardNo.length() > 19){
                    Toast.makeText(getHostActivity(), "银行卡位数不正确", Toast.LENGTH_LONG).show();
                    return;
                }

                verifyIdentity(bankCardNo, idCardNo);
            }
        });

    }

    void verifyIdentity(String bankId,String id){
        HttpSubscriber httpSubscriber = new HttpSubscriber(){

            @Override
            public void onNext(Object o) {
                onVerified((Verifydata)o);
            }

            public void onVerified(Verifydata verifydata){
                if (verifydata.valid){
                    // These fields are added to data, which still holds the old-tel results, and
                    // the whole object is passed on to the next page.
                    data.idVerified = true;
                    data.idSignature = verifydata.signature;
                    data.idCardNo = id;
                    data.bankCardNo = bankId;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_order", data);
                    RouteManager.getInstance().openPage(mWindowController, 100, bundle);
                }else {
                    Toast.makeText(getHostActivity(), "", Toast.LENGTH_LONG).show();
                }

            }

        };
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getSearchApi().verifyIdentity(bankId, id, httpSubscriber);

    }

    void showBankCards(AccountAndCards account){
        // Returns early when there is no account or the card list is null or empty, leaving the
        // views as inflated.
        if (account == null || (account != null && (account.bankcards == null || account.bankcards.size() == 0))){
            return;
        }
        BankCardMap.setBankIcon(account.bankcards.get(0).getBank_serial(), bankIcon);
        String postfix = ResourceUtil.getString(R.string.aip_bank_last_number_default);
        // Uses the last four characters of the masked card number, so a mask ending in "1234"
        // gives "1234". With an empty mask the default string resource is kept.
        if (!TextUtils.isEmpty(account.bankcards.get(0).getMask_card_no())) {
            postfix = account.bankcards.get(0)
                    .getMask_card_no()
                    .subSequence(account.bankcards.get(0).getMask_card_no().length() - 4,
                            account.bankcards.get(0).getMask_card_no().length())
                    .toString();
        }
        bankTitle.setText(account.bankcards.get(0).getBank_name() + "" + postfix + ")");

    }

    void loadBankCards(){
        HttpSubscriber httpSubscriber = new HttpSubscriber(){
            @Override
            public void onNext(Object o) {
                onCardsLoaded((AccountAndCards) o);
            }

            public void  onCardsLoaded(AccountAndCards accountAndCards){
               showBankCards(accountAndCards);
            }

        };
        addSubscription(httpSubscriber);
        // Called from firstVisible, so cards load when the page is first shown rather than in the
        // constructor.
        FundHttpManager.getInstance().getSearchApi().getAccountAndCards(httpSubscriber);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        loadBankCards();
    }

    @Override
    public void invisible() {
        super.invisible();
        // Removal happens only after a successful verification; leaving before that does not
        // remove the page here.
        if(data.idVerified){
            mWindowController.removePage(this);
        }

    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("");
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 99;
    }
}
