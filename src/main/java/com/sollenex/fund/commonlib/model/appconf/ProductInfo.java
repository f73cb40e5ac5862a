/*
 * Holds a list of product entries and a timestamp; each Info pairs a type and code with an Item
 * carrying fdStatus and fdCode.
 */
package com.sollenex.fund.commonlib.model.appconf;

import java.util.List;

/**
 * 产品公司的基金状态信息
 */
public class ProductInfo {

    public List<Info> products;
    public long timestamp;

    public static class Info {
        public String type;
        public String code;
        public Item item;
    }

    public static class Item {
        public int fdStatus;
        public String fdCode;
    }
}
