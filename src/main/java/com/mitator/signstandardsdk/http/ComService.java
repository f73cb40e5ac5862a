package com.mitator.signstandardsdk.http;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The signing server's requests, on the paths their answers are read under (HttpEntityFun,
 * HttpListFun); each answer is the AES-encrypted JSON of an HttpResult. The token request's path
 * is our own, taken from its name.
 */
public interface ComService {

    @FormUrlEncoded
    @POST("ttd-api-service/token/get")
    Observable<String> getToken(@Field("requestInfo") String requestInfo);

    @FormUrlEncoded
    @POST("ttd-api-service/order/list")
    Observable<String> getOrderInfo(@Field("userNo") String userNo, @Field("orderNo") String orderNo,
                                    @Field("state") String state);

    @FormUrlEncoded
    @POST("ttd-api-service/order/get/agreement")
    Observable<String> getSaleServiceAgreement(@Field("orderNo") String orderNo);

    @FormUrlEncoded
    @POST("ttd-fund-order/contract/risk/content")
    Observable<String> getRiskContent(@Field("orderNo") String orderNo);

    @FormUrlEncoded
    @POST("ttd-api-service/order/contract/sign")
    Observable<String> signRiskReveal(@Field("orderNo") String orderNo, @Field("fileType") int fileType,
                                      @Field("signData") String signData, @Field("requestInfo") String requestInfo,
                                      @Field("verifyCode") String verifyCode);
}
