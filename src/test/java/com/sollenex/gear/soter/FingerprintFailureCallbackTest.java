package com.sollenex.gear.soter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Fingerprint prompt for trading: the first two wrong fingers ask for another try, the third and
 * every later one end the prompt.
 */
public class FingerprintFailureCallbackTest {

    @Test
    public void thirdFailureEndsThePrompt() {
        final StringBuilder calls = new StringBuilder();
        FingerprintFailureCallback callback = new FingerprintFailureCallback() {
            @Override
            public void onRetry() {
                calls.append('r');
            }

            @Override
            public void onTooManyFailures() {
                calls.append('x');
            }
        };

        callback.onAuthenticationFailed();
        callback.onAuthenticationFailed();
        assertEquals("rr", calls.toString());
        callback.onAuthenticationFailed();
        callback.onAuthenticationFailed();
        assertEquals("rrxx", calls.toString());
    }
}
