/*
 * Holds one rating summary for a stock symbol as a plain Gson-mapped bean. Every field carries
 * @Expose, so it is still read and written when Gson is built to skip unannotated fields, and each
 * field has a getter and setter that store values without checks.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class StockReportRate {

	@Expose
	private String symbol;

	/**
	 * This is a primitive int, so a value missing from the JSON leaves it at 0 rather than null.
	 */
	@Expose
	private int statisticMonth;

	@Expose
	private String compositeRating;

	/**
	 * The agency counts are boxed Integer, so each can be null when absent, and unboxing a getter
	 * result into an int then throws NullPointerException.
	 */
	@Expose
	private Integer buyAgencyNum;

	@Expose
	private Integer increaseAgencyNum;

	@Expose
	private Integer neutralAgencyNum;

	@Expose
	private Integer sellAgencyNum;

	@Expose
	private Integer reduceAgencyNum;

	@Expose
	private Integer ratingAgencyNum;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public int getStatisticMonth() {
		return statisticMonth;
	}

	public void setStatisticMonth(int statisticMonth) {
		this.statisticMonth = statisticMonth;
	}

	public String getCompositeRating() {
		return compositeRating;
	}

	public void setCompositeRating(String compositeRating) {
		this.compositeRating = compositeRating;
	}

	public Integer getBuyAgencyNum() {
		return buyAgencyNum;
	}

	public void setBuyAgencyNum(Integer buyAgencyNum) {
		this.buyAgencyNum = buyAgencyNum;
	}

	public Integer getIncreaseAgencyNum() {
		return increaseAgencyNum;
	}

	public void setIncreaseAgencyNum(Integer increaseAgencyNum) {
		this.increaseAgencyNum = increaseAgencyNum;
	}

	public Integer getNeutralAgencyNum() {
		return neutralAgencyNum;
	}

	public void setNeutralAgencyNum(Integer neutralAgencyNum) {
		this.neutralAgencyNum = neutralAgencyNum;
	}

	public Integer getSellAgencyNum() {
		return sellAgencyNum;
	}

	public void setSellAgencyNum(Integer sellAgencyNum) {
		this.sellAgencyNum = sellAgencyNum;
	}

	public Integer getReduceAgencyNum() {
		return reduceAgencyNum;
	}

	public void setReduceAgencyNum(Integer reduceAgencyNum) {
		this.reduceAgencyNum = reduceAgencyNum;
	}

	public Integer getRatingAgencyNum() {
		return ratingAgencyNum;
	}

	public void setRatingAgencyNum(Integer ratingAgencyNum) {
		this.ratingAgencyNum = ratingAgencyNum;
	}
}
