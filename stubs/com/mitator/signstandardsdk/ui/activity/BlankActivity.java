// Stand-in for the Mitator e-sign SDK (com.mitator.signstandardsdk), which no registry serves:
// the SDK's entry screen. It loads the order TtdSignEngine.setSignDatas named (BlankPresenter),
// keeps it in Base and opens the signing screen for it: first the sale service agreement while
// this order's is unconfirmed, then the order's first document among the risk disclosure (read
// line by line when it has content), the contract and the supplements. Which document comes
// first is our reading. A failed load closes it (a message goes to the listener).
package com.mitator.signstandardsdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.http.bean.OrderInfo;
import com.mitator.signstandardsdk.http.bean.SaleServiceAgreement;
import com.mitator.signstandardsdk.ui.contract.BlankContract;
import com.mitator.signstandardsdk.ui.presenter.BlankPresenter;
import com.mitator.signstandardsdk.utils.SpUtil;

public class BlankActivity extends Activity implements BlankContract.IView {
    private BlankPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new BlankPresenter();
        mPresenter.attachView(this);
        mPresenter.getOrderInfo(Base.orderNo);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void getOrderInfo(OrderInfo data) {
        Base.orderInfo = data;
        Class<?> next = firstDocument(data);
        if (next == null) {
            Base.callBackListener.onError(2, "订单数据异常");
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("class", next);
        if (!SpUtil.getBoolean("isConfirmSaleServiceAgreement" + Base.orderNo, false)) {
            mPresenter.getSaleServiceAgreement(Base.orderNo, bundle);
            return;
        }
        startActivity(new android.content.Intent(this, next).putExtras(bundle));
        finish();
    }

    private static Class<?> firstDocument(OrderInfo data) {
        if (data.getRisk() != null) {
            return TextUtils.isEmpty(data.getRisk().getContent()) ? RiskRevealSignFinancialActivity.class : RiskRevealReadActivity.class;
        }
        if (data.getContract() != null) {
            return ContractPreviewActivity.class;
        }
        if (data.getSupplements() != null && !data.getSupplements().isEmpty()) {
            return SupplementPreviewActivity.class;
        }
        return null;
    }

    @Override
    public void getSaleServiceAgreement(Bundle bundle, SaleServiceAgreement data) {
        bundle.putParcelable("saleServiceAgreement", data);
        startActivity(new android.content.Intent(this, SaleServiceAgreementActivity.class).putExtras(bundle));
        finish();
    }

    @Override
    public void getOrderInfoError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Base.callBackListener.onError(1, msg);
        }
        finish();
    }

    @Override
    public void showLoadingDialog(String message) {
    }

    @Override
    public void loadingDialogDismiss() {
    }
}
