/*
 * Serializable Gson model for a business breakdown: top-level descriptive strings, an Industry,
 * and a list of report periods. The JSON nests list → class_list → business_list. Each Item is one
 * period holding ClassListItem groups marked by an int classStandard, and each group lists
 * BusinessListItem rows with a name and three Double figures. All values are plain fields behind
 * getters and setters, with no derived logic.
 */
package com.sollenex.android.stockmodule.model.finance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Because the class is Serializable, a whole FinanceBean can be written with Java serialization.
 * Every nested type implements Serializable too, since a field of a non-serializable type would
 * make that write fail.
 */
public class FinanceBean implements Serializable {

    @Expose
    @SerializedName("currency")
    private String currency;
    /**
     * Null when the key is absent, like every reference field in this tree.
     */
    @Expose
    @SerializedName("list")
    private List<Item> list;
    @Expose
    @SerializedName("main_operation_business")
    private String mainOperationBusiness;
    @Expose
    @SerializedName("product_type")
    private String productType;
    @Expose
    @SerializedName("product_name")
    private String productName;
    @Expose
    @SerializedName("operation_range")
    private String operationRange;
    @Expose
    @SerializedName("quote_name")
    private String quoteName;
    @Expose
    @SerializedName("currency_code")
    private String currencyCode;
    @Expose
    @SerializedName("industry")
    private Industry industry;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public List<Item> getList() {
        return list;
    }

    public void setList(List<Item> list) {
        this.list = list;
    }

    public String getMainOperationBusiness() {
        return mainOperationBusiness;
    }

    public void setMainOperationBusiness(String mainOperationBusiness) {
        this.mainOperationBusiness = mainOperationBusiness;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOperationRange() {
        return operationRange;
    }

    public void setOperationRange(String operationRange) {
        this.operationRange = operationRange;
    }

    public String getQuoteName() {
        return quoteName;
    }

    public void setQuoteName(String quoteName) {
        this.quoteName = quoteName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Industry getIndustry() {
        return industry;
    }

    public void setIndustry(Industry industry) {
        this.industry = industry;
    }

    /**
     * Pairs an industry name with its code.
     */
    public static class Industry implements Serializable {

        @Expose
        @SerializedName("ind_name")
        private String indName;
        @Expose
        @SerializedName("ind_code")
        private String indCode;

        public String getIndName() {
            return indName;
        }

        public void setIndName(String indName) {
            this.indName = indName;
        }

        public String getIndCode() {
            return indCode;
        }

        public void setIndCode(String indCode) {
            this.indCode = indCode;
        }
    }

    /**
     * reportDate is a boxed Long, so a missing date is null rather than 0, and unboxing it without
     * a check throws.
     */
    public static class Item implements Serializable {

        @Expose
        @SerializedName("report_date")
        private Long reportDate;
        @Expose
        @SerializedName("report_name")
        private String reportName;
        @Expose
        @SerializedName("class_list")
        private List<ClassListItem> classList;

        public Long getReportDate() {
            return reportDate;
        }

        public void setReportDate(Long reportDate) {
            this.reportDate = reportDate;
        }

        public String getReportName() {
            return reportName;
        }

        public void setReportName(String reportName) {
            this.reportName = reportName;
        }

        public List<ClassListItem> getClassList() {
            return classList;
        }

        public void setClassList(List<ClassListItem> classList) {
            this.classList = classList;
        }
    }

    /**
     * TYPE_ONE to TYPE_THREE name the classStandard values 1, 2 and 3. classStandard is a
     * primitive int, so a missing class_standard reads as 0, which none of the constants match.
     */
    public static class ClassListItem implements Serializable {
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        public static final int TYPE_THREE = 3;

        @Expose
        @SerializedName("class_standard")
        private int classStandard;
        @Expose
        @SerializedName("business_list")
        private List<BusinessListItem> businessList;

        public int getClassStandard() {
            return classStandard;
        }

        public void setClassStandard(int classStandard) {
            this.classStandard = classStandard;
        }

        public List<BusinessListItem> getBusinessList() {
            return businessList;
        }

        public void setBusinessList(List<BusinessListItem> businessList) {
            this.businessList = businessList;
        }
    }

    public static class BusinessListItem implements Serializable {

        @Expose
        @SerializedName("project_announced_name")
        private String businessName;
        @Expose
        @SerializedName("prime_operating_income")
        private Double operatingIncome;
        @Expose
        @SerializedName("income_ratio")
        private Double incomeRatio;
        @Expose
        @SerializedName("gross_profit_rate")
        private Double profitRate;

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public Double getOperatingIncome() {
            return operatingIncome;
        }

        public void setOperatingIncome(Double operatingIncome) {
            this.operatingIncome = operatingIncome;
        }

        public Double getIncomeRatio() {
            return incomeRatio;
        }

        public void setIncomeRatio(Double incomeRatio) {
            this.incomeRatio = incomeRatio;
        }

        public Double getProfitRate() {
            return profitRate;
        }

        public void setProfitRate(Double profitRate) {
            this.profitRate = profitRate;
        }
    }
}
