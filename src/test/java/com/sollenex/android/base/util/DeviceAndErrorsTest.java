/*
 * Checks the generated device id and how errors turn into user-facing texts and toasts. AppEngine
 * is set up before each test.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sollenex.android.base.AppEngine;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's device id, and the texts and toasts the user gets for each kind of error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceAndErrorsTest {

    @Before
    public void setUp() {
        AppEngine.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void deviceIdStaysUntilReset() {
        // The id is 32 characters long, the same on a second call, and equal to getToken. After
        // resetDeviceId the next id is different.
        String id = NetworkUtil.getDeviceId();
        assertEquals(32, id.length());
        assertEquals(id, NetworkUtil.getDeviceId());
        assertEquals(id, NetworkUtil.getToken());
        NetworkUtil.resetDeviceId();
        assertNotEquals(id, NetworkUtil.getDeviceId());
    }

    @Test
    public void eachErrorKindHasItsText() {
        // An API error shows its own message, and an API error with no message falls back to the
        // generic text. Timeout, network and SSL failures each have their own text, and any other
        // throwable also gets the generic text.
        assertEquals("失败了", ToastUtils.getErrorMessage(new SNBFApiError("1", "失败了")));
        assertEquals("出错了，请稍后重试", ToastUtils.getErrorMessage(new SNBFApiError()));
        assertEquals("请求超时，请稍后重试", ToastUtils.getErrorMessage(new SNBFTimeoutException()));
        assertEquals("网络不给力，请稍后重试", ToastUtils.getErrorMessage(new SNBFNetworkException()));
        assertEquals("安全连接失败，请检查网络", ToastUtils.getErrorMessage(new SNBFSSLHandshakeException()));
        assertEquals("出错了，请稍后重试", ToastUtils.getErrorMessage(new IllegalStateException("x")));
    }

    @Test
    public void networkFailuresAreToastedOnlyWhenAskedFor() {
        // Without the flag, a timeout gives no toast, so the count stays 0.
        ToastUtils.showError(new SNBFTimeoutException());
        assertEquals(0, ShadowToast.shownToastCount());
        // Passing true toasts the timeout text.
        ToastUtils.showError(new SNBFTimeoutException(), true);
        assertEquals("请求超时，请稍后重试", ShadowToast.getTextOfLatestToast());
        // An API error is toasted with its message even without the flag.
        ToastUtils.showError(new SNBFApiError("2", "余额不足"));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }
}
