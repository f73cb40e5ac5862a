/*
 * Shows the order's risk disclosure document for reading before it is signed. initView parses the
 * risk entry's material value into an OssRemoteFile for the inherited pager. If the order, risk
 * entry or material value is null, it reports error 2 and posts FinishAcitivtyEvent. The bottom
 * button opens RiskRevealSignActivity, and this screen stays subscribed so it closes when that
 * flow posts FinishAcitivtyEvent.
 */
package com.mitator.signstandardsdk.ui.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.event.FinishAcitivtyEvent;
import com.mitator.signstandardsdk.http.bean.OssRemoteFile;
import com.mitator.signstandardsdk.http.bean.RevealBookEntity;
import com.mitator.signstandardsdk.ui.contract.RiskRevealReadContract;
import com.mitator.signstandardsdk.ui.presenter.RiskRevealReadPersenter;
import com.mitator.signstandardsdk.utils.ActivityUtil;

public class RiskRevealReadActivity extends BaseContractPreviewActivity<RiskRevealReadContract.IView, RiskRevealReadContract.IPresenter> implements RiskRevealReadContract.IView {


    @Override
    public void getIntentExtras() {
        super.getIntentExtras();
    }

    @Override
    protected String setToolbarTitle() {
        return "基金风险揭示书";
    }

    @Override
    public RiskRevealReadContract.IPresenter initPresenter() {
        return new RiskRevealReadPersenter();
    }

    /**
     * Returning true enables RxBus delivery, which finishActivity needs to close this screen.
     */
    @Override
    protected boolean rxBusRegist() {
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        if (Base.getOrderInfo() != null && Base.getOrderInfo().getRisk() != null &&
                Base.getOrderInfo().getRisk().getMaterialValue() != null) {
            initViewPaper(JSON.parseObject(Base.getOrderInfo().getRisk().getMaterialValue(), OssRemoteFile.class));
        } else {
            Base.callBackListener.onError(2, "订单数据异常");
            RxBus.get().post(new FinishAcitivtyEvent());
        }
    }

    @Override
    public String setBtnTxt() {
        return "进入投资者声明确认";
    }

    /**
     * Nothing is done with this presenter result; the document shown comes from the order info in
     * initView.
     */
    @Override
    public void getRiskContentSuccess(RevealBookEntity entity) {

    }


    @Override
    public void onClickBottomBtnEvent() {
        //进入投资者声明确认页面
        ActivityUtil.next(RiskRevealReadActivity.this, RiskRevealSignActivity.class, new Bundle(), false);
    }


    /**
     * RiskRevealSignActivity posts this event after a successful signature or a confirmed back.
     * This screen then closes along with it.
     */
    @Subscribe
    public void finishActivity(FinishAcitivtyEvent finishAcitivtyEvent) {
        finish();
    }


}
