/*
 * Opens a chat by talk id against a local answer server, with the message service's binder handed
 * to Robolectric so the chat can bind to it. One test checks that the title comes from the fetched
 * user. One signs in a phone-bound user, sends a message and reopens the chat with the local copy
 * removed. One makes the user fetch fail. One checks that a stored card loads its URL unchanged.
 * The message cache is cleared at the start of the tests that read it, because it persists between
 * tests.
 */
package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.User;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.AccountSecurityInfo;
import com.sollenex.gear.account.model.LoginResult2;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.message.client.MessageService;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A chat opened by a user id it has no profile for asks for the user and shows the name in its title; a typed message
 * goes out by the send button and comes back in the talk's history.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * /user/show answers with user 3105, carol. Talk id 3105 in the intents matches that user.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/user/show",
            "{\"id\":3105,\"screen_name\":\"carol\"}");

    @Test
    public void titlesAChatWithTheUserItAskedFor() throws Exception {
        // Robolectric binds no service by itself: hand the chat the message service's own binder
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        // After this, binding to MessageService's component hands the chat the binder created
        // above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(new Intent()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("extra_talk_id", 3105L);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));

        // The user request must carry the talk id 3105.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/user/show") && p.contains("3105")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "carol"));
    }

    @Test
    public void aTypedMessageIsSentAndComesBackInTheTalksHistory() throws Exception {
        // a signed-in user whose phone is bound may chat
        AccountSession.getInstance().saveLogonResult(new Gson().fromJson(
                "{\"accessToken\":\"token-1\",\"expiresIn\":30,\"user\":{\"id\":7,\"anonymous\":false,\"screenName\":\"me\"}}",
                LoginResult2.class));
        // The account is marked as having a phone bound. It is saved after the login result.
        AccountSecurityInfo bound = new AccountSecurityInfo();
        bound.setPhoneBound(true);
        AccountSession.getInstance().saveUserInfo(bound);
        // the "my" tab keeps the signed-in user in the user cache
        User me = new User();
        // The signed-in user is id 7, the same id the login JSON carries.
        me.setUserId(7);
        me.setScreenName("me");
        UserCacheManager.getInstance().saveUser(me);
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(new Intent()));
        // the message cache outlives a test
        MessageCache.getInstance().deleteMessages(3105L, false);
        // The cache was emptied just before this, so the chat starts with no local messages for
        // talk 3105.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("extra_talk_id", 3105L);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        View root = chat.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol"));

        ((EditText) chat.findViewById(R.id.input)).setText("see you at ten");
        // The send button takes the text typed into the input field.
        chat.findViewById(R.id.send).performClick();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "see you at ten"));

        // sent: the server took it, with the id it gave, and nothing is marked failed
        BizMessage sent = MessageCache.getInstance().getLatestMessages(3105L, false, 10).get(0);
        // The first of the latest ten messages is taken as the one just sent, which holds because
        // the cache was empty before.
        assertEquals("see you at ten", sent.getText());
        assertEquals(1L, sent.getId());
        assertEquals(0, sent.getStatus());

        // the talk's history on the server holds it: without the local copy, the chat opened again shows it
        MessageCache.getInstance().deleteMessages(3105L, false);
        // A new chat activity is built with the same intent. With the local messages deleted, the
        // text can only come back from the server's history.
        View again = Robolectric.buildActivity(ChatActivity.class, intent).setup().get().getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(again, "see you at ten"));
        assertTrue(ApiServerRule.texts(again), ApiServerRule.shows(again, "see you at ten"));
    }

    @Test
    public void aChatWhoseUserCannotBeFetchedStaysOpenWithoutCrashing() throws Exception {
        // Replacing the answer with non-JSON makes the user fetch fail.
        server.answer("/user/show", "not json");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("extra_talk_id", 3107L);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // the failed answer is told, and the chat is not built for a talk it does not have
        ApiServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);

        // The request is still made with talk id 3107. The outcome is a toast, and the activity is
        // not finishing.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/user/show") && p.contains("3107")));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aReceivedCardOffTheSiteLoadsWithoutTheAccessToken() throws Exception {
        // The same signed-in user, id 7, with access token "token-1".
        AccountSession.getInstance().saveLogonResult(new Gson().fromJson(
                "{\"accessToken\":\"token-1\",\"expiresIn\":30,\"user\":{\"id\":7,\"anonymous\":false,\"screenName\":\"me\"}}",
                LoginResult2.class));
        // carol goes into the user cache before the chat opens, and the card below is from her to
        // user 7.
        User carol = new User();
        carol.setUserId(3105);
        carol.setScreenName("carol");
        UserCacheManager.getInstance().saveUser(carol);
        MessageCache.getInstance().deleteMessages(3105L, false);
        // Type 1 with a link on another host as its text. It is saved into the cleared cache so
        // the chat shows it on open.
        BizMessage card = new BizMessage();
        card.setId(9);
        card.setTaldId(3105L);
        card.setType(1);
        card.setText("https://cards.other.example/card?id=1");
        card.setFromId(3105L);
        card.setToId(7L);
        card.setCreatedAt(new Date());
        MessageCache.getInstance().saveMessage(card);
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(new Intent()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("extra_talk_id", 3105L);
        View root = Robolectric.buildActivity(ChatActivity.class, intent).setup().get().getWindow().getDecorView();
        // The wait ends only once the title shows carol and the card's WebView exists.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "carol") && root.findViewById(R.id.im_chat_card_content) != null);

        WebView web = root.findViewById(R.id.im_chat_card_content);
        // The loaded URL must equal the stored text exactly, so nothing was added to it.
        assertEquals("https://cards.other.example/card?id=1", shadowOf(web).getLastLoadedUrl());
    }
}
