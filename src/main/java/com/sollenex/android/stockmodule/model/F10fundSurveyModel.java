/*
 * Carries a fund's descriptive profile (text fields plus a Long date and two Double figures) and
 * lets it cross Android component boundaries as a Parcelable. The fields carry Gson's @Expose, and
 * the public getters and setters expose each one unchanged. Parcelling goes through writeToParcel
 * and the protected Parcel constructor, which CREATOR calls, so those two must list the fields in
 * the same sequence.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class F10fundSurveyModel implements Parcelable{
	
	@Expose
	private String name;
	@Expose
	private Long establishedDate;
	@Expose
	private String investType;
	@Expose
	private String fundManager;
	@Expose
	private String superviserName;
	@Expose
	private String investScope;
	@Expose
	private String investObjective;
	@Expose
	private String perfComparativeBenchmark;
	@Expose
	private String riskIncomeFeature;
	/**
	 * Like fundShares below, boxed and parcelled with writeValue so a missing figure comes back
	 * from the round trip as null.
	 */
	@Expose
	private Double fundScale;
	@Expose
	private Double fundShares;
	
	
	/**
	 * Leaves every field null, giving Gson or a caller an empty instance to fill through the
	 * setters.
	 */
	public F10fundSurveyModel() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field on only one side misreads every later value. The three numeric fields come back
	 * null when they were written as null.
	 */
	protected F10fundSurveyModel(Parcel in) {
		this.name = in.readString();
		// readValue first reads the type tag that writeValue wrote, then returns a Long, or null
		// if null was written.
		this.establishedDate = (Long) in.readValue(Long.class.getClassLoader());
		this.investType = in.readString();
		this.fundManager = in.readString();
		this.superviserName = in.readString();
		this.investScope = in.readString();
		this.investObjective = in.readString();
		this.perfComparativeBenchmark = in.readString();
		this.riskIncomeFeature = in.readString();
		
		this.fundScale = (Double) in.readValue(Double.class.getClassLoader());
		this.fundShares = (Double) in.readValue(Double.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * establishedDate, fundScale and fundShares are written as nullable values, so any of them
	 * may be null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(this.name);
		dest.writeValue(this.establishedDate);
		dest.writeString(this.investType);
		dest.writeString(this.fundManager);
		dest.writeString(this.superviserName);
		dest.writeString(this.investScope);
		dest.writeString(this.investObjective);
		dest.writeString(this.perfComparativeBenchmark);
		dest.writeString(this.riskIncomeFeature);
		
		dest.writeValue(this.fundScale);
		dest.writeValue(this.fundShares);
		
	}

	/**
	 * Android finds this public static CREATOR by name when unparcelling; createFromParcel hands
	 * the Parcel to the protected constructor, and newArray returns an array whose slots are all
	 * null.
	 */
	public static final Parcelable.Creator<F10fundSurveyModel> CREATOR = new Parcelable.Creator<F10fundSurveyModel>() {
		public F10fundSurveyModel createFromParcel(Parcel in) {
			return new F10fundSurveyModel(in);
		}

		public F10fundSurveyModel[] newArray(int size) {
			return new F10fundSurveyModel[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getEstablishedDate() {
		return establishedDate;
	}

	public void setEstablishedDate(Long establishedDate) {
		this.establishedDate = establishedDate;
	}

	public String getInvestType() {
		return investType;
	}

	public void setInvestType(String investType) {
		this.investType = investType;
	}

	public String getFundManager() {
		return fundManager;
	}

	public void setFundManager(String fundManager) {
		this.fundManager = fundManager;
	}

	public String getSuperviserName() {
		return superviserName;
	}

	public void setSuperviserName(String superviserName) {
		this.superviserName = superviserName;
	}

	public String getInvestScope() {
		return investScope;
	}

	public void setInvestScope(String investScope) {
		this.investScope = investScope;
	}

	public String getInvestObjective() {
		return investObjective;
	}

	public void setInvestObjective(String investObjective) {
		this.investObjective = investObjective;
	}

	public String getPerfComparativeBenchmark() {
		return perfComparativeBenchmark;
	}

	public void setPerfComparativeBenchmark(String perfComparativeBenchmark) {
		this.perfComparativeBenchmark = perfComparativeBenchmark;
	}

	public String getRiskIncomeFeature() {
		return riskIncomeFeature;
	}

	public void setRiskIncomeFeature(String riskIncomeFeature) {
		this.riskIncomeFeature = riskIncomeFeature;
	}

	public Double getFundScale() {
		return fundScale;
	}

	public void setFundScale(Double fundScale) {
		this.fundScale = fundScale;
	}

	public Double getFundShares() {
		return fundShares;
	}

	public void setFundShares(Double fundShares) {
		this.fundShares = fundShares;
	}
}
