package com.sollenex.android.community.home.listener;

/**
 * An item provider of a timeline that highlights the search keyword in what it binds. The timeline
 * adapter hands every such provider the keyword of the current search.
 */
public interface KeywordListener {

    void setKeyword(String keyword);
}
