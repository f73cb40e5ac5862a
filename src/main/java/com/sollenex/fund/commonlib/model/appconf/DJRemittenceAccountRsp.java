/*
 * Response with public_acco and private_acco objects, each holding bank_acco_name, bank_acco_no,
 * bank_branch_name, type and format_bank_acco_no; unlike DJBigRemitAccountRsp, neither nested
 * class declares bank_name or branch_name, so those keys are ignored if sent.
 */
package com.sollenex.fund.commonlib.model.appconf;

import com.google.gson.annotations.SerializedName;

public class DJRemittenceAccountRsp {

    @SerializedName("public_acco")
    public PublicAcco publicAcco;
    @SerializedName("private_acco")
    public PrivateAcco privateAcco;

    public static class PublicAcco {

        @SerializedName("bank_branch_name")
        public String bankBranchName;
        @SerializedName("bank_acco_no")
        public String bankAccoNo;
        @SerializedName("bank_acco_name")
        public String bankAccoName;
        @SerializedName("type")
        public String type;
        @SerializedName("format_bank_acco_no")
        public String formatBankAccoNo;
    }

    /**
     * Any annotated key absent from the JSON leaves its field null.
     */
    public static class PrivateAcco {

        @SerializedName("bank_acco_name")
        public String bankAccoName;
        @SerializedName("bank_acco_no")
        public String bankAccoNo;
        @SerializedName("type")
        public String type;
        @SerializedName("bank_branch_name")
        public String bankBranchName;
        @SerializedName("format_bank_acco_no")
        public String formatBankAccoNo;
    }
}
