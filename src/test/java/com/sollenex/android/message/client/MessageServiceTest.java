/*
 * Drives MessageService through its lifecycle under Robolectric. Creating it raises the static
 * isRunning flag, and binding returns a MessageBinder whose service and payload are that same
 * instance. A quotes request sent through the service then yields exactly one value and no error,
 * and destroying the service clears the flag.
 */
package com.sollenex.android.message.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalrino.messageplatform.io.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageServiceTest {

    @Test
    public void aBoundServiceIsRunningAndHandsRequestsToItsConnection() {
        ServiceController<MessageService> controller = Robolectric.buildService(MessageService.class).create();
        MessageService service = controller.get();
        // isRunning is static, so its value is shared by every instance in the class loader; the
        // check after destroy only means something because create set it here.
        assertTrue(MessageService.isRunning);

        MessageBinder binder = (MessageBinder) service.onBind(new Intent());
        assertSame(service, binder.getService());
        assertSame(service, binder.getPayload());

        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        // The TestSubscriber is checked right after subscribe, without waiting, so these
        // assertions pass only if the answer is delivered on the calling thread before subscribe
        // returns.
        service.sendRequest(Request.getQuotesSub("SH600000", 1)).subscribe(subscriber);
        // the request reaches the connection, which answers it
        subscriber.assertNoErrors();
        subscriber.assertValueCount(1);

        controller.destroy();
        assertFalse(MessageService.isRunning);
    }
}
