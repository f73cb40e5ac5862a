/*
 * Plain holder for a contract's document list, filled from the reply, with no logic of its own.
 */
package com.sollenex.fund.commonlib.model;

import java.util.List;

/**
 * Documents of a private fund contract.
 */
public class ContractDetailListRsp {
    public List<Items> items;

    public static class Items {
        public String name;
        public String path;
        public String fileName;
        public String contractId;
    }
}
