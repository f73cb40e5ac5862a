/*
 * Shows the fund risk disclosure document taken from the order's risk material and, on the bottom
 * button, opens a signing panel tagged "risk_sign". A HasSignPicEvent on that tag brings back the
 * signature picture, which goes to the presenter's signRiskReveal with the order number. The
 * result comes back through signRiskRevealSuccess. A valid status is reported to the host
 * listener, and a FinishAcitivtyEvent then closes every subscribed page. Missing order data
 * reports error 2 and closes the pages the same way.
 */
package com.mitator.signstandardsdk.ui.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.event.FinishAcitivtyEvent;
import com.mitator.signstandardsdk.event.HasSignPicEvent;
import com.mitator.signstandardsdk.http.bean.OssRemoteFile;
import com.mitator.signstandardsdk.ui.contract.RiskRevealSignContract;
import com.mitator.signstandardsdk.ui.presenter.RiskRevealSignPersenter;
import com.mitator.signstandardsdk.utils.ActivityUtil;
import com.mitator.signstandardsdk.utils.ToastUtil;

/***
 * 基金风险揭示书签署页
 */
public class RiskRevealSignFinancialActivity extends BaseContractPreviewActivity<RiskRevealSignContract.IView, RiskRevealSignContract.IPresenter> implements RiskRevealSignContract.IView {
    private String mHandSignImagePath;

    @Override

    public void getIntentExtras() {
        super.getIntentExtras();
    }

    @Override
    public RiskRevealSignContract.IPresenter initPresenter() {
        return new RiskRevealSignPersenter();
    }

    @Override
    public void initView() {
        super.initView();
        // A break anywhere in the order, risk and material chain aborts. Posting
        // FinishAcitivtyEvent instead of calling finish() also closes every other subscribed page,
        // this one included.
        if (Base.getOrderInfo() == null || Base.getOrderInfo().getRisk() == null || Base.getOrderInfo().getRisk().getMaterialValue() == null) {
            Base.callBackListener.onError(2, "订单数据异常");
            RxBus.get().post(new FinishAcitivtyEvent());
            return;
        }

        // The material value is JSON text; it is parsed into an OssRemoteFile that feeds the
        // document pager.
        initViewPaper(JSON.parseObject(Base.getOrderInfo().getRisk().getMaterialValue(), OssRemoteFile.class));
    }


    @Override
    public void onClickBottomBtnEvent() {
        Bundle bundle = new Bundle();
        // This tag must match the one on onHasSignPicEvent below, or the signature never reaches
        // this page.
        bundle.putString("rxbug_tag", "risk_sign");
        bundle.putString("title", "风险揭示书签署");
        bundle.putString("content", "您是否已仔细阅读该风险揭示书内容，已知晓该项目风险情况，并确认提交此次签署。");
        ActivityUtil.next(this, ContractWebviewPanelActivity.class, bundle, false);
    }


    //关闭本页面
    @Subscribe
    public void finishActivity(FinishAcitivtyEvent event) {
        finish();
    }


    //返回按钮监听
    @Override
    public void backClick() {
        showBackDialog("风险揭示书");
    }

    @Override
    public void onBackPressedSupport() {
        showBackDialog("风险揭示书");
    }

    @Override
    public void signRiskRevealSuccess(int orderStatus) {
        // A status of -1 counts as failure: a toast is shown and the page stays open, so the user
        // can sign again.
        if (orderStatus == -1) {
            ToastUtil.showShort(this, "数据出错,请重试");
            return;
        }

        // Code 10024 goes to the host together with the returned status; the following event then
        // closes the signing pages.
        Base.callBackListener.signSuccess(10024, orderStatus);//回调签署结果
        RxBus.get().post(new FinishAcitivtyEvent());
    }


    @Subscribe(tags = {@Tag("risk_sign")})
    public void onHasSignPicEvent(HasSignPicEvent event) {
        mHandSignImagePath = event.getPicbase64();
        // The fixed type 4 goes with the order number and the signature value.
        mPresenter.signRiskReveal(Base.orderNo, mHandSignImagePath, 4);
    }


    @Override
    protected boolean rxBusRegist() {
        return true;
    }

    @Override
    public String setBtnTxt() {
        return "签署";
    }

    @Override
    protected String setToolbarTitle() {
        return "基金风险揭示书";
    }
}
