package com.pribevik.supportlib.http;

/**
 * Receives the result of a request sent through NetworkBase.
 */
public interface RequestCallback {
}
