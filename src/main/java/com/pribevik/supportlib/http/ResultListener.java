package com.pribevik.supportlib.http;

/**
 * Listener of the result of a request sent by NetworkSender.
 */
public interface ResultListener {
}
