/*
 * Previews the sales service agreement passed as a parcelable in the intent extras. On
 * confirmation it stores a per-order flag with SpUtil and forwards the same extras to the activity
 * class stored under "class". getIntentExtras must run before initView, because initView reads the
 * saved bundle. The risk-content callback is left empty.
 */
package com.mitator.signstandardsdk.ui.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.http.bean.OssRemoteFile;
import com.mitator.signstandardsdk.http.bean.RevealBookEntity;
import com.mitator.signstandardsdk.http.bean.SaleServiceAgreement;
import com.mitator.signstandardsdk.ui.contract.RiskRevealReadContract;
import com.mitator.signstandardsdk.ui.presenter.RiskRevealReadPersenter;
import com.mitator.signstandardsdk.utils.ActivityUtil;
import com.mitator.signstandardsdk.utils.SpUtil;

/**
 * 代销服务协议预览页
 */
public class SaleServiceAgreementActivity extends BaseContractPreviewActivity<RiskRevealReadContract.IView, RiskRevealReadContract.IPresenter> implements RiskRevealReadContract.IView {
    private Bundle bundle;

    @Override
    public void getIntentExtras() {
        super.getIntentExtras();
        // The whole bundle is kept because the bottom button forwards it unchanged, with "class"
        // and "saleServiceAgreement", to the next page.
        bundle = getIntent().getExtras();
    }

    private SaleServiceAgreement saleServiceAgreement;

    @Override
    public RiskRevealReadContract.IPresenter initPresenter() {
        return new RiskRevealReadPersenter();
    }

    @Override
    public void initView() {
        super.initView();

        saleServiceAgreement = bundle.getParcelable("saleServiceAgreement");
        // When the agreement is missing, the error goes to the host, but the page stays open and
        // the pager is never set up.
        if (saleServiceAgreement != null) {
            initViewPaper(JSON.parseObject(saleServiceAgreement.getSaleServiceProtocol(), OssRemoteFile.class));
        } else {
            Base.callBackListener.onError(2, "订单数据异常");
        }
    }

    @Override
    public void onClickBottomBtnEvent() {
        // The key joins a fixed prefix with the order number, so the flag is kept per order. For
        // example, order "A1" gives "isConfirmSaleServiceAgreementA1".
        SpUtil.put("isConfirmSaleServiceAgreement" + Base.orderNo, true);
        // The "class" extra must hold an activity Class, since it is cast raw and used as the
        // target.
        ActivityUtil.next(this, (Class) bundle.getSerializable("class"), bundle, true, false);
    }

    @Override
    public String setBtnTxt() {
        return "我已知晓并确认该协议内容";
    }

    @Override
    public void getRiskContentSuccess(RevealBookEntity entity) {

    }


    @Override
    protected String setToolbarTitle() {
        return "代销服务协议";
    }
}
