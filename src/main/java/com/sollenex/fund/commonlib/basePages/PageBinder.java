/*
 * Hands a binder its page, of type P, and its data, of type T.
 */
package com.sollenex.fund.commonlib.basePages;

public interface PageBinder<P,T> {

    void setPage(P page);

    void setData(T data);

}
