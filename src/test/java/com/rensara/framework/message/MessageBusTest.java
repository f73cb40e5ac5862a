/*
 * Checks the MessageBus.INSTANCE singleton. observe and toObservable give streams of the posted
 * objects of one class, and disposing a subscription stops its delivery. Because the bus is
 * shared, both subscriptions are disposed before the test ends, so they cannot catch later tests'
 * posts.
 */
package com.rensara.framework.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class MessageBusTest {

    static class Event {
        final String name;

        Event(String name) {
            this.name = name;
        }
    }

    static class SubEvent extends Event {
        SubEvent(String name) {
            super(name);
        }
    }

    @Test
    public void postReachesObserversOfItsTypeWhileSubscribed() {
        List<String> events = new ArrayList<>();
        List<Object> strings = new ArrayList<>();
        Disposable a = MessageBus.INSTANCE.observe(Event.class).subscribe(e -> events.add(e.name));
        Disposable b = MessageBus.INSTANCE.toObservable(String.class).subscribe(strings::add);

        MessageBus.INSTANCE.post(new Event("one"));
        // A SubEvent reaches the Event subscriber, so a subscription to a class also receives its
        // subclasses.
        MessageBus.INSTANCE.post(new SubEvent("two"));
        // The String post reaches only the String subscriber, and the Event subscriber ignores it.
        MessageBus.INSTANCE.post("text");
        a.dispose();
        // Posted after a is disposed, so "three" is missing from events.
        MessageBus.INSTANCE.post(new Event("three"));
        b.dispose();

        assertEquals(List.of("one", "two"), events);
        assertEquals(List.of("text"), strings);
    }
}
