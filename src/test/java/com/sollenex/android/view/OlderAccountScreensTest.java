/*
 * Tests the older sign-in and sign-up screens against the local API rule. Each test fills fields,
 * clicks the screen's button, and waits with idleUntil until the request is recorded or its result
 * shows. It then checks the recorded request body, the session values kept in default
 * SharedPreferences, and the activity started next.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.account.LoginOptionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older sign-in and sign-up screens of package view against a local API: the email login,
 * the phone number entry that sends the text code, and the welcome and start pages that lead to both.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderAccountScreensTest {
    @Rule
    public final OlderApiServer api = new OlderApiServer();

    /**
     * The default preferences hold the session keys read here: access_token, userid and
     * expires_in.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theEmailLoginKeepsTheTokensAndOpensTheMainScreen() throws Exception {
        // expires_in is given as the string "30", and the user object carries the id 77 expected
        // to be kept.
        api.answer("/provider/oauth/token", "{\"access_token\":\"tok1\",\"expires_in\":\"30\",\"refresh_token\":\"ref1\","
                + "\"user\":{\"id\":77,\"screen_name\":\"老王\"}}");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text_account)).setText("Wang@Example.com");
        ((EditText) activity.findViewById(R.id.edit_text_pass)).setText("secret");
        activity.findViewById(R.id.btn).performClick();

        OlderApiServer.idleUntil(() -> "tok1".equals(prefs().getString("access_token", null)));
        String request = api.find("POST", "/provider/oauth/token");
        assertTrue(request, request.contains("\"username\":\"wang@example.com\"") && request.contains("\"password\":\"secret\""));
        assertEquals(77L, prefs().getLong("userid", 0));
        // The 30 from the answer is kept as 30 * 60 * 1000 = 1,800,000, so it is read as minutes
        // and stored as milliseconds.
        assertEquals(30L * 60 * 1000, prefs().getLong("expires_in", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login starts MainActivity and closes the login screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedLoginKeepsTheSessionAndTheScreen() throws Exception {
        // A token stored before the attempt has to survive a refused login.
        prefs().edit().putString("access_token", "old").commit();
        api.answer("/provider/oauth/token", "{\"error_code\":\"20082\",\"error_description\":\"密码错误\"}");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text_account)).setText("wang@example.com");
        ((EditText) activity.findViewById(R.id.edit_text_pass)).setText("wrong");
        activity.findViewById(R.id.btn).performClick();

        // The request being recorded and the progress dialog being closed together show that the
        // answer has been handled. Only then is it meaningful that nothing changed.
        OlderApiServer.idleUntil(() -> api.find("POST", "/provider/oauth/token") != null
                && !((BaseActivity) activity).mProgressDialog.isShowing());
        assertEquals("old", prefs().getString("access_token", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Opens the number entry as binding from settings, ticks the agreement, types the number and
     * presses next. It then confirms the dialog that appears, and the requests are made only after
     * that confirmation.
     */
    private static PhoneNumberInputActivity enterNumber(String number) {
        PhoneNumberInputActivity activity = Robolectric.buildActivity(PhoneNumberInputActivity.class,
                new Intent().putExtra(PhoneNumberInputActivity.EXTRA_INTENT_WHICH,
                        PhoneNumberInputActivity.INTENT_BINDING_PHONE_FROM_SETTING)).setup().get();
        ((CheckBox) activity.findViewById(R.id.activity_phone_number_input_agree)).setChecked(true);
        ((EditText) activity.findViewById(R.id.activity_phone_number_input_edittext)).setText(number);
        activity.findViewById(R.id.activity_phone_number_input_next_step).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test
    public void theNumberIsCheckedTheCodeSentAndTheCodeCheckOpens() throws Exception {
        api.answer("/account/check_telephone", "{\"success\":true}")
                .answer("/account/sms/send_verification_code", "{\"success\":true}");
        PhoneNumberInputActivity activity = enterNumber("13800000000");

        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        OlderApiServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String check = api.find("POST", "/account/check_telephone");
        // The area code 86 is sent although only the number was typed.
        assertTrue(check, check.contains("\"telephone\":\"13800000000\"") && check.contains("\"areacode\":\"86\""));
        assertNotNull(api.find("POST", "/account/sms/send_verification_code"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsVerifyCodeCheckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000000", next.getStringExtra("extra_phone_number"));
        // The caller's mode is passed on unchanged to the code check screen.
        assertEquals(PhoneNumberInputActivity.INTENT_BINDING_PHONE_FROM_SETTING, next.getIntExtra("extra_intent_which", 0));
    }

    @Test
    public void aNumberInUseSendsNoCode() throws Exception {
        // success false from the number check means no code request is sent and no screen is
        // opened.
        api.answer("/account/check_telephone", "{\"success\":false,\"message\":\"该手机号已被使用\"}");
        PhoneNumberInputActivity activity = enterNumber("13800000001");

        OlderApiServer.idleUntil(() -> api.find("POST", "/account/check_telephone") != null
                && !((BaseActivity) activity).mProgressDialog.isShowing());
        assertNull(api.find("POST", "/account/sms/send_verification_code"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theStartPageLeadsToSignInAndToSignUpByPhone() {
        UnloginHomePageActivity activity = Robolectric.buildActivity(UnloginHomePageActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginOptionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_regist).performClick();
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneNumberInputActivity.class.getName(), signUp.getComponent().getClassName());
        // The sign-up button opens the number entry in its register mode.
        assertEquals(PhoneNumberInputActivity.INTENT_PHONE_REGISTER, signUp.getIntExtra("extra_intent_which", 0));
    }

    @Test
    public void theWelcomeScreenLeadsASignedOutUserToTheStartPage() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Running the main looper 900 ms forward lets the welcome screen's delayed step run. With
        // no session stored, that step leads to the start page.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(UnloginHomePageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void malformedDeepLinksDoNotCrashTheWelcomeScreen() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A path that cannot be read gives null instead of a crash. For calendar/12# the trailing
        // # is ignored, and 12 is passed on as the calendar id.
        assertNull(activity.handlePath("xueqiu://abc"));
        assertEquals(12L, activity.handlePath("xueqiu://calendar/12#").getLongExtra("extra_calendar_id", 0));
    }
}
