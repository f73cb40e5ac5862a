/*
 * Gson container for two lists about a stock's concept themes: related-concept rows, and point
 * entries of type ConceptSubjectPoint. No @SerializedName is used, so the JSON keys must match the
 * field names. A list whose key is absent stays null rather than empty.
 */
package com.sollenex.android.stockmodule.model.f10;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ConceptSubject implements Serializable {
    // 概念题材相关
    @Expose
    private List<ConceptSubjectCorrelation> conceptSubjectCorrelation;
    // 概念题材来龙去脉
    @Expose
    private List<ConceptSubjectPoint> conceptSubjectPoint;

    /**
     * Returns the stored list reference itself, so changes a caller makes to it also change this
     * object.
     */
    public List<ConceptSubjectCorrelation> getConceptSubjectCorrelation() {
        return conceptSubjectCorrelation;
    }

    public void setConceptSubjectCorrelation(
            List<ConceptSubjectCorrelation> conceptSubjectCorrelation) {
        this.conceptSubjectCorrelation = conceptSubjectCorrelation;
    }

    public List<ConceptSubjectPoint> getConceptSubjectPoint() {
        return conceptSubjectPoint;
    }

    public void setConceptSubjectPoint(List<ConceptSubjectPoint> conceptSubjectPoint) {
        this.conceptSubjectPoint = conceptSubjectPoint;
    }

}
