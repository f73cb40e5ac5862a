/*
 * Gson holder for one name/value pair, read from "name" into reportName and from "value" into
 * reportTimestamp; both are boxed and null when their key is absent.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10ShareHolderTimes implements Serializable {


    @SerializedName("name")
    @Expose
    private String reportName;

    @SerializedName("value")
    @Expose
    private Long reportTimestamp;

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Long getReportTimestamp() {
        return reportTimestamp;
    }

    public void setReportTimestamp(Long reportTimestamp) {
        this.reportTimestamp = reportTimestamp;
    }
}
