/*
 * Loads order data for a view. Each public method first asks TokenMethod for a token, and its
 * onSuccess callback runs a Retrofit call through RxJava, decodes the reply and hands the result
 * to the BlankContract view. getOrderInfo fetches an order list and shows its first entry.
 * getSaleServiceAgreement fetches one agreement and returns it with the caller's Bundle. Each
 * listener's onSetToken puts the access token into Base.getToken() under the same endpoint path
 * string that is given to the response mapper.
 */
package com.mitator.signstandardsdk.ui.presenter;

import android.os.Bundle;

import com.alibaba.fastjson.TypeReference;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.base.http.retrofit.HttpResult;
import com.mitator.signstandardsdk.base.http.rxjava.BaseSubscriber;
import com.mitator.signstandardsdk.base.http.rxjava.BindPrssenterOpterator;
import com.mitator.signstandardsdk.base.http.rxjava.HttpEntityFun;
import com.mitator.signstandardsdk.base.http.rxjava.HttpListFun;
import com.mitator.signstandardsdk.base.presenter.AbstractBasePresenter;
import com.mitator.signstandardsdk.http.RetrofitSerciveFactory;
import com.mitator.signstandardsdk.http.bean.OrderInfo;
import com.mitator.signstandardsdk.http.bean.SaleServiceAgreement;
import com.mitator.signstandardsdk.http.bean.Token;
import com.mitator.signstandardsdk.http.listener.RequestListener;
import com.mitator.signstandardsdk.http.method.TokenMethod;
import com.mitator.signstandardsdk.ui.contract.BlankContract;
import com.mitator.signstandardsdk.utils.rx.RxUtil;

import java.util.List;

public class BlankPresenter extends AbstractBasePresenter<BlankContract.IView> implements BlankContract.IPresenter<BlankContract.IView>{
    @Override
    public void getOrderInfo(final String orderNo) {
        // The order request is built only inside onSuccess, so nothing is sent when getting the
        // token fails; that case goes to onError, which passes the message to the view.
        TokenMethod.getToken(new RequestListener() {
            @Override
            public void onSuccess(Token data) {
                // Null fills the first and third service arguments. The anonymous TypeReference
                // subclass keeps the full generic type HttpResult<Object, OrderInfo> at runtime,
                // so HttpListFun can parse the reply into a List. Here OrderInfo is in
                // HttpResult's second type argument.
                RetrofitSerciveFactory.provideComService().getOrderInfo(null, orderNo,null)
                        .lift(new BindPrssenterOpterator<>(BlankPresenter.this))
                        .compose(RxUtil.<HttpResult<Object, OrderInfo>>applySchedulersForRetrofit())
                        .map(new HttpListFun<OrderInfo>("ttd-api-service/order/list",
                                new TypeReference<HttpResult<Object, OrderInfo>>() {
                                }.getType()))
                        .subscribe(new BaseSubscriber<List<OrderInfo>>(mView) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Request and parsing failures reach the view with the exception's
                                // message, which can be null for a Throwable.
                                mView.getOrderInfoError(e.getMessage());
                            }

                            @Override
                            public void onNext(List<OrderInfo> data) {
                                super.onNext(data);
                                // A null or empty list counts as bad order data: the host listener
                                // gets code 2 and the view gets an empty error message. A list of
                                // three orders shows only data.get(0).
                                if(data == null || data.size() == 0){
                                    Base.callBackListener.onError(2,"订单数据异常");
                                    mView.getOrderInfoError("");
                                }else {
                                    mView.getOrderInfo(data.get(0));
                                }

                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                mView.getOrderInfoError(message);
            }

            @Override
            public void onSetToken(Token data) {
                // The key matches the order-list path that is passed to HttpListFun.
                Base.getToken().put("ttd-api-service/order/list", data.getAccess_token());

            }
        });
    }

    @Override
    public void getSaleServiceAgreement(final String orderNo, final Bundle bundle) {
        TokenMethod.getToken(new RequestListener() {
            @Override
            public void onSuccess(Token data) {
                // Same pipeline as getOrderInfo, but HttpEntityFun decodes a single
                // SaleServiceAgreement, which is held in HttpResult's first type argument.
                RetrofitSerciveFactory.provideComService().getSaleServiceAgreement(orderNo)
                        .lift(new BindPrssenterOpterator<>(BlankPresenter.this))
                        .compose(RxUtil.<HttpResult<SaleServiceAgreement, Object>>applySchedulersForRetrofit())
                        .map(new HttpEntityFun<SaleServiceAgreement>("ttd-api-service/order/get/agreement",
                                new TypeReference<HttpResult<SaleServiceAgreement, Object>>() {
                                }.getType()))
                        .subscribe(new BaseSubscriber<SaleServiceAgreement>(mView) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Agreement failures use the same getOrderInfoError callback as
                                // order lookups, and no host listener code is sent.
                                mView.getOrderInfoError(e.getMessage());
                            }

                            @Override
                            public void onNext(SaleServiceAgreement data) {
                                super.onNext(data);
                                // The caller's Bundle is handed back with the agreement as
                                // received; this callback does not check the agreement for null.
                                mView.getSaleServiceAgreement(bundle,data);
                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                mView.getOrderInfoError(message);
            }

            @Override
            public void onSetToken(Token data) {
                Base.getToken().put("ttd-api-service/order/get/agreement", data.getAccess_token());

            }
        });
    }
}
