package com.sollenex.gear.common.guide;

/**
 * Posted on EventBus once the page queue has been worked through.
 */
public class PageQueueDoneEvent {
}
