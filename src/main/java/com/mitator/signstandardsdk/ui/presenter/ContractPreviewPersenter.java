/*
 * Signs an order's contract with a signature image. After TokenMethod supplies a token, it posts
 * the order number, file type, signature path and Base.getRequestInfo() through the service's
 * signRiskReveal method, decodes an OrderInfo and reports its state to the view. Token and request
 * failures go to Base.callBackListener with code 1 instead of to a view method.
 */
package com.mitator.signstandardsdk.ui.presenter;

import com.alibaba.fastjson.TypeReference;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.base.http.retrofit.HttpResult;
import com.mitator.signstandardsdk.base.http.rxjava.BaseSubscriber;
import com.mitator.signstandardsdk.base.http.rxjava.BindPrssenterOpterator;
import com.mitator.signstandardsdk.base.http.rxjava.HttpEntityFun;
import com.mitator.signstandardsdk.base.presenter.AbstractBasePresenter;
import com.mitator.signstandardsdk.http.RetrofitSerciveFactory;
import com.mitator.signstandardsdk.http.bean.OrderInfo;
import com.mitator.signstandardsdk.http.bean.Token;
import com.mitator.signstandardsdk.http.listener.RequestListener;
import com.mitator.signstandardsdk.http.method.TokenMethod;
import com.mitator.signstandardsdk.ui.contract.ContractPreviewContract;
import com.mitator.signstandardsdk.utils.rx.RxUtil;

public class ContractPreviewPersenter extends AbstractBasePresenter<ContractPreviewContract.IView> implements ContractPreviewContract.IPresenter<ContractPreviewContract.IView> {
    @Override
    public void signContract(final String orderNo, final String signPicPath, final int fileType) {
        TokenMethod.getToken(new RequestListener() {
            @Override
            public void onSuccess(Token data) {
                // The last argument is an empty string. HttpEntityFun decodes the OrderInfo from
                // HttpResult's first type argument, using the type that the TypeReference subclass
                // keeps.
                RetrofitSerciveFactory.provideComService().signRiskReveal(orderNo,fileType,signPicPath, Base.getRequestInfo(), "")
                        .lift(new BindPrssenterOpterator<>(ContractPreviewPersenter.this))
                        .compose(RxUtil.<HttpResult<OrderInfo, Object>>applySchedulersForRetrofit())
                        .map(new HttpEntityFun<OrderInfo>("ttd-api-service/order/contract/sign",
                                new TypeReference<HttpResult<OrderInfo, Object>>() {
                                }.getType()))
                        .subscribe(new BaseSubscriber<OrderInfo>(mView) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Request failures use host code 1, the same code used for token
                                // failures below.
                                Base.callBackListener.onError(1,e.getMessage());
                            }

                            @Override
                            public void onNext(OrderInfo data) {
                                super.onNext(data);
                                // The view always receives a state. A null OrderInfo gives -1; any
                                // other reply passes its own state field, so a reply whose state
                                // is 3 passes 3.
                                int state = -1;
                                if (data != null) state = data.getState();
                                mView.saveEContractSuccess(state);
                            }
                        });

            }

            @Override
            public void onError(int code, String message) {
                Base.callBackListener.onError(1, message);
            }

            @Override
            public void onSetToken(Token data) {
                // The token is stored under the contract-sign path, the same string that is passed
                // to HttpEntityFun.
                Base.getToken().put("ttd-api-service/order/contract/sign", data.getAccess_token());
            }
        });

    }
}
