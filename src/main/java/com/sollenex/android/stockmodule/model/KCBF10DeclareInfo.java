/*
 * A Gson model whose JSON keys are its snake_case field names, exposed through camelCase accessors
 * that return stored values as they are.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

//科创版IPO 个股详情 申报信息
public class KCBF10DeclareInfo {

    @Expose
    private String issuer_full_name;

    @Expose
    private String csrc_industry;

    @Expose
    private String audit_status;

    /**
     * A boxed Double is null when "amount_of_financing" is absent, so callers must not unbox it
     * without a check.
     */
    @Expose
    private Double amount_of_financing;

    /**
     * This is the same "date_of_acceptance" key that KCBAppliedBean maps onto acceptDate. Both
     * dates here are boxed Long and are null when missing.
     */
    @Expose
    private Long date_of_acceptance;

    @Expose
    private Long update_date;

    @Expose
    private String sponsor_org;

    @Expose
    private String cpas;

    @Expose
    private String law_firm;

    public String getIssuerFullName() {
        return issuer_full_name;
    }

    public void setIssuerFullName(String issuer_full_name) {
        this.issuer_full_name = issuer_full_name;
    }

    public String getCsrcIndustry() {
        return csrc_industry;
    }

    public void setCsrcIndustry(String csrc_industry) {
        this.csrc_industry = csrc_industry;
    }

    public String getAuditStatus() {
        return audit_status;
    }

    public void setAuditStatus(String audit_status) {
        this.audit_status = audit_status;
    }

    public Double getAmountOfFinancing() {
        return amount_of_financing;
    }

    public void setAmountOfFinancing(Double amount_of_financing) {
        this.amount_of_financing = amount_of_financing;
    }

    public Long getDateOfAcceptance() {
        return date_of_acceptance;
    }

    public void setDateOfAcceptance(Long date_of_acceptance) {
        this.date_of_acceptance = date_of_acceptance;
    }

    public Long getUpdateDate() {
        return update_date;
    }

    public void setUpdateDate(Long update_date) {
        this.update_date = update_date;
    }

    public String getSponsorOrg() {
        return sponsor_org;
    }

    public void setSponsorOrg(String sponsor_org) {
        this.sponsor_org = sponsor_org;
    }

    public String getCpas() {
        return cpas;
    }

    public void setCpas(String cpas) {
        this.cpas = cpas;
    }

    public String getLawFirm() {
        return law_firm;
    }

    public void setLawFirm(String law_firm) {
        this.law_firm = law_firm;
    }
}
