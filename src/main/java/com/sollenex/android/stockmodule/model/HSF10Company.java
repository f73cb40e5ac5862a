/*
 * Flat Gson holder for one company profile record: public fields filled by key through
 * @SerializedName, with text as String, one ratio as Double and three date-like values as raw
 * Long. Every field is boxed, so any key missing from the JSON leaves null.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10Company implements Serializable {

    @Expose
    @SerializedName("org_name_cn")
    public String orgNameCn;

    @Expose
    @SerializedName("comcnname")
    public String comcnname;

    @Expose
    @SerializedName("actual_controller")
    public String actualController;

    @Expose
    @SerializedName("chairman")
    public String chairman;

    @Expose
    @SerializedName("control_ratio")
    public Double controlRatio;

    /**
     * "mainholder" and "main_holder" are distinct JSON keys bound to separate fields; Gson fills
     * each only from its own key.
     */
    @Expose
    @SerializedName("mainholder")
    public String mainholder;

    @Expose
    @SerializedName("classi_name")
    public String classiName;

    @Expose
    @SerializedName("mbu")
    public String mbu;

    @Expose
    @SerializedName("nation_name")
    public String nationName;

    @Expose
    @SerializedName("provincial_name")
    public String provincialName;


    @Expose
    @SerializedName("office_address_en")
    public String officeAddressEn;


    @Expose
    @SerializedName("org_cn_introduction")
    public String orgCnIntroduction;

    /**
     * Kept as the raw number from the JSON, with no conversion in this class.
     */
    @Expose
    @SerializedName("listed_date")
    public Long listedDate;

    @Expose
    @SerializedName("lsdateipo")
    public Long lsdateipo;

    @Expose
    @SerializedName("main_holder")
    public String mainHolder;

    @Expose
    @SerializedName("main_operation_business")
    public String mainOperationBusiness;

    @Expose
    @SerializedName("announcement_date")
    public Long announcementDate;
}
