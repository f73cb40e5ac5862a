/*
 * Signs a supplement document for an order. After TokenMethod supplies a token, it posts the order
 * number, file type, signature image path and Base.getRequestInfo() to the contract-sign endpoint,
 * then tells the view the resulting order state through signContractSuccess. Token handling, the
 * service call and decoding are the same as in the other signing presenters, so endpoint keys and
 * reply types have to be changed together across them.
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
import com.mitator.signstandardsdk.ui.contract.SupplementPreviewContract;
import com.mitator.signstandardsdk.utils.rx.RxUtil;

public class SupplementPreviewPersenter extends AbstractBasePresenter<SupplementPreviewContract.IView> implements SupplementPreviewContract.IPresenter<SupplementPreviewContract.IView>{

    @Override
    public void signContract(final String orderNo, final String signPicPath, final int fileType) {
        TokenMethod.getToken(new RequestListener() {
            @Override
            public void onSuccess(Token data) {
                // The last argument is an empty string. HttpEntityFun reads the OrderInfo from
                // HttpResult's first type argument, using the type that the TypeReference subclass
                // keeps.
                RetrofitSerciveFactory.provideComService().signRiskReveal(orderNo,fileType,signPicPath, Base.getRequestInfo(), "")
                        .lift(new BindPrssenterOpterator<>(SupplementPreviewPersenter.this))
                        .compose(RxUtil.<HttpResult<OrderInfo, Object>>applySchedulersForRetrofit())
                        .map(new HttpEntityFun<OrderInfo>("ttd-api-service/order/contract/sign",
                                new TypeReference<HttpResult<OrderInfo, Object>>() {
                                }.getType()))
                        .subscribe(new BaseSubscriber<OrderInfo>(mView) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Request failures use host code 1, the same as token failures.
                                Base.callBackListener.onError(1,e.getMessage());
                            }

                            @Override
                            public void onNext(OrderInfo data) {
                                super.onNext(data);
                                // A null reply becomes state -1; otherwise the server's state is
                                // passed through, so a state of 2 reaches signContractSuccess as
                                // 2.
                                int state = -1;
                                if(data!=null) state = data.getState();
                                mView.signContractSuccess(state);
                            }
                        });

            }

            @Override
            public void onError(int code, String message) {
                Base.callBackListener.onError(1, message);
            }

            @Override
            public void onSetToken(Token data) {
                // The token is stored under the contract-sign path that is also passed to
                // HttpEntityFun.
                Base.getToken().put("ttd-api-service/order/contract/sign", data.getAccess_token());
            }
        });

    }
}
