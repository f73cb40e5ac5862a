/*
 * Fetches the risk disclosure content for an order. Once TokenMethod yields a token, it calls
 * getRiskContent, decodes a RevealBookEntity and passes it to the view. Its endpoint path key uses
 * the ttd-fund-order prefix, while the sibling presenters use ttd-api-service keys. Token and
 * request failures go to Base.callBackListener with code 1 instead of to a view method.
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
import com.mitator.signstandardsdk.http.bean.RevealBookEntity;
import com.mitator.signstandardsdk.http.bean.Token;
import com.mitator.signstandardsdk.http.listener.RequestListener;
import com.mitator.signstandardsdk.http.method.TokenMethod;
import com.mitator.signstandardsdk.ui.contract.RiskRevealReadContract;
import com.mitator.signstandardsdk.utils.rx.RxUtil;

public class RiskRevealReadPersenter extends AbstractBasePresenter<RiskRevealReadContract.IView> implements RiskRevealReadContract.IPresenter<RiskRevealReadContract.IView>{

    @Override
    public void getRiskContent(final String orderNo) {
        TokenMethod.getToken(new RequestListener() {
            @Override
            public void onSuccess(Token data) {
                // The TypeReference subclass keeps HttpResult<RevealBookEntity, Object> at
                // runtime, so HttpEntityFun can parse the entity from HttpResult's first type
                // argument.
                RetrofitSerciveFactory.provideComService().getRiskContent(orderNo)
                        .lift(new BindPrssenterOpterator<>(RiskRevealReadPersenter.this))
                        .compose(RxUtil.<HttpResult<RevealBookEntity, Object>>applySchedulersForRetrofit())
                        .map(new HttpEntityFun<RevealBookEntity>("ttd-fund-order/contract/risk/content",
                                new TypeReference<HttpResult<RevealBookEntity, Object>>() {
                                }.getType()))
                        .subscribe(new BaseSubscriber<RevealBookEntity>(mView) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Request failures use host code 1, matching the token-failure
                                // path below.
                                Base.callBackListener.onError(1,e.getMessage());
                            }

                            @Override
                            public void onNext(RevealBookEntity data) {
                                super.onNext(data);
                                // A null entity is reported to the host with code 2, which these
                                // presenters use for missing order data. In that case
                                // getRiskContentSuccess is not called.
                                if(data == null){
                                    Base.callBackListener.onError(2,"订单数据异常");
                                }else {
                                    mView.getRiskContentSuccess(data);
                                }
                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                Base.callBackListener.onError(1, message);
            }

            @Override
            public void onSetToken(Token data) {
                // Stores the access token under the same risk-content path that is passed to
                // HttpEntityFun.
                Base.getToken().put("ttd-fund-order/contract/risk/content", data.getAccess_token());

            }
        });
    }

}
