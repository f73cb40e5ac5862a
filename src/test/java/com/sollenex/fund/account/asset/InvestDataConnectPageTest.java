/*
 * Opens XQFundActivity at page 147 against a MockWebServer. A GET to /account/user_ext returns the
 * stored data, while a POST there has its form body captured in updates and gets "{}". Every path
 * is logged in paths for failure messages. open() sets the base URL and initialises the app, the
 * image pipeline and the session before building the activity, then waits until the email field is
 * filled. The tests drive the picker dialogs through the NumberPickers found in their view trees,
 * submit, and wait for the POST body.
 */
package com.sollenex.fund.account.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.http.HttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The investor data page opened by its page id (as the PE authorisation page opens it): it shows what
 * the server holds for the user, and with "long-term" picked for the ID card it sends the data
 * back with the expiry -1 and the two photos; an expiry date picked on the date wheels goes out as
 * that day's midnight.
 */
@RunWith(RobolectricTestRunner.class)
public class InvestDataConnectPageTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * A thread-safe list, because the dispatcher adds from server threads while the test thread
     * reads.
     */
    private final List<String> updates = new CopyOnWriteArrayList<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Set only by open(). idleUntil draws this activity's window, so open() must run before
     * idleUntil.
     */
    private XQFundActivity activity;

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void showsTheUsersDataAndSendsItBackAsLongTerm() throws Exception {
        View root = open();
        assertEquals("Li Lei", ((EditText) root.findViewById(R.id.et_name)).getText().toString());
        assertEquals("110101199001011234", ((EditText) root.findViewById(R.id.et_card_id)).getText().toString());
        assertEquals("1 Harbor Road", ((EditText) root.findViewById(R.id.et_address)).getText().toString());
        // idcardExpireAt 0 in the GET answer shows as the not-long-term expiry type.
        assertEquals("非长期", ((TextView) root.findViewById(R.id.tv_expire_type)).getText().toString());

        // the expiry type picker: "long-term" on its wheel, then submit
        root.findViewById(R.id.ll_expire_type).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Index 0 is the first NumberPicker in the dialog's view tree. Value 1 on it chooses
        // long-term, which the label checks below confirm.
        wheels(picker.getWindow().getDecorView(), new ArrayList<>()).get(0).setValue(1);
        // android.R.id.button1 is the dialog's positive button.
        picker.findViewById(android.R.id.button1).performClick();
        assertEquals("长期", ((TextView) root.findViewById(R.id.tv_expire_type)).getText().toString());
        // With long-term chosen, the expiry date row is hidden and the confirm button is still
        // enabled.
        assertEquals(View.GONE, root.findViewById(R.id.ll_expire_date).getVisibility());
        assertTrue(root.findViewById(R.id.btn_confirm).isEnabled());

        root.findViewById(R.id.btn_confirm).performClick();
        idleUntil(() -> !updates.isEmpty());
        // The body is form-encoded: the long-term expiry goes out as -1, the comma between the
        // photo URLs as %2C, and the "@" in the email as %40.
        assertTrue(updates.get(0), updates.get(0).contains("idcard_expire_at=-1"));
        assertTrue(updates.get(0), updates.get(0).contains("idcard_photo_urls=f.jpg%2Cb.jpg"));
        assertTrue(updates.get(0), updates.get(0).contains("email=li%40example.com"));
    }

    @Test
    public void aPickedExpiryDateIsShownAndSentAsThatDaysMidnight() throws Exception {
        View root = open();
        root.findViewById(R.id.ll_expire_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = wheels(picker.getWindow().getDecorView(), new ArrayList<>());
        // The wheels are year, month and day in that order. The year is set four years ahead, and
        // the month takes Calendar.MAY, which is 4, so the wheel counts months from 0.
        wheels.get(0).setValue(Calendar.getInstance().get(Calendar.YEAR) + 4);
        wheels.get(1).setValue(Calendar.MAY);
        wheels.get(2).setValue(1);
        picker.findViewById(android.R.id.button1).performClick();
        // For the current year Y, the expected label reads "(Y+4)-05-01".
        String day = (Calendar.getInstance().get(Calendar.YEAR) + 4) + "-05-01";
        assertEquals(day, ((TextView) root.findViewById(R.id.tv_expire_date)).getText().toString());
        assertTrue(root.findViewById(R.id.btn_confirm).isEnabled());

        root.findViewById(R.id.btn_confirm).performClick();
        idleUntil(() -> !updates.isEmpty());
        // SimpleDateFormat parses in the default time zone, so the expected value is that day's
        // midnight there, in milliseconds.
        long midnight = new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        assertTrue(updates.get(0), updates.get(0).contains("idcard_expire_at=" + midnight));
    }

    /** Opens the page as the PE authorisation page does (page 147) once the user's data is shown. */
    private View open() throws Exception {
        // A POST to user_ext records its body and falls through to the "{}" answer. A GET returns
        // the data. Any other path also gets "{}".
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().startsWith("/account/user_ext") && "POST".equals(request.getMethod())) {
                    updates.add(request.getBody().readUtf8());
                } else if (request.getPath().startsWith("/account/user_ext")) {
                    return new MockResponse().setBody("{\"realname\":\"Li Lei\",\"idcard\":\"110101199001011234\","
                            + "\"email\":\"li@example.com\",\"address\":\"1 Harbor Road\",\"idcardExpireAt\":0,"
                            + "\"idcardPhotoUrls\":\"f.jpg,b.jpg\"}");
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        // The trailing slash is stripped so the client's paths, which start with "/", join without
        // a double slash.
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        com.facebook.imagepipeline.core.ImagePipelineFactory.initialize(app);
        com.facebook.drawee.view.SimpleDraweeView.initialize(
                new com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier(app));
        // Runs before the activity is built, so the page starts with a session in place.
        ComponentLoader.getAppBridge().refreshSession(app);
        activity = Robolectric.buildActivity(XQFundActivity.class,
                new Intent(app, XQFundActivity.class).putExtra("key_page_id", 147)).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits until the email field exists and holds the server's email, so the GET answer has
        // been bound before the tests read any field.
        idleUntil(() -> root.findViewById(R.id.et_email) != null
                && "li@example.com".equals(((EditText) root.findViewById(R.id.et_email)).getText().toString()));
        return root;
    }

    /**
     * Depth-first in child order, so the list follows the layout's order and index 0 is the first
     * wheel laid out.
     */
    private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Idles the main looper and draws the window (the window's page switch slides in on draw). */
    private void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // One 480×800 frame is reused by every round of drawing.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(new Canvas(frame));
            Thread.sleep(30);
        }
        // The message lists every path the server saw, which shows whether the page ever reached
        // user_ext.
        assertTrue("condition not met; requests: " + paths, condition.getAsBoolean());
    }
}
