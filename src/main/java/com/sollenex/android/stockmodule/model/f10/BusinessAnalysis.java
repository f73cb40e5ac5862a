/*
 * Gson model that pairs a financial report date with its operating-analysis text. Both fields are
 * Strings stored exactly as received, and the JSON keys come from the @SerializedName values
 * rather than the Java field names.
 */
package com.sollenex.android.stockmodule.model.f10;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable lets Java serialization carry the whole object. No date parsing or text checks
 * happen here.
 */
public class BusinessAnalysis implements Serializable {

	// 财报日期
	@SerializedName("report_date")
	@Expose
	private String reportDate;

	// 解析
	@SerializedName("operating_analysis_explain")
	@Expose
	private String operatingAnalysisExplain;

	public String getOperatingAnalysisExplain() {
		return operatingAnalysisExplain;
	}

	public void setOperatingAnalysisExplain(String operatingAnalysisExplain) {
		this.operatingAnalysisExplain = operatingAnalysisExplain;
	}


	public String getReportDate() {
		return reportDate;
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}
}
