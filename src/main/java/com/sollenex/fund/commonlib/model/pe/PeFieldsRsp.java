package com.sollenex.fund.commonlib.model.pe;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of announcements of a private fund.
 */
public class PeFieldsRsp {
    public String fdCode;
    public int currentPage;
    public List<FieldItem> items = new ArrayList<>();

    /** Empties the cached page: no items, and no page loaded yet. */
    public void clear() {
        if (items != null) {
            items.clear();
        }
        currentPage = 0;
    }

    public static class FieldItem {
        public String title;
        public String date;
        public String pdfUrl;
    }
}
