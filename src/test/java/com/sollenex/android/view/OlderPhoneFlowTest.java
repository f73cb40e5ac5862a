/*
 * Drives the older text-code check and password-recovery screens under Robolectric, with their
 * HTTP calls answered by the OlderApiServer rule. codeCheck builds the check screen with a fixed
 * number and area code and leaves the flow to the caller. The recovery tests go through the
 * confirm dialog and, in one case, the country picker, whose result is handed back to the screen
 * by hand. Each test then polls with idleUntil and checks the recorded requests and the next
 * started activity.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.community.CountryCodeSelectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older phone number flows of package view against a local API: the text code check with its
 * binding step, the password recovery by phone with the country picked, and the new password set
 * with a checked code.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPhoneFlowTest {
    /**
     * A new server per test, so answers must be queued inside each test body.
     */
    @Rule
    public final OlderApiServer api = new OlderApiServer();

    /**
     * Number 13800000000 and area code 86 are fixed; `which` picks the flow through the
     * extra_intent_which extra.
     */
    private static SmsVerifyCodeCheckActivity codeCheck(int which) {
        return Robolectric.buildActivity(SmsVerifyCodeCheckActivity.class, new Intent()
                .putExtra(SmsVerifyCodeCheckActivity.EXTRA_PHONE_NUMBER, "13800000000")
                .putExtra(SmsVerifyCodeCheckActivity.EXTRA_AREA_CODE, "86")
                .putExtra("extra_intent_which", which)).setup().get();
    }

    @Test
    public void aPassedCodeBindsTheNumberAndGoesOnToTheContacts() throws Exception {
        api.answer("/account/sms/verify_code", "{\"success\":true}")
                .answer("/account/bind_telephone", "{\"success\":true}");
        SmsVerifyCodeCheckActivity activity = codeCheck(PhoneNumberInputActivity.INTENT_BINDING_PHONE_FROM_SETTING);
        ((EditText) activity.findViewById(R.id.edittextVerifyCodeSmsCheckActivity)).setText("AB12");
        // No button is pressed before this wait: typing the code alone starts the check, and
        // checkSuccessed turns true once the server says success.
        OlderApiServer.idleUntil(() -> activity.checkSuccessed);
        String check = api.find("POST", "/account/sms/verify_code");
        // The typed "AB12" is sent as "ab12", so the code is lowercased before the request.
        assertTrue(check, check.contains("\"code\":\"ab12\"") && check.contains("\"telephone\":\"13800000000\""));

        activity.findViewById(R.id.buttonNextStepSmsCheckActivity).performClick();
        OlderApiServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The setting-binding flow sends the bind request after the next button is clicked.
        assertNotNull(api.find("POST", "/account/bind_telephone"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadContactsConfirmActivity.class.getName(), next.getComponent().getClassName());
        // The contacts-upload screen receives the bound number through its phone extra.
        assertEquals("13800000000", next.getStringExtra(UploadContactsConfirmActivity.EXTRA_PHONE_NUMBER));
    }

    @Test
    public void aWrongCodeShowsTheServersReasonAndGoesNowhere() throws Exception {
        api.answer("/account/sms/verify_code", "{\"success\":false,\"message\":\"验证码错误\"}");
        SmsVerifyCodeCheckActivity activity = codeCheck(PhoneNumberInputActivity.INTENT_BINDING_PHONE_FROM_SETTING);
        ((EditText) activity.findViewById(R.id.edittextVerifyCodeSmsCheckActivity)).setText("0000");
        // The failure reason shown is the server's message field, copied into
        // mCheckFailedReasonTip.
        OlderApiServer.idleUntil(() -> "验证码错误".equals(activity.mCheckFailedReasonTip));
        activity.findViewById(R.id.buttonNextStepSmsCheckActivity).performClick();
        // After a failed check, the next button sends no bind request and starts no screen.
        assertNull(api.find("POST", "/account/bind_telephone"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thePasswordRecoverySendsTheCodeWithAnAnonymousToken() throws Exception {
        // The token path returns only an access token, which the send request then has to reuse.
        api.answer("/provider/oauth/token", "{\"access_token\":\"anon\"}")
                .answer("/account/sms/send_verification_code", "{\"success\":true}");
        GetBackPasswordByPhoneNumberActivity activity = Robolectric.buildActivity(
                GetBackPasswordByPhoneNumberActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.signup_phone_num)).setText("13800000000");
        // The send button first opens a confirm dialog; the send happens only after its positive
        // button is pressed.
        activity.findViewById(R.id.signup_phone_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        OlderApiServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String send = api.find("POST", "/account/sms/send_verification_code");
        // With no country picked, the area code sent is 86.
        assertTrue(send, send.contains("\"access_token\":\"anon\"") && send.contains("\"areacode\":\"86\""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsVerifyCodeCheckActivity.class.getName(), next.getComponent().getClassName());
        // The check screen is opened with flow value 5 in extra_intent_which.
        assertEquals(5, next.getIntExtra("extra_intent_which", 0));
    }

    @Test
    public void thePasswordRecoverySendsTheCodeOfTheCountryPicked() throws Exception {
        api.answer("/provider/oauth/token", "{\"access_token\":\"anon\"}")
                .answer("/account/sms/send_verification_code", "{\"success\":true}");
        GetBackPasswordByPhoneNumberActivity activity = Robolectric.buildActivity(
                GetBackPasswordByPhoneNumberActivity.class).setup().get();
        activity.findViewById(R.id.signup_phone_area_dropmenu).performClick();
        // Consumes the picker intent the dropdown started, so it can be fed back with
        // receiveResult below.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        CountryCodeSelectActivity picker = Robolectric.buildActivity(CountryCodeSelectActivity.class, pick).setup().get();
        ListView countries = picker.findViewById(R.id.country_code_list);
        // Clicks the country at list position 3, which the last assertion ties to area code 853.
        countries.performItemClick(null, 3, 0);
        // Robolectric does not return results between activities by itself, so the picker's result
        // code and intent are delivered to the recovery screen here.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) activity.findViewById(R.id.signup_phone_num)).setText("66000000");
        activity.findViewById(R.id.signup_phone_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        OlderApiServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String send = api.find("POST", "/account/sms/send_verification_code");
        assertTrue(send, send.contains("\"areacode\":\"853\""));
    }
}
