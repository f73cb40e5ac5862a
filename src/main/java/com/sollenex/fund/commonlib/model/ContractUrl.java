package com.sollenex.fund.commonlib.model;

/**
 * Address at which a contract document can be viewed.
 */
public class ContractUrl {
    private String contractUrl;

    public String getContractUrl() {
        return contractUrl;
    }
}
