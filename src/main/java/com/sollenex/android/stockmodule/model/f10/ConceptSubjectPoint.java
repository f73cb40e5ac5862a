package com.sollenex.android.stockmodule.model.f10;

import java.io.Serializable;

/**
 * One point of a concept subject (/v5/stock/f10/{market}/concept/subject/point items): its title and its text.
 */
public class ConceptSubjectPoint implements Serializable {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
