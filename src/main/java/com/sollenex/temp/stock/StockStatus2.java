/*
 * Holds a symbol's status text, status id and timestamp as Gson-exposed fields, all nullable.
 */
package com.sollenex.temp.stock;

import com.google.gson.annotations.Expose;

public class StockStatus2 {

    @Expose
    public String symbol;

    @Expose
    public String status;

    @Expose
    public Long timestamp;

    @Expose
    public Integer status_id;

}
