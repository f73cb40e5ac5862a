/*
 * Groups one HSF10Company with industry and concept lists, all three null until set. Its fields
 * have no @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation would skip every one
 * of them.
 */
package com.sollenex.android.stockmodule.model;

import java.util.List;

public class HSF10IndustryModel {

    private HSF10Company hsf10Company;
    private List<HSF10Industry> industryList;
    private List<HSF10Concept> conceptList;

    public HSF10Company getHsf10Company() {
        return hsf10Company;
    }

    public void setHsf10Company(HSF10Company hsf10Company) {
        this.hsf10Company = hsf10Company;
    }

    public List<HSF10Industry> getIndustryList() {
        return industryList;
    }

    public void setIndustryList(List<HSF10Industry> industryList) {
        this.industryList = industryList;
    }

    public List<HSF10Concept> getConceptList() {
        return conceptList;
    }

    public void setConceptList(List<HSF10Concept> conceptList) {
        this.conceptList = conceptList;
    }
}
