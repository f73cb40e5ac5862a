package com.mitator.signstandardsdk;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.util.Base64;

import com.mitator.signstandardsdk.http.dns.DnsFactory;
import com.mitator.signstandardsdk.ui.listener.CallBackListener;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: the signing SDK talks to a MockWebServer on this machine (DnsFactory.setServerUrl).
 * The token path answers token T1; other paths answer, by path, the JSON given, AES-encrypted as
 * the server does (key from the token, iv from the partner id P1). Records the requests and the
 * host listener's calls.
 */
public class SignServerRule extends ExternalResource {
    public static final String TOKEN = "T1";
    public static final String PARTNER = "P1";

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, String> plainAnswers = new ConcurrentHashMap<>();
    /** "path body" of each request. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The host listener's calls, e.g. "signSuccess 10003 5", "onError 2 订单数据异常". */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private volatile long bodyDelay;

    /** Sends each answer's body this long after its headers (the client reads it after its call returns). */
    public SignServerRule delayBodies(long millis) {
        bodyDelay = millis;
        return this;
    }

    public SignServerRule answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    /** Answers path with the body as it is (not encrypted). */
    public SignServerRule answerPlain(String path, String body) {
        plainAnswers.put(path, body);
        return this;
    }

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request).setBodyDelay(bodyDelay, TimeUnit.MILLISECONDS);
            }

            private MockResponse answer(RecordedRequest request) {
                String path = request.getPath();
                requests.add(path + " " + request.getBody().readUtf8());
                if (plainAnswers.containsKey(path)) {
                    return new MockResponse().setBody(plainAnswers.get(path));
                }
                if (path.equals("/ttd-api-service/token/get")) {
                    return new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":{\"bean\":{\"access_token\":\"" + TOKEN + "\"}}}");
                }
                String json = answers.get(path);
                if (json == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setBody(encrypt(json));
            }
        });
        server.start();
        // The risk lines' finger hint animates forever (a new animation each second, its frames
        // moving the clock on); with animations at zero length the main looper's idle ends.
        ValueAnimator.setDurationScale(0f);
        DnsFactory.getInstance().setServerUrl(server.url("/").toString());
        Base.initialize(RuntimeEnvironment.getApplication());
        Base.orderInfo = null;
        TtdSignEngine.init(PARTNER, "", "", new CallBackListener() {
            @Override
            public void signSuccess(int eSignType, int contractType) {
                calls.add("signSuccess " + eSignType + " " + contractType);
            }

            @Override
            public void onError(int type, String msg) {
                calls.add("onError " + type + " " + msg);
            }

            @Override
            public void orderStatusNoMatch(int contractStatus) {
                calls.add("orderStatusNoMatch " + contractStatus);
            }
        });
    }

    @Override
    protected void after() {
        ValueAnimator.setDurationScale(1f);
        DnsFactory.getInstance().setServerUrl(null);
        Base.orderInfo = null;
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** The request to path (its "path body" line), or null. */
    public String request(String path) {
        for (String r : requests) {
            if (r.startsWith(path + " ")) {
                return r;
            }
        }
        return null;
    }

    static String encrypt(String json) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(Arrays.copyOf(TOKEN.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                    new IvParameterSpec(Arrays.copyOf(PARTNER.getBytes(StandardCharsets.UTF_8), 16)));
            return Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (at most about 5 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
