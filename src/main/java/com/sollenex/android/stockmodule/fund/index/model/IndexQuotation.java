/*
 * A quote whose percent, change and current start as NaN instead of zero until real values are
 * set.
 */
package com.sollenex.android.stockmodule.fund.index.model;

import com.sollenex.temp.stock.StockQuote;

public class IndexQuotation extends StockQuote {
    public IndexQuotation(){
        super();
        this.percent = Float.NaN;
        this.change = Double.NaN;
        this.current = Double.NaN;
    }
}
