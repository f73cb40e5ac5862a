/*
 * Shows the order's contract document and drives its hand signature. initView parses the
 * contract's material value from the shared order info into an OssRemoteFile for the inherited
 * pager. If any level of that chain is null, it reports error 2 and posts FinishAcitivtyEvent
 * instead. The bottom button opens ContractWebviewPanelActivity with the tag "contract_sign", and
 * the panel posts the signature back on that tag to onHasSignPicEvent. That method sends the
 * signature to the presenter with Base.orderNo and type 1. The presenter's answer arrives in
 * saveEContractSuccess.
 */
package com.mitator.signstandardsdk.ui.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.event.FinishAcitivtyEvent;
import com.mitator.signstandardsdk.event.HasSignPicEvent;
import com.mitator.signstandardsdk.http.bean.OssRemoteFile;
import com.mitator.signstandardsdk.ui.contract.ContractPreviewContract;
import com.mitator.signstandardsdk.ui.presenter.ContractPreviewPersenter;
import com.mitator.signstandardsdk.utils.ActivityUtil;
import com.mitator.signstandardsdk.utils.ToastUtil;

public class ContractPreviewActivity extends BaseContractPreviewActivity<ContractPreviewContract.IView, ContractPreviewContract.IPresenter> implements ContractPreviewContract.IView {

    private String mHandSignImagePath;


    @Override
    public void getIntentExtras() {
        super.getIntentExtras();
    }

    @Override
    public void initView() {
        super.initView();
        // Each level is checked before parsing, so a missing order, contract or material value
        // never reaches JSON.parseObject.
        if (Base.getOrderInfo() != null && Base.getOrderInfo().getContract() != null &&
                Base.getOrderInfo().getContract().getMaterialValue() != null) {
            initViewPaper(JSON.parseObject(Base.getOrderInfo().getContract().getMaterialValue(), OssRemoteFile.class));
        } else {
            Base.callBackListener.onError(2, "订单数据异常");
            // Posting the event rather than calling finish() closes every screen subscribed to
            // FinishAcitivtyEvent, this one included through finishActivity.
            RxBus.get().post(new FinishAcitivtyEvent());
        }
    }


    @Override
    public void backClick() {
        showBackDialog("合同");
    }

    @Override
    public void onBackPressedSupport() {
        showBackDialog("合同");
    }

    @Override
    public void setButtonIsVisible(boolean isAvailable) {
        super.setButtonIsVisible(isAvailable);
    }


    @Override
    protected String setToolbarTitle() {
        return "合同签署";
    }

    @Override
    public ContractPreviewContract.IPresenter initPresenter() {
        return new ContractPreviewPersenter();
    }

    @Override
    protected boolean rxBusRegist() {
        return true;
    }

    @Override
    public String setBtnTxt() {
        return "签署";
    }

    @Subscribe
    public void finishActivity(FinishAcitivtyEvent finishAcitivtyEvent) {
        finish();
    }

    /**
     * The tag must equal the "rxbug_tag" value put in toPanelActivity, or the signature event
     * never reaches this method.
     */
    @Subscribe(tags = {@Tag("contract_sign")})
    public void onHasSignPicEvent(HasSignPicEvent hasSignPicEvent) {
        // The stored value is the base64 image text set by the panel, not a file path.
        mHandSignImagePath = hasSignPicEvent.getPicbase64();
        //提交签名
        mPresenter.signContract(Base.orderNo, mHandSignImagePath, 1);
    }

    @Override
    public void onClickBottomBtnEvent() {
        toPanelActivity();
    }


    @Override
    public void saveEContractSuccess(int statusCode) {
        // A status of -1 keeps the screen open so the user can sign again. Any other value is
        // forwarded with code 10003, and then the flow closes.
        if (statusCode == -1) {
            ToastUtil.showShort(ContractPreviewActivity.this, "数据出错,请重试");
            return;
        }
        Base.callBackListener.signSuccess(10003, statusCode);
        RxBus.get().post(new FinishAcitivtyEvent());
    }

    @Override
    public void setFootTips() {
        mAdapter.showTips = getString(R.string.person_contract_tips, "基金合同");
    }

    /**
     * These bundle keys are the ones ContractWebviewPanelActivity.getIntentExtras reads. The title
     * and content fill the panel's confirmation dialog.
     */
    private void toPanelActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("rxbug_tag", "contract_sign");
        bundle.putString("title", "合同签署");
        bundle.putString("content", getString(R.string.contract_webview_panel_dialog_content, "合同"));
        ActivityUtil.next(this, ContractWebviewPanelActivity.class, bundle, false);
    }
}
