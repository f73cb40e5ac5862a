/*
 * A trade notice read from data, whose body and url may arrive empty. When needDetail is true,
 * detailId names the detail to fetch, and the setters let the body, the url and the flag be filled
 * in afterwards on the same object.
 */
package com.sollenex.android.trade.model;

/**
 * A trade notice. When needDetail is set, body and url are fetched by detailId on demand.
 */
public class TradeNotification {
    private long id;
    private String tid;
    private String title;
    private String body;
    private String url;
    private boolean needDetail;
    private long detailId;
    private String occurTime;

    public long getId() {
        return id;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isNeedDetail() {
        return needDetail;
    }

    public void setNeedDetail(boolean needDetail) {
        this.needDetail = needDetail;
    }

    public long getDetailId() {
        return detailId;
    }

    public String getOccurTime() {
        return occurTime;
    }
}
