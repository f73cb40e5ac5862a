package com.sollenex.temp.stock;

/**
 * The message service as the level 2 screens see it: they take it from the service binder's
 * payload, close what it had open and hand it to their quote poller as its channel.
 */
public interface IMessageService extends MessageChannel {
}
