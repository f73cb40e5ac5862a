/*
 * Extends FundType with a list of TopListQuote entries, exposed through a plain getter and setter.
 */
package com.sollenex.android.stockmodule.model;

import java.util.List;

public class FuturesType extends FundType{

    private List<TopListQuote> list;

    public List<TopListQuote> getList() {
        return list;
    }

    public void setList(List<TopListQuote> list) {
        this.list = list;
    }

}
