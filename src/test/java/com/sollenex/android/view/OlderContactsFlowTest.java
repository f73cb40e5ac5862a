/*
 * Drives the older address-book upload, contact search, stock recommendation, password reset and
 * phone login activities under Robolectric, with their HTTP calls answered by the OlderApiServer
 * rule. Each test first queues canned bodies with api.answer, then builds the activity and sets it
 * up, then acts through a click or a direct method call. It then polls with
 * OlderApiServer.idleUntil until the background work has posted its result to the main looper, and
 * only then inspects the recorded request text through api.find and the next started activity
 * through the shadow. Paths left unanswered get an empty JSON object.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sollenex.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older contact and sign-up screens of package view against a local API: the address book
 * upload, the people found through it, the recommended stocks, the phone login and the new
 * password set after a checked code.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderContactsFlowTest {
    /**
     * The rule starts a new server before each test and points SnowBallClient.apiBase at it, so
     * answers registered inside a test body reach that test's server only.
     */
    @Rule
    public final OlderApiServer api = new OlderApiServer();

    /** The address book: one contact whose number is written with spaces and a dash. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are whatever projection the caller asks for, and MatrixCursor.addRow
            // throws when the row length differs from the column count. The activity therefore has
            // to ask for exactly two columns, the name first and then the number.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The number is stored with a space and a dash, while the upload test expects
            // "13800000000", so the activity strips those characters before sending.
            cursor.addRow(new Object[]{"老王", "138 0000-0000"});
            return cursor;
        }

        /**
         * Only query is used by these tests; the remaining operations report that nothing was
         * found or changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theAddressBookIsUploadedAndThePeopleFoundOpen() throws Exception {
        // Registers the one-row provider under the real contacts authority, so ContactsContract
        // queries made by the activity return the row above; this must happen before the activity
        // is built.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        api.answer("/contacts/upload.json", "{\"success\":true}");
        // The extras give the bound number and the recommend-binding flow; after setup the upload
        // checkbox is ticked and the next button clicked.
        UploadContactsConfirmActivity activity = Robolectric.buildActivity(UploadContactsConfirmActivity.class,
                new Intent().putExtra(UploadContactsConfirmActivity.EXTRA_PHONE_NUMBER, "13800000000")
                        .putExtra("extra_intent_which", PhoneNumberInputActivity.INTENT_BINDING_PHONE_FROM_RECOMMEND)).setup().get();
        ((CheckBox) activity.findViewById(R.id.cb_upload_contacts)).setChecked(true);
        activity.findViewById(R.id.btn_next).performClick();

        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        OlderApiServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String upload = api.find("POST", "/contacts/upload.json");
        // The uploaded body must hold the contact as a JSON object with its digits-only number.
        assertTrue(upload, upload.contains("{\"name\":\"老王\",\"phone\":\"13800000000\"}"));
        assertEquals(FindPeopleFromContactActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The saved "contacts" preference must contain the expected percent-encoded text, so the
        // activity stores the list URL-encoded rather than raw.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("contacts", "").contains("%E8%80%81%E7%8E%8B"));
    }

    @Test
    public void thePeopleOfTheAddressBookAreListed() throws Exception {
        // commit writes synchronously, so the login flag is already set when the activity is built
        // on the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_isLogin), true).commit();
        api.answer("/contacts/users.json", "{\"users\":[{\"id\":21,\"screen_name\":\"老王\"}]}");
        FindPeopleFromContactActivity activity = Robolectric.buildActivity(FindPeopleFromContactActivity.class,
                new Intent().putExtra(FindPeopleFromContactActivity.EXTRA_HAD_BOUND_PHONE, true)).setup().get();
        // Polls until ApiServerRule.shows finds the returned screen name in the window's view
        // tree, which happens only after the users reply has been bound to the list.
        OlderApiServer.idleUntil(() -> com.sollenex.android.community.ApiServerRule.shows(
                activity.getWindow().getDecorView(), "老王"));
        // find also matches "GET path?", so the recorded string includes the query, which must
        // carry relation set to the UNFOLLOWING constant.
        assertTrue(api.find("GET", "/contacts/users.json").contains("relation=" + FindPeopleFromContactActivity.UNFOLLOWING));
    }

    @Test
    public void theCheckedRecommendedStocksAreFollowed() throws Exception {
        // answer returns the rule itself, so both paths are queued in one chain.
        api.answer("/stocks/recommend.json", "{\"hushen\":[{\"symbol\":\"SH600000\",\"name\":\"浦发银行\"}],"
                + "\"us\":[{\"symbol\":\"AAPL\",\"name\":\"Apple\"}]}")
                .answer("/stocks/portfolio/addstocks.json", "{\"success\":true}");
        RegisterRecommendStocksActivity activity = Robolectric.buildActivity(RegisterRecommendStocksActivity.class)
                .setup().get();
        // Three sections is the count the adapter reaches once the recommend reply is loaded; the
        // next test waits for the same count although its reply has only one list.
        OlderApiServer.idleUntil(() -> activity.listAdapter.getSections().size() == 3);
        // Calling it with index 0 leads to a follow request that names SH600000, the first hushen
        // stock.
        activity.addOrCancelAttentionStocks(0);
        activity.findViewById(R.id.next_step).performClick();
        OlderApiServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String follow = api.find("POST", "/stocks/portfolio/addstocks.json");
        assertTrue(follow, follow.contains("\"code\":\"SH600000\""));
        // After the follow request, the flow moves on to the recommended-users screen.
        assertEquals(RegisterRecommendUsersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followAllAlsoKeepsAStockFollowedByHand() throws Exception {
        api.answer("/stocks/recommend.json", "{\"hushen\":[{\"symbol\":\"SH600000\",\"name\":\"浦发银行\"},"
                + "{\"symbol\":\"SH600519\",\"name\":\"贵州茅台\"}]}")
                .answer("/stocks/portfolio/addstocks.json", "{\"success\":true}");
        RegisterRecommendStocksActivity activity = Robolectric.buildActivity(RegisterRecommendStocksActivity.class)
                .setup().get();
        OlderApiServer.idleUntil(() -> activity.listAdapter.getSections().size() == 3);
        ((com.sollenex.android.model.Stock) activity.listAdapter.getSections().get(0).getItem(0)).setHasExist(true);
        // The first stock is already flagged as existing before index 0 is toggled; the request
        // below must still carry both symbols, so the flag does not drop it.
        activity.addOrCancelAttentionStocks(0);
        activity.findViewById(R.id.next_step).performClick();
        // This waits on the request itself rather than on a next activity, since only the request
        // is checked.
        OlderApiServer.idleUntil(() -> api.find("POST", "/stocks/portfolio/addstocks.json") != null);
        String follow = api.find("POST", "/stocks/portfolio/addstocks.json");
        assertTrue(follow, follow.contains("SH600000") && follow.contains("SH600519"));
    }

    @Test
    public void aNewPasswordSetByCodeLeadsToThePhoneLogin() throws Exception {
        api.answer("/account/password/reset_by_phone.json", "{\"success\":true}");
        // EXTRA_UPDATE_BY 2 with a phone number and area code selects the reset-by-phone path;
        // both password fields get the same text so the match check passes.
        UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class, new Intent()
                .putExtra(UpdatePasswordActivity.EXTRA_UPDATE_BY, 2)
                .putExtra("extra_phone_number", "13800000000").putExtra("extra_area_code", "86")).setup().get();
        ((EditText) activity.findViewById(R.id.new_password_edittext)).setText("newpass");
        ((EditText) activity.findViewById(R.id.confirm_new_password_edittext)).setText("newpass");
        activity.findViewById(R.id.submit).performClick();

        OlderApiServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String reset = api.find("POST", "/account/password/reset_by_phone.json");
        // The reset body must carry the number from the intent and the typed password.
        assertTrue(reset, reset.contains("\"telephone\":\"13800000000\"") && reset.contains("\"password\":\"newpass\""));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginByPhoneNumberActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is opened with the same number, so the user does not retype it.
        assertEquals("13800000000", login.getStringExtra("extra_phone_number"));
    }

    @Test
    public void thePhoneLoginSendsTheNumberWithItsAreaCode() throws Exception {
        // The token reply sets expires_in as a string, and the test still expects the token to be
        // stored.
        api.answer("/provider/oauth/token", "{\"access_token\":\"tok2\",\"expires_in\":\"30\",\"refresh_token\":\"r\","
                + "\"user\":{\"id\":78}}");
        LoginByPhoneNumberActivity activity = Robolectric.buildActivity(LoginByPhoneNumberActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.edit_text_pass)).setText("secret");
        activity.findViewById(R.id.btn).performClick();
        // The stored access token equals tok2 only once the reply has been parsed and saved, which
        // proves the login call completed.
        OlderApiServer.idleUntil(() -> "tok2".equals(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("access_token", null)));
        String login = api.find("POST", "/provider/oauth/token");
        // No area code was typed or passed in, yet the body must carry 86, so the screen falls
        // back to that code.
        assertTrue(login, login.contains("\"telephone\":\"13800000000\"") && login.contains("\"areacode\":\"86\""));
    }

    @Test
    public void thePhoneLoginKeepsTheAreaCodeItWasOpenedWith() throws Exception {
        api.answer("/provider/oauth/token", "{\"access_token\":\"tok3\",\"expires_in\":\"30\",\"refresh_token\":\"r\","
                + "\"user\":{\"id\":79}}");
        // Opened with number 91234567 and area code 852 from the intent; only the password is
        // typed.
        LoginByPhoneNumberActivity activity = Robolectric.buildActivity(LoginByPhoneNumberActivity.class, new Intent()
                .putExtra("extra_phone_number", "91234567").putExtra("extra_area_code", "852")).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text_pass)).setText("secret");
        activity.findViewById(R.id.btn).performClick();
        OlderApiServer.idleUntil(() -> api.find("POST", "/provider/oauth/token") != null);
        String login = api.find("POST", "/provider/oauth/token");
        // Both values must come through from the intent unchanged, so the 852 code is not replaced
        // by the 86 default.
        assertTrue(login, login.contains("\"telephone\":\"91234567\"") && login.contains("\"areacode\":\"852\""));
    }
}
