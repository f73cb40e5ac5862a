package com.sollenex.fund.djbasiclib.net.parser;

/**
 * Turns the body of a successful reply into the value handed to the subscriber.
 */
public interface Parser<T> {
    T parse(String body) throws Exception;
}
