/* Stand-in for RxLifecycle 1.0 components (com.trello:rxlifecycle-components / rxlifecycle-android): the served 1.0 AAR is built on android.support, the code on androidx. */
package com.trello.rxlifecycle.android;

public enum ActivityEvent {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
