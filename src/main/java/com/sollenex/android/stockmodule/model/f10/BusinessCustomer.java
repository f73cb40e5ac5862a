/*
 * Gson model for a company's top suppliers or customers over reporting periods. The JSON keys
 * follow the field names except where @SerializedName overrides them. The outer object holds a
 * list of period values plus one BusinessCustomerItem. That item carries the top-five ratio and
 * amount totals, and a detail list with one row per counterparty. Every nested type is
 * Serializable, so the whole tree can go through Java serialization.
 */
package com.sollenex.android.stockmodule.model.f10;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BusinessCustomer implements Serializable {

	// 类型
	public static final int TYPE_SUPPLIER = 1;// 供应商
	/**
	 * TYPE_SUPPLIER (1) and TYPE_CUSTOMER (2) are plain int codes. No code in this class compares
	 * supplierToCustomer against them, so callers must do that match themselves.
	 */
	public static final int TYPE_CUSTOMER = 2;// 客户

	// 季度日期
	@Expose
	private List<Long> times;
	// 列表
	@Expose
	private BusinessCustomerItem items;

	public List<Long> getTimes() {
		return times;
	}

	public void setTimes(List<Long> times) {
		this.times = times;
	}

	public BusinessCustomerItem getItems() {
		return items;
	}

	public void setItems(BusinessCustomerItem items) {
		this.items = items;
	}
    /**
     * Summary for one period, holding the top-five share, the top-five total, the currency and the
     * per-company breakdown. Its Integer and Double fields stay null when their keys are missing,
     * so unboxing them in callers can throw NullPointerException.
     */
    public static class BusinessCustomerItem implements Serializable{
    	// 截止日期
    	@Expose
    	private Long ed;
    	// 类型
    	@Expose
    	private Integer supplierToCustomer;
    	// 比例
    	@SerializedName("top5_supplier_to_customer")
    	@Expose
    	private Double top5SupplierToCustomer;
    	// 总额
    	@SerializedName("top5_supplier_to_customer_amt")
    	@Expose
    	private Double top5SupplierToCustomerAmt;
    	// 币种
    	@Expose
    	private String currencyCode;
    	// 列表
    	@Expose
    	private List<BusinessCustomerDetail> detail;
    	/**
    	 * ed is a boxed Long, so a missing key leaves it null, not 0.
    	 */
    	public Long getEd() {
    		return ed;
    	}
    	public void setEd(Long ed) {
    		this.ed = ed;
    	}
    	public Integer getSupplierToCustomer() {
    		return supplierToCustomer;
    	}
    	public void setSupplierToCustomer(Integer supplierToCustomer) {
    		this.supplierToCustomer = supplierToCustomer;
    	}
    	public Double getTop5SupplierToCustomerAmt() {
    		return top5SupplierToCustomerAmt;
    	}
    	public void setTop5SupplierToCustomerAmt(Double top5SupplierToCustomerAmt) {
    		this.top5SupplierToCustomerAmt = top5SupplierToCustomerAmt;
    	}
    	public Double getTop5SupplierToCustomer() {
    		return top5SupplierToCustomer;
    	}
    	public void setTop5SupplierToCustomer(Double top5SupplierToCustomer) {
    		this.top5SupplierToCustomer = top5SupplierToCustomer;
    	}
    	public String getCurrencyCode() {
    		return currencyCode;
    	}
    	public void setCurrencyCode(String currencyCode) {
    		this.currencyCode = currencyCode;
    	}
    	public List<BusinessCustomerDetail> getDetail() {
    		return detail;
    	}
    	public void setDetail(List<BusinessCustomerDetail> detail) {
    		this.detail = detail;
    	}
    }
    /**
     * One counterparty row with its name, its share and its amount. It must stay Serializable, or
     * serializing the parent list fails with NotSerializableException.
     */
    public static class BusinessCustomerDetail implements Serializable{
    	// 公司
    	@Expose
    	private String corpName;
    	// 比例
    	@Expose
    	private Double ratio;
    	// 总额
    	@Expose
    	private Double amt;
    	public String getCorpName() {
    		return corpName;
    	}
    	public void setCorpName(String corpName) {
    		this.corpName = corpName;
    	}
    	/**
    	 * Double, not double, so a missing amount is null rather than 0.0. Check for null before
    	 * doing arithmetic with it.
    	 */
    	public Double getAmt() {
    		return amt;
    	}
    	public void setAmt(Double amt) {
    		this.amt = amt;
    	}
    	public Double getRatio() {
    		return ratio;
    	}
    	public void setRatio(Double ratio) {
    		this.ratio = ratio;
    	}
    }
	
}
