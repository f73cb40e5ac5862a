/*
 * Drives the older push settings, settings, profile editor, recommended users, QR code and
 * developer screens under Robolectric, with their HTTP calls answered by the OlderApiServer rule.
 * The preference tests call the change listener directly instead of clicking, then wait on the
 * checkbox state or on the recorded request. openEditor builds the profile editor around a fixed
 * user whose place must appear in the queued place lists.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older settings, push settings, profile editor, recommended people and developer pages of
 * package view against a local API.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderSettingsScreensTest {
    @Rule
    public final OlderApiServer api = new OlderApiServer();

    /**
     * Looks the comment checkbox up by its key string.
     */
    private static CheckBoxPreference commentPush(PushSettingActivity activity) {
        return (CheckBoxPreference) activity.findPreference(activity.getString(R.string.key_push_comment));
    }

    @Test
    public void aPushSettingIsSavedThenShown() throws Exception {
        api.answer("/push/settings/update.json", "{\"success\":true}");
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        CheckBoxPreference comment = commentPush(activity);
        comment.setChecked(true);
        // Calls the listener as if the user had unchecked the box; the box was set to checked
        // first so that a change can be seen.
        comment.getOnPreferenceChangeListener().onPreferenceChange(comment, Boolean.FALSE);

        // The box turns unchecked only after the server's success reply, so the listener defers
        // the change.
        OlderApiServer.idleUntil(() -> !comment.isChecked());
        String request = api.find("POST", "/push/settings/update.json");
        // The body uses the push_setting_comment string as its key and sends "0" for off.
        assertTrue(request, request.contains("\"" + activity.getString(R.string.push_setting_comment) + "\":\"0\""));
    }

    @Test
    public void aPushSettingTheServerRefusesStaysAsItWas() throws Exception {
        api.answer("/push/settings/update.json", "{\"success\":false}");
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        CheckBoxPreference comment = commentPush(activity);
        comment.setChecked(true);
        comment.getOnPreferenceChangeListener().onPreferenceChange(comment, Boolean.FALSE);

        // idleUntil returns as soon as the request is recorded, which can be before the reply is
        // handled.
        OlderApiServer.idleUntil(() -> api.find("POST", "/push/settings/update.json") != null);
        // The sleep and the extra looper pass give the refusal time to reach the main thread
        // before the box is checked.
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(comment.isChecked());
    }

    @Test
    public void theSettingsSendTheStockColour() throws Exception {
        api.answer("/account/setting/stock_color.json", "{\"success\":true}");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListPreference color = (ListPreference) activity.findPreference(activity.getString(R.string.pref_key_stock_color));
        // The new value is passed as the string "1".
        color.getOnPreferenceChangeListener().onPreferenceChange(color, "1");
        OlderApiServer.idleUntil(() -> api.find("POST", "/account/setting/stock_color.json") != null);
        // The body must carry the value as the bare number 1, not as a string.
        assertTrue(api.find("POST", "/account/setting/stock_color.json").contains("\"value\":1"));
    }

    private static UpdateUserInfoActivity openEditor() {
        // Province 上海 and city 浦东 have to appear in the place lists queued by each test.
        User user = new User();
        user.setUserId(5);
        user.setScreenName("老王");
        user.setGender(User.Gender.MALE);
        user.setProvince("上海");
        user.setCity("浦东");
        return Robolectric.buildActivity(UpdateUserInfoActivity.class, new Intent().putExtra("user", user)).setup().get();
    }

    @Test
    public void theProfileEditorLoadsThePlacesAndSavesTheProfile() throws Exception {
        // City entries align with the provinces by index and hold comma-separated names, so 浦东 is
        // item 1 of the second group.
        api.answer("/user/local_info.json", "{\"province\":[\"北京\",\"上海\"],\"city\":[\"海淀\",\"徐汇,浦东\"]}")
                .answer("/user/setting/profile", "{\"success\":true}");
        UpdateUserInfoActivity activity = openEditor();
        // provinceWhl is set only after the place reply is handled.
        OlderApiServer.idleUntil(() -> activity.provinceWhl != null);
        // The place label joins province and city with two spaces.
        assertEquals("上海  浦东", ((TextView) activity.findViewById(R.id.update_user_place_text)).getText().toString());
        // Index 1 is 上海 in the province list and 浦东 within "徐汇,浦东".
        assertEquals(1, activity.provinceWhl.getCurrentItem());
        assertEquals(1, activity.cityWhl.getCurrentItem());

        ((EditText) activity.findViewById(R.id.update_user_desc)).setText("价值投资");
        activity.findViewById(R.id.update_user_save).performClick();
        OlderApiServer.idleUntil(activity::isFinishing);
        String request = api.find("POST", "/user/setting/profile");
        assertTrue(request, request.contains("\"screenName\":\"老王\"") && request.contains("\"gender\":\"m\"")
                && request.contains("\"province\":\"上海\"") && request.contains("\"description\":\"价值投资\""));
        // A successful save finishes the editor with result code 18.
        assertEquals(18, shadowOf(activity).getResultCode());
    }

    @Test
    public void aProfileSaveThatFailsKeepsTheEditorOpen() throws Exception {
        api.answer("/user/local_info.json", "{\"province\":[\"上海\"],\"city\":[\"浦东\"]}")
                .answer("/user/setting/profile", "{\"error_code\":\"20001\",\"error_description\":\"昵称已被使用\"}");
        UpdateUserInfoActivity activity = openEditor();
        OlderApiServer.idleUntil(() -> activity.provinceWhl != null);
        activity.findViewById(R.id.update_user_save).performClick();
        // Waits for the request and for the save dialog to close, so the reply has been handled
        // before the finishing check.
        OlderApiServer.idleUntil(() -> api.find("POST", "/user/setting/profile") != null && !activity.saveDialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theRecommendedPeopleAreListedAndPreselected() throws Exception {
        api.answer("/users/recommend.json", "{\"users\":[{\"id\":11,\"screen_name\":\"甲\"},"
                + "{\"id\":12,\"screen_name\":\"乙\"}]}");
        RegisterRecommendUsersActivity activity = Robolectric.buildActivity(RegisterRecommendUsersActivity.class).setup().get();
        // Waits until the two returned users are in the adapter.
        OlderApiServer.idleUntil(() -> activity.userListView.getAdapter().getCount() == 2);
        for (Object user : activity.userListView.getAdapter().getGroup()) {
            // Each listed user starts out marked as followed.
            assertTrue(((User) user).isFollowing());
        }
    }

    @Test
    public void myQrCodeShowsTheEncodedProfileLink() {
        // No server is needed; the extras ask for the text to be encoded as a QR code.
        My2DBarcodeActivity activity = Robolectric.buildActivity(My2DBarcodeActivity.class, new Intent()
                .putExtra("ENCODE_TYPE", "TEXT_TYPE").putExtra("ENCODE_DATA", "http://profile.example/5")
                .putExtra("ENCODE_FORMAT", "QR_CODE")).setup().get();
        android.graphics.drawable.BitmapDrawable image = (android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) activity.findViewById(R.id.barcode_image_view)).getDrawable();
        android.graphics.Bitmap bitmap = image.getBitmap();
        // Counts pure black pixels along the middle row; some but not all must be black, which
        // rules out a blank or solid image.
        int black = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, bitmap.getHeight() / 2) == android.graphics.Color.BLACK) {
                black++;
            }
        }
        assertTrue(black > 0 && black < bitmap.getWidth());
    }

    @Test
    public void theDeveloperPageAddsTwoTradesAndAsksForThePositions() throws Exception {
        api.answer("/stocks/transactions/add.json", "{\"success\":true}")
                .answer("/stocks/transactions/positions.json", "{\"list\":[{\"symbol\":\"RENN\",\"shares\":200}]}");
        // setup alone sends every request checked below; nothing is clicked.
        Activity activity = Robolectric.buildActivity(TestApiActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        long adds = api.requests.stream().filter(r -> r.startsWith("POST /stocks/transactions/add.json")).count();
        // Exactly two add requests are expected.
        assertEquals(2, adds);
        assertTrue(api.find("POST", "/stocks/transactions/add.json").contains("\"symbol\":\"RENN\""));
        // The query's comma is percent-encoded as %2C.
        assertTrue(api.find("GET", "/stocks/transactions/positions.json").contains("order_by=symbolName%2Csymbol"));
    }
}
