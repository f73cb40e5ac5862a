/*
 * Sends a comment with a picture through StatusUtil.postComment against a local MockWebServer. The
 * picture is uploaded first. The reply request is sent only after the upload's answer is handled
 * on the main looper, with the uploaded picture's tag after the comment text. Each test collects
 * what the returned stream emits, a value or an error, in one list. Setup writes a small temp
 * picture, and teardown removes it and clears the shared server URL.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensara.framework.AppContext;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.PathDispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The compose screen's sending: a comment with a picture uploads the picture first and replies
 * with it after the text; a failed upload sends no reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusUtilPostingTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);
    /**
     * Both the success and the error callback add here, so the test reads the outcome from the
     * first element.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * A real file, because postComment is given its path to upload.
     */
    private File picture;

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        SNBFClientImpl client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                .setConfig(new ErrorInterceptor() {
                    @Override
                    public boolean shouldIntercept(String errorCode) {
                        return false;
                    }

                    @Override
                    public void onErrorIntercept(SNBFApiError apiError) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onGc() {
                    }
                }).build();
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
        picture = File.createTempFile("pic", ".jpg");
        // Three bytes are enough content for an upload body.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {1, 2, 3});
        }
    }

    @After
    public void stop() throws Exception {
        // AppConfig is shared, so its URL is cleared so that it does not outlive this server.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
        picture.delete();
    }

    /**
     * Waits at most 500 rounds of 10 ms, about 5 seconds, for the stream to emit. It idles the
     * main looper each round so posted results get delivered.
     */
    private void awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void aCommentWithAPictureRepliesWithTheUploadedPictureAfterItsText() throws Exception {
        paths.answer("/upload/image", "{\"url\":\"https://img.example\",\"message\":\"a/b.jpg\"}");
        // The reply's answer id 55 is checked on the emitted Comment at the end.
        paths.answer("/statuses/reply", "{\"id\":55,\"text\":\"done\"}");
        Comment repliedTo = new Comment();
        repliedTo.setId(8L);
        // Status 3 and replied-to comment 8 must come back as the id and cid parameters. "nice" is
        // the text, and the last argument is the picture to upload.
        StatusUtil.postComment(RuntimeEnvironment.getApplication(), new ApiClient(), 3L, repliedTo, "nice", false,
                picture.getPath()).subscribe(answers::add, answers::add);

        RecordedRequest upload = paths.take("/upload/image");
        assertTrue(upload.getPath(), upload.getPath().startsWith("/upload/image"));
        // the upload's answer comes on the main looper, which then sends the reply
        RecordedRequest reply = null;
        // The reply is sent only once the main looper runs the upload's callback. Each round idles
        // the looper, then waits up to 10 ms for the request, for at most 500 rounds.
        for (int i = 0; i < 500 && reply == null; i++) {
            ShadowLooper.shadowMainLooper().idle();
            reply = paths.take("/statuses/reply", 10);
        }
        // On failure the message shows what the stream emitted, e.g. an error from the upload.
        assertTrue(String.valueOf(answers), reply != null && reply.getPath().startsWith("/statuses/reply"));
        // The form body is URL-encoded and is decoded before the HTML inside it is checked.
        String body = URLDecoder.decode(reply.getBody().readUtf8(), "UTF-8");
        // The text comes first, then a line break, then the image tag with the uploaded URL.
        assertTrue(body, body.contains("comment=nice<br/><img class=\"ke_img\" src=\"https://img.example/a/b.jpg!custom.jpg\" />"));
        // With matches() the pattern must cover the whole body, so "id=3" must start the body or
        // follow "&" and end it or precede "&". This rules out "cid=3" or "id=33".
        assertTrue(body, body.matches("(.*&)?id=3(&.*)?"));
        assertTrue(body, body.matches("(.*&)?cid=8(&.*)?"));
        awaitAnswer();
        // The reply's answer is parsed into a Comment carrying the server's id.
        assertEquals(55L, ((Comment) answers.get(0)).getId());
    }

    @Test
    public void aFailedUploadSendsNoReply() throws Exception {
        // A 500 with an error body makes the upload fail.
        paths.answer("/upload/image",
                new MockResponse().setResponseCode(500).setBody("{\"error_code\":\"1\",\"error_description\":\"x\"}"));
        // A null replied-to comment is accepted here, since the upload fails before the reply
        // would be built.
        StatusUtil.postComment(RuntimeEnvironment.getApplication(), new ApiClient(), 3L, null, "nice", false,
                picture.getPath()).subscribe(answers::add, answers::add);

        assertTrue(paths.take("/upload/image").getPath().startsWith("/upload/image"));
        awaitAnswer();
        // The stream ends in an error rather than a value.
        assertTrue(String.valueOf(answers.get(0)), answers.get(0) instanceof Throwable);
        // Runs anything left on the main looper, so a reply that was going to be sent would reach
        // the server.
        ShadowLooper.shadowMainLooper().idle();
        // Waits 300 ms for a reply request, and none may arrive.
        assertEquals(null, paths.take("/statuses/reply", 300));
    }
}
