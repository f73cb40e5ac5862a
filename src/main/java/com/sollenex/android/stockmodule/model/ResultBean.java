package com.sollenex.android.stockmodule.model;

/**
 * The answer of the portfolio write calls (add, remove, rename, delete, reorder, merge): data is
 * true on success; otherwise error_description says why.
 */
public class ResultBean<T> {

    private boolean data;
    private String error_code;
    private String error_description;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }
}
