/*
 * Gson model for one concept a company is linked to. It holds the concept's code and name, the
 * explanation of the company's link to it, a fitting rank, and a ranked list of
 * HSF10ConceptTopRank rows. Two Boolean fields without @Expose carry view state alongside the
 * parsed data.
 */
package com.sollenex.android.stockmodule.model.f10;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.stockmodule.model.HSF10ConceptTopRank;

import java.io.Serializable;
import java.util.List;

public class ConceptSubjectCorrelation implements Serializable {
	// 概念题材相关[概念名称，相关解释，看齐名次，概念板块名次]
	@SerializedName("ind_code")
	@Expose
	private String indCode;
	@SerializedName("ind_name")
	@Expose
	private String indName;
	@SerializedName("corp_explain")
	@Expose
	private String corpExplain;
	/**
	 * Primitive int, so a missing fitting_rank key reads as 0, which looks the same as a real rank
	 * of 0.
	 */
	@SerializedName("fitting_rank")
	@Expose
	private int fittingRank;
	/**
	 * For Java serialization of this object to succeed, HSF10ConceptTopRank must also be
	 * Serializable.
	 */
	@SerializedName("concept_top_list")
	@Expose
	private List<HSF10ConceptTopRank> conceptTopList;

	private Boolean select;
	private Boolean first;

	public String getIndCode() {
		return indCode;
	}

	public void setIndCode(String indCode) {
		this.indCode = indCode;
	}

	public String getIndName() {
		return indName;
	}

	public void setIndName(String indName) {
		this.indName = indName;
	}

	public String getCorpExplain() {
		return corpExplain;
	}

	public void setCorpExplain(String corpExplain) {
		this.corpExplain = corpExplain;
	}

	public int getFittingRank() {
		return fittingRank;
	}

	public void setFittingRank(int fittingRank) {
		this.fittingRank = fittingRank;
	}

	public List<HSF10ConceptTopRank> getConceptTopList() {
		return conceptTopList;
	}

	public void setConceptTopList(
			List<HSF10ConceptTopRank> conceptTopList) {
		this.conceptTopList = conceptTopList;
	}

	public Boolean getSelect() {
		return select;
	}

	public void setSelect(Boolean select) {
		this.select = select;
	}

	public Boolean getFirst() {
		return first;
	}

	public void setFirst(Boolean first) {
		this.first = first;
	}
}
