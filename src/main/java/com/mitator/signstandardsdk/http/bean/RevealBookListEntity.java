package com.mitator.signstandardsdk.http.bean;

/**
 * One line of the risk disclosure's content (RiskReveal.content is a JSON array of them).
 */
public class RevealBookListEntity {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
