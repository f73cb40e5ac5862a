package com.sollenex.fund.trade.tradepages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.trade.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The fund window of a signed-in user against a test server that answers by path prefix (the
 * first matching prefix of {@code answers}, else "{}"), on the fund detail page, as the fund buy
 * test runs it.
 */
public class TradePages {
    public final MockWebServer server = new MockWebServer();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    public XQFundActivity activity;
    public WindowController controller;

    public TradePages(final Map<String, String> answers) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                for (Map.Entry<String, String> answer : answers.entrySet()) {
                    if (request.getPath().startsWith(answer.getKey())) {
                        return new MockResponse().setBody(answer.getValue());
                    }
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        com.facebook.imagepipeline.core.ImagePipelineFactory.initialize(app);
        com.facebook.drawee.view.SimpleDraweeView.initialize(
                new com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier(app));
        ComponentLoader.getAppBridge().refreshSession(app);
        // the fund detail page below, as a trade starts from it
        answers.put("/fund/000216", "{\"fd_code\":\"000216\",\"fd_name\":\"Harbor Gold ETF\",\"fd_status\":1}");
        activity = Robolectric.buildActivity(XQFundActivity.class, new Intent(app, XQFundActivity.class)
                .putExtra("key_open_url", "https://funds.example/fund/000216")).setup().get();
        controller = (WindowController) field(activity, "windowController");
        waitFor(() -> controller.getCurrentPage() != null);
        java.lang.reflect.Field uid = LoginManager.class.getDeclaredField("uid");
        uid.setAccessible(true);
        uid.set(LoginManager.getInstance(), "1001");
    }

    /**
     * Closes the dialogs still showing: the order handlers are singletons that keep their loading
     * dialog, and one left open would be dismissed by the next test on a window that is gone.
     */
    public void stop() throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        server.shutdown();
    }

    public RecordedRequest find(String prefix) {
        for (RecordedRequest request : requests) {
            if (request.getPath().startsWith(prefix)) {
                return request;
            }
        }
        return null;
    }

    /** Types "123456" into the trade password dialog once it shows (other dialogs may show above it). */
    public void typePassword() throws InterruptedException {
        waitFor(() -> passwordDialog() != null);
        Dialog dialog = passwordDialog();
        int[] keys = {R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3, R.id.tv_key_4, R.id.tv_key_5, R.id.tv_key_6};
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
    }

    private static Dialog passwordDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_key_1) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Idles the main looper and draws the window as a frame would: the window's page switch
     * slides in on draw, which Robolectric does not run by itself.
     */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(new Canvas(frame));
            Thread.sleep(30);
        }
        assertTrue("condition not met; page " + controller.getCurrentPage() + ", requests " + paths(),
                condition.getAsBoolean());
    }

    private String paths() {
        StringBuilder paths = new StringBuilder();
        for (RecordedRequest request : requests) {
            paths.append(request.getPath()).append(' ');
        }
        return paths.toString();
    }

    public static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
