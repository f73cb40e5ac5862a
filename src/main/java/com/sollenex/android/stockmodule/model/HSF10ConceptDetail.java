/*
 * Gson holder for one concept's detail: name, code, percent, explanatory text and a nested list of
 * HSF10ConceptTopRank parsed from "concept_top". The field names differ from the JSON keys, so the
 * @SerializedName values, not the names, define what is read.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HSF10ConceptDetail implements Serializable {


    @SerializedName("conceptual_classi_name")
    @Expose
    private String conceptName;

    @SerializedName("ind_code")
    @Expose
    private String indCode;

    /**
     * A boxed Double here, unlike the primitive percent in HSF10Concept, so a missing key gives
     * null rather than 0.
     */
    @SerializedName("percent")
    @Expose
    private Double percent;

    @SerializedName("corp_concept_explain")
    @Expose
    private String conceptExplain;

    /**
     * Null, not an empty list, when "concept_top" is absent.
     */
    @SerializedName("concept_top")
    @Expose
    private List<HSF10ConceptTopRank> topRanks;

    public String getConceptName() {
        return conceptName;
    }

    public void setConceptName(String conceptName) {
        this.conceptName = conceptName;
    }

    public String getIndCode() {
        return indCode;
    }

    public void setIndCode(String indCode) {
        this.indCode = indCode;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public String getConceptExplain() {
        return conceptExplain;
    }

    public void setConceptExplain(String conceptExplain) {
        this.conceptExplain = conceptExplain;
    }

    public List<HSF10ConceptTopRank> getTopRanks() {
        return topRanks;
    }

    public void setTopRanks(List<HSF10ConceptTopRank> topRanks) {
        this.topRanks = topRanks;
    }

}
