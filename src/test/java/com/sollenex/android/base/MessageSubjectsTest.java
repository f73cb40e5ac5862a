/*
 * Checks that a Read built from a Command.Read reaches a subscriber of the shared readSubject with
 * its from id, to id and timestamp, and that emissions after unsubscribing are not delivered.
 */
package com.sollenex.android.base;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.message.model.Read;
import com.zalrino.messageplatform.io.Command;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class MessageSubjectsTest {

    @Test
    public void readReceiptReachesSubscribersWithItsTalkAndTime() {
        final List<Read> received = new ArrayList<>();
        Subscription subscription = MessageSubjects.readSubject.subscribe(new Action1<Read>() {
            @Override
            public void call(Read read) {
                received.add(read);
            }
        });
        Command.Read command = new Command.Read();
        command.setFromId(11L);
        command.setToId(22L);
        command.setToGroup(false);
        command.setTimestamp(1700000000000L);

        // The second onNext comes after unsubscribe, so the size of 1 below shows that delivery
        // stopped with the subscription.
        MessageSubjects.readSubject.onNext(new Read(command));
        subscription.unsubscribe();
        MessageSubjects.readSubject.onNext(new Read(command));

        assertEquals(1, received.size());
        assertEquals(11L, received.get(0).getFromId());
        assertEquals(22L, received.get(0).getToId());
        assertEquals(1700000000000L, received.get(0).getTimestamp());
    }
}
