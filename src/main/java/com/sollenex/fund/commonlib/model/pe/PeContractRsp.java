package com.sollenex.fund.commonlib.model.pe;

import java.util.List;

/**
 * The user's signed private fund contracts.
 */
public class PeContractRsp {
    public List<Contract> contracts;

    public static class Contract {
        public String orderId;
        public String fdName;
        public long createdAt;
    }
}
