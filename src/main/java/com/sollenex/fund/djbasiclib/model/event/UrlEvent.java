package com.sollenex.fund.djbasiclib.model.event;

/**
 * A tap on a link of a fund page, posted on the default EventBus. {@code uuid} names the page the
 * link belongs to, so each page handles only its own links.
 */
public class UrlEvent {
    public String url;
    public final String uuid;

    /** A link that belongs to no page in particular. */
    public UrlEvent(String url) {
        this(url, null);
    }

    public UrlEvent(String url, String uuid) {
        this.url = url;
        this.uuid = uuid;
    }
}
