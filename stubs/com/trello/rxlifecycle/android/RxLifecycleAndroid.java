/* Stand-in for RxLifecycle 1.0 components (com.trello:rxlifecycle-components / rxlifecycle-android): the served 1.0 AAR is built on android.support, the code on androidx. */
package com.trello.rxlifecycle.android;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.OutsideLifecycleException;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.functions.Func1;

/** Binds a stream to the lifecycle: it ends at the event that closes the one it started in. */
public final class RxLifecycleAndroid {

    private RxLifecycleAndroid() {
    }

    private static final Func1<ActivityEvent, ActivityEvent> ACTIVITY = event -> {
        switch (event) {
            case CREATE: return ActivityEvent.DESTROY;
            case START: return ActivityEvent.STOP;
            case RESUME: return ActivityEvent.PAUSE;
            case PAUSE: return ActivityEvent.STOP;
            case STOP: return ActivityEvent.DESTROY;
            default: throw new OutsideLifecycleException("Cannot bind to Activity lifecycle after destroy.");
        }
    };

    private static final Func1<FragmentEvent, FragmentEvent> FRAGMENT = event -> {
        switch (event) {
            case ATTACH: return FragmentEvent.DETACH;
            case CREATE: return FragmentEvent.DESTROY;
            case CREATE_VIEW: return FragmentEvent.DESTROY_VIEW;
            case START: return FragmentEvent.STOP;
            case RESUME: return FragmentEvent.PAUSE;
            case PAUSE: return FragmentEvent.STOP;
            case STOP: return FragmentEvent.DESTROY_VIEW;
            case DESTROY_VIEW: return FragmentEvent.DESTROY;
            case DESTROY: return FragmentEvent.DETACH;
            default: throw new OutsideLifecycleException("Cannot bind to Fragment lifecycle after detach.");
        }
    };

    /**
     * The library's class also offers bindView for a View's attach state; this stub has only these
     * two bindings.
     */
    public static <T> LifecycleTransformer<T> bindActivity(Observable<ActivityEvent> lifecycle) {
        return RxLifecycle.bind(lifecycle, ACTIVITY);
    }

    public static <T> LifecycleTransformer<T> bindFragment(Observable<FragmentEvent> lifecycle) {
        return RxLifecycle.bind(lifecycle, FRAGMENT);
    }
}
