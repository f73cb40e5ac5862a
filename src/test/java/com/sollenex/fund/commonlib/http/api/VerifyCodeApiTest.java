/*
 * Checks that UserAccountApi.verifyVeriCode posts the code to the verify endpoint and parses the
 * reply. The test's own JDK HttpServer reads the request body as UTF-8 and records the method, URI
 * and body in one string. It answers with a passed check and a signature, and the test polls the
 * main looper until the subscriber stores the result.
 */
package com.sollenex.fund.commonlib.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.Verifydata;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The check of a code sent to the old phone before the phone number is changed, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VerifyCodeApiTest {
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aPassedCheckCarriesItsSignature() throws Exception {
        final AtomicReference<String> seen = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read in full before the response is sent, so the form fields can be
            // checked afterwards.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] bytes = "{\"valid\":true,\"signature\":\"s-42\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());

        final AtomicReference<Verifydata> answer = new AtomicReference<>();
        // An empty first argument and the code 123456; only the code's presence in the body is
        // checked.
        UserAccountApi.getInstance(new ApiRequestQueue()).verifyVeriCode("", "123456",
                new HttpSubscriber<Verifydata>() {
                    @Override
                    public void onNext(Verifydata data) {
                        answer.set(data);
                    }
                });
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, about 5 s, before the null
        // check fails.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer.get());

        // startsWith and contains are used rather than equality, so other body fields in any order
        // still pass.
        assertEquals(true, seen.get().startsWith("POST /account/verify-code/verify "));
        assertEquals(true, seen.get().contains("verify_code=123456"));
        assertEquals(true, answer.get().valid);
        assertEquals("s-42", answer.get().signature);
    }
}
