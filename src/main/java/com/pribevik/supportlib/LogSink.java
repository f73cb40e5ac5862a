/*
 * Log output contract: one message under a category, or several messages at once.
 */
package com.pribevik.supportlib;

public interface LogSink {
    void log(String category, String message);
    void logAll(String... messages);
}
