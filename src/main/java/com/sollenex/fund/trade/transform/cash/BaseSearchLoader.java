/*
 * Base for search loaders: holds the listener that a subclass calls with a paged result, or with
 * null, together with the keyword that result belongs to.
 */
package com.sollenex.fund.trade.transform.cash;

import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

public abstract class BaseSearchLoader {
    public OnSearchResultListener resultListener;
    public BaseSearchLoader(OnSearchResultListener listener){
        resultListener = listener;
    }

    public interface OnSearchResultListener{
        void onResult(PagedGroup<SearchItemRsp> result, String key);
    }
}
