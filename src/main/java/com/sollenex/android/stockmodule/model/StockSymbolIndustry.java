/*
 * Plain Gson bean pairing a name with a code, where both fields carry @Expose and their setters
 * store values unchecked.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

// 股票行业信息
public class StockSymbolIndustry {
	@Expose
	private String indName;
	@Expose
	private String indCode;

	public String getIndName() {
		return indName;
	}

	public void setIndName(String indName) {
		this.indName = indName;
	}

	public String getIndCode() {
		return indCode;
	}

	public void setIndCode(String indCode) {
		this.indCode = indCode;
	}
}
