/*
 * Opens the signature panel with the extras a signing screen would send, and plays the web page's
 * side of the JavaScript bridge by hand. answerGetPng clicks the menu, finds the callback id the
 * panel put into its getPng call, and feeds a response through the bridge object's send method, so
 * the panel's handler runs as if the page had answered. A Receiver registered on RxBus for
 * contract_sign captures what the panel posts. One case confirms a drawn signature; the other
 * answers that the board is empty.
 */
package com.mitator.signstandardsdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.SignServerRule;
import com.mitator.signstandardsdk.event.HasSignPicEvent;
import com.mitator.signstandardsdk.utils.jsbridge.BridgeWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The signature panel loads the board page from the signing server; its menu asks the page for
 * the drawing ("getPng"), and a confirmed signature goes back to the caller under its tag as
 * plain base64.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractWebviewPanelActivityTest {

    @Rule
    public final SignServerRule server = new SignServerRule();

    public static class Receiver {
        final List<String> pictures = new ArrayList<>();

        @Subscribe(tags = {@Tag("contract_sign")})
        public void onSigned(HasSignPicEvent event) {
            pictures.add(event.getPicbase64());
        }
    }

    private static ActivityController<ContractWebviewPanelActivity> open() {
        // Tag, title and dialog text are the three extras a signing screen sends; the content
        // extra is what the confirm dialog shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractWebviewPanelActivity.class)
                .putExtra("rxbug_tag", "contract_sign").putExtra("title", "合同签署").putExtra("content", "确认提交合同？");
        ActivityController<ContractWebviewPanelActivity> controller = Robolectric.buildActivity(ContractWebviewPanelActivity.class, intent).setup();
        controller.get().onWindowFocusChanged(true);
        return controller;
    }

    /** Asks for the drawing through the menu and answers as the page does. */
    private static void answerGetPng(BridgeWebView webView, ContractWebviewPanelActivity activity, String answer) throws Exception {
        // The menu click makes the panel call into the page, and under Robolectric that call shows
        // up as the WebView's last loaded URL.
        activity.findViewById(R.id.sign_menu).performClick();
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.contains("getPng"));
        // Callback ids have the form native_cb_ plus digits; the first match is the id the answer
        // must carry back.
        Matcher m = Pattern.compile("native_cb_\\d+").matcher(js);
        assertTrue(js, m.find());
        // The bridge object registered under BRIDGE_NAME is taken from the shadow and its send
        // method invoked reflectively, the way the page's script would call it.
        Object bridge = shadowOf(webView).getJavascriptInterface(BridgeWebView.BRIDGE_NAME);
        Method send = bridge.getClass().getMethod("send", String.class);
        // setAccessible lets the reflective call through even when the declaring class is not
        // public.
        send.setAccessible(true);
        // The answer is encoded as a JSON string value, so responseData carries the page's JSON as
        // quoted text; for example {"sign":false} arrives as the string "{\"sign\":false}".
        send.invoke(bridge, "{\"responseId\":\"" + m.group() + "\",\"responseData\":" + com.alibaba.fastjson.JSON.toJSONString(answer) + "}");
        // Drains the main looper so anything the handler queued has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aConfirmedSignatureGoesBackUnderTheCallersTag() throws Exception {
        // Registered before the panel opens and unregistered in finally, so a failed assertion
        // does not leave it subscribed on the shared bus for later tests.
        Receiver receiver = new Receiver();
        RxBus.get().register(receiver);
        try {
            ActivityController<ContractWebviewPanelActivity> controller = open();
            ContractWebviewPanelActivity activity = controller.get();
            BridgeWebView webView = activity.findViewById(R.id.webView);
            // The board page is the sign-panel path, loaded over http from the signing server.
            assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/ttd-h5/sign-panel.html"));
            assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://"));

            // The png is a data URL; only the part after the comma is expected to reach the
            // receiver.
            answerGetPng(webView, activity, "{\"sign\":true,\"png\":\"data:image/png;base64,iVBORw0KGgo=\"}");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("确认提交合同？", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Exactly one event, holding the bare base64 without the data URL prefix.
            assertEquals("[iVBORw0KGgo=]", receiver.pictures.toString());
            assertTrue(activity.isFinishing());
            controller.destroy();
        } finally {
            RxBus.get().unregister(receiver);
        }
    }

    @Test
    public void anEmptyBoardAsksForASignature() throws Exception {
        ActivityController<ContractWebviewPanelActivity> controller = open();
        ContractWebviewPanelActivity activity = controller.get();

        // sign false means nothing was drawn, so a toast asks for a signature and the panel stays
        // open.
        answerGetPng(activity.findViewById(R.id.webView), activity, "{\"sign\":false}");

        assertEquals("请签名！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        controller.destroy();
    }
}
