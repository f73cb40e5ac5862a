package com.sollenex.fund.commonlib.model.pe;

import java.util.List;

/**
 * A page of announcements of a private fund.
 */
public class PeFieldsRsp {
    public String fdCode;
    public int currentPage;
    public List<FieldItem> items;

    public static class FieldItem {
        public String title;
        public String date;
        public String pdfUrl;
    }
}
