/*
 * A Gson model whose JSON keys are its snake_case field names, exposed through camelCase getters
 * and setters that return stored values without conversion or defaults.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

//科创版IPO 个股详情 公司信息
public class KCBF10CompanyInfo {

    @Expose
    private String org_name_cn;

    @Expose
    private String reg_address_cn;

    /**
     * A boxed Long lets a missing "established_date" stay null, so callers that format it must
     * check for null first.
     */
    @Expose
    private Long established_date;

    @Expose
    private String chairman;

    @Expose
    private String legal_representative;

    /**
     * Text fields are returned exactly as parsed and are null when their key is absent.
     */
    @Expose
    private String org_cn_introduction;

    @Expose
    private String main_operation_business;

    @Expose
    private String  operating_scope;

    public String getOrgNameCn() {
        return org_name_cn;
    }

    public void setOrgNameCn(String org_name_cn) {
        this.org_name_cn = org_name_cn;
    }

    public String getRegAddressCn() {
        return reg_address_cn;
    }

    public void setRegAddressCn(String reg_address_cn) {
        this.reg_address_cn = reg_address_cn;
    }

    public Long getEstablishedDate() {
        return established_date;
    }

    public void setEstablishedDate(Long established_date) {
        this.established_date = established_date;
    }

    public String getChairman() {
        return chairman;
    }

    public void setChairman(String chairman) {
        this.chairman = chairman;
    }

    public String getLegalRepresentative() {
        return legal_representative;
    }

    public void setLegalRepresentative(String legal_representative) {
        this.legal_representative = legal_representative;
    }

    public String getOrgCnIntroduction() {
        return org_cn_introduction;
    }

    public void setOrgCnIntroduction(String org_cn_introduction) {
        this.org_cn_introduction = org_cn_introduction;
    }

    public String getMainOperationBusiness() {
        return main_operation_business;
    }

    public void setMainOperationBusiness(String main_operation_business) {
        this.main_operation_business = main_operation_business;
    }

    public String getOperatingScope() {
        return operating_scope;
    }

    public void setOperatingScope(String operating_scope) {
        this.operating_scope = operating_scope;
    }

}
