package com.zalrino.messageplatform.io;

/**
 * Server endpoints of requests and pushed responses; a Response names its endpoint by name().
 */
public enum Endpoint {
    QUOTE,
    QUOTE_EXT,
    PANKOU,
    BROKER_QUEUE,
    MARKET_STATUS,
    TRADE_DELEGATION
}
