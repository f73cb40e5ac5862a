package com.pribevik.supportlib.http;

/**
 * The parameters of one request, built by NetworkBase and its senders.
 */
public class RequestParams {
}
