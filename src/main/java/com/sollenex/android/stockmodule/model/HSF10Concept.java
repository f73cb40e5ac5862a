/*
 * Gson holder for one concept row read from ind_code, fitting_rank, percent and ind_name, exposed
 * through getters and setters that only read and write the fields.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10Concept implements Serializable {


    @SerializedName("ind_code")
    @Expose
    private String conceptCode;

    /**
     * Primitive int, so an absent "fitting_rank" key leaves 0, which cannot be told apart from a
     * real rank of 0; the same holds for conceptPercent.
     */
    @SerializedName("fitting_rank")
    @Expose
    private int conceptRank;

    @SerializedName("percent")
    @Expose
    private double conceptPercent;

    @SerializedName("ind_name")
    @Expose
    private String conceptName;

    public String getConceptName() {
        return conceptName;
    }

    public void setConceptName(String conceptName) {
        this.conceptName = conceptName;
    }

    public String getConceptCode() {
        return conceptCode;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }

    public int getConceptRank() {
        return conceptRank;
    }

    public void setConceptRank(int conceptRank) {
        this.conceptRank = conceptRank;
    }

    public double getConceptPercent() {
        return conceptPercent;
    }

    public void setConceptPercent(double conceptPercent) {
        this.conceptPercent = conceptPercent;
    }
}
