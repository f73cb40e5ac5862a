/*
 * Runs keyword searches for funds over HTTP and passes each result to the listener from the base
 * class. Each search stores the latest keyword, and every response is compared with it
 * case-insensitively, so replies for an older keyword are dropped. An empty keyword, or a page
 * request for a different keyword, reports null at once.
 */
package com.sollenex.fund.trade.transform.cash;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

public class FundSearchLoader extends BaseSearchLoader {
    public String keyword;
    public String originCode;
    public FundSearchLoader(OnSearchResultListener resultListener, String origin_code) {
        super(resultListener);
        originCode = origin_code;
    }

    /**
     * Always starts at page 1; the keyword is stored before the request so that a reply to any
     * earlier search no longer matches.
     */
    public void search(String key){
        keyword = key;
        if(TextUtils.isEmpty(key)){
            if(resultListener != null){
                resultListener.onResult(null,keyword);
            }
        }else{
            requestSearch(1,key);
        }
    }
    public void loadPage(String key, int page){
        // Paging continues only for the keyword last passed to search: after search("abc"),
        // loadPage("ABC", 2) requests page 2, while loadPage("xyz", 2) reports null.
        if(TextUtils.isEmpty(keyword) == false && keyword.equalsIgnoreCase(key)){
            requestSearch(page,key);
        }else{
            if(resultListener != null){
                resultListener.onResult(null,keyword);
            }
        }
    }

    void requestSearch(int page, final String key){
        HttpSubscriber<PagedGroup<SearchItemRsp>> subscriber = new HttpSubscriber<PagedGroup<SearchItemRsp>>() {

            @Override
            public void onNext(PagedGroup<SearchItemRsp> o) {
                handleGroup(o);
            }
            @Override
            public void onHttpError(VolleyError error) {
                if(resultListener != null && key.equalsIgnoreCase(keyword)){
                    resultListener.onResult(null,keyword);
                }
            }

            @Override
            public void onRspError(int errCode, String errMsg) {
                super.onRspError(errCode, errMsg);
                if(resultListener != null && key.equalsIgnoreCase(keyword)){
                    resultListener.onResult(null,keyword);
                }
            }
            public void handleGroup(PagedGroup<SearchItemRsp> grp){
                if(resultListener != null){
                    if(key.equalsIgnoreCase(keyword)) {
                        resultListener.onResult(grp, keyword);
                    }
                }else if(resultListener != null){
                    resultListener.onResult(null,keyword);
                }
            }
        };
        // Without an origin code the store search is used, and the page number is not sent.
        if(TextUtils.isEmpty(originCode)) {
            FundHttpManager.getInstance().getPushApi().searchWithStore(key, subscriber);
        }else{
            FundHttpManager.getInstance().getPushApi().searchConvert(key, originCode,page, subscriber);
        }
    }
}
