package com.sollenex.android.base.event;

/**
 * Posted on the EventBus when the last screen of the app has gone to the background.
 */
public class AppBackgroundEvent {
}
