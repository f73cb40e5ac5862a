/*
 * Shows the investor's stored profile without editing. Each time the page becomes visible it
 * requests the extended user record over HTTP, and the response handler fills the name, ID number,
 * email, address, photo status and ID expiry views. The views are bound once in the constructor,
 * so the page reuses the same inflated layout for its whole life. The confirm button is wired only
 * after data arrives, and it routes to page 165, the editing page in this package.
 */
package com.sollenex.fund.account.asset;

import com.sollenex.fund.account.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.UserExtRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

/**
 * The pageId here and getPageID both give 159, and the modify page removes this page by that
 * number after a successful submit.
 */
@DJRouteNode(desc = "私募-投资者信息采集展示页面", path = "/invest/data/desplay", pageId = 159)
public class InvestDataDisplayPage extends FunctionPage {


    protected EditText nameEditText;
    protected EditText cardTypeEditText;
    protected EditText cardIdEditText;
    protected TextView expireTypeText;
    protected LinearLayout expireTypeLayout;
    protected TextView emailText;
    protected TextView addressText;
    protected EditText picStatusEditText;
    protected Button confirmButton;
    private View rootView;

    String[] expireTypeOptions = new String[]{"非长期","长期"};
    String defaultExpireType = expireTypeOptions[0];
    long expireTime = -1L;
    /**
     * The constructor inflates and binds every view before the page is shown, so later HTTP
     * callbacks can write into the fields.
     */
    public InvestDataDisplayPage(WindowController mWindowController, Bundle params) {
        super(mWindowController,params);
        this.mWindowController = mWindowController;
        initViews();
    }

    private void initViews(){
        // The layout is inflated with no parent, and the host obtains the tree through getView().
        rootView = ViewInflater.inflate(R.layout.pe_invest_data_display_page, null);
        nameEditText = rootView.findViewById(R.id.et_name);
        cardTypeEditText = rootView.findViewById(R.id.et_card_type);
        cardIdEditText = rootView.findViewById(R.id.et_card_id);
        expireTypeText = rootView.findViewById(R.id.tv_expire_type);
        expireTypeLayout = rootView.findViewById(R.id.ll_expire_type);
        emailText = rootView.findViewById(R.id.tv_email);
        addressText = rootView.findViewById(R.id.tv_address);
        picStatusEditText = rootView.findViewById(R.id.et_pic_status);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
    }

    @Override
    public void visible() {
        // The record reloads on every visible call, not only the first, so the fields reflect the
        // server each time the page comes back into view.
        super.visible();
        loadUserInfo();
    }

    private void loadUserInfo(){
        // The body arrives as Object and is cast to UserExtRsp. A null body is ignored, and the
        // views keep whatever they showed before.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object response) {
                handleUserInfo((UserExtRsp) response);
            }

            public void handleUserInfo(UserExtRsp response){
                if(response == null){
                    return;
                }
                showUserInfo(response);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchUserExt(subscriber);
    }

    private void showUserInfo(UserExtRsp response) {

        nameEditText.setText(response.getRealname());
        cardIdEditText.setText(response.getIdcard());
        emailText.setText(response.getEmail());
        addressText.setText(response.getAddress());
        // The status comes only from whether the photo URL string is empty: an empty value reads
        // as not verified and anything else as verified, and the URLs themselves are not checked.
        picStatusEditText.setText(FundStringUtil.isEmpty(response.getIdcardPhotoUrls()) ? "未认证" : "已认证");
        // The value -1 is the long-term marker. Any other value is treated as epoch milliseconds
        // and formatted as a date.
        expireTypeText.setText(-1L == response.getIdcardExpireAt() ? "长期有效" : DateUtils.formatMillisAsDate(response.getIdcardExpireAt()));
        // The listener is set on each load, replacing the previous one, so the button does nothing
        // until the first response arrives.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 165 opens with no parameters, and the edit page fetches the record again
                // itself.
                RouteManager.getInstance().openPage(mWindowController, 165, null);
            }
        });
    }

    @Override
    public void hostActivityOnResult(int requestCode, int resultCode, Intent data) {
        super.hostActivityOnResult(requestCode, resultCode, data);
    }

    @Override
    public TitleBarConfig getTitlebarParams() {
        TitleBarConfig conf = TitleBar.createTitleConfig(ResourceUtil.getString(R.string.invest_data));
        return conf;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 159;
    }
}
