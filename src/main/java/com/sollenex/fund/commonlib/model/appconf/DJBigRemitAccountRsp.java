/*
 * Response holding two nested objects read from the public_acco and private_acco keys. Both nested
 * classes carry the same seven string keys: bank_branch_name, bank_acco_no, bank_acco_name,
 * bank_name, type, branch_name and format_bank_acco_no. Their fields appear in different orders,
 * which does not matter because Gson matches only by the SerializedName keys.
 */
package com.sollenex.fund.commonlib.model.appconf;

import com.google.gson.annotations.SerializedName;

public class DJBigRemitAccountRsp {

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
        @SerializedName("bank_name")
        public String bankName;
        @SerializedName("type")
        public String type;
        @SerializedName("branch_name")
        public String branchName;
        @SerializedName("format_bank_acco_no")
        public String formatBankAccoNo;
    }

    /**
     * Separate from PublicAcco, so a key added to one class is not parsed for the other object.
     */
    public static class PrivateAcco {

        @SerializedName("bank_acco_name")
        public String bankAccoName;
        @SerializedName("bank_acco_no")
        public String bankAccoNo;
        @SerializedName("bank_name")
        public String bankName;
        @SerializedName("type")
        public String type;
        @SerializedName("bank_branch_name")
        public String bankBranchName;
        @SerializedName("branch_name")
        public String branchName;
        @SerializedName("format_bank_acco_no")
        public String formatBankAccoNo;
    }
}
