/*
 * Submits a signed risk disclosure. After TokenMethod provides a token, it sends the order number,
 * file type, signature picture and Base.getRequestInfo() to the contract-sign endpoint, then
 * reports the returned order state to the view through signRiskRevealSuccess. The service call,
 * mapping and token key are the same as in ContractPreviewPersenter; only the view callback
 * differs.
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
import com.mitator.signstandardsdk.ui.contract.RiskRevealSignContract;
import com.mitator.signstandardsdk.utils.rx.RxUtil;

public class RiskRevealSignPersenter extends AbstractBasePresenter<RiskRevealSignContract.IView> implements RiskRevealSignContract.IPresenter<RiskRevealSignContract.IView>{

    @Override
    public void signRiskReveal(final String orderNo, final String signPic, final int fileType) {
        TokenMethod.getToken(new RequestListener() {
            @Override
            public void onSuccess(Token data) {
                // The last argument is an empty string. HttpEntityFun decodes the OrderInfo from
                // HttpResult's first type argument, using the type that the TypeReference subclass
                // keeps.
                RetrofitSerciveFactory.provideComService().signRiskReveal(orderNo,fileType,signPic, Base.getRequestInfo(), "")
                        .lift(new BindPrssenterOpterator<>(RiskRevealSignPersenter.this))
                        .compose(RxUtil.<HttpResult<OrderInfo, Object>>applySchedulersForRetrofit())
                        .map(new HttpEntityFun<OrderInfo>("ttd-api-service/order/contract/sign",
                                new TypeReference<HttpResult<OrderInfo, Object>>() {
                                }.getType()))
                        .subscribe(new BaseSubscriber<OrderInfo>(mView) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Request failures go to the host listener with code 1, like token
                                // failures.
                                Base.callBackListener.onError(1,e.getMessage());
                            }

                            @Override
                            public void onNext(OrderInfo data) {
                                super.onNext(data);
                                // -1 means the server returned no OrderInfo. A non-null reply
                                // passes its own state, so an order with state 0 is forwarded as
                                // 0.
                                int state = -1;
                                if(data!=null) state = data.getState();
                                mView.signRiskRevealSuccess(state);
                            }
                        });

            }

            @Override
            public void onError(int code, String message) {
                Base.callBackListener.onError(1, message);
            }

            @Override
            public void onSetToken(Token data) {
                // Uses the same contract-sign token key as the other signing presenters.
                Base.getToken().put("ttd-api-service/order/contract/sign", data.getAccess_token());
            }
        });

    }

}
