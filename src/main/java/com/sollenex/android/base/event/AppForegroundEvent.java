package com.sollenex.android.base.event;

/**
 * Posted on the EventBus when the app comes to the foreground.
 */
public class AppForegroundEvent {
}
