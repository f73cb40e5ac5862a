package com.sollenex.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stands in for the program's servers (app.example, broker.example, api.trade.example, funds.example and the other
 * hosts its code names). It holds no data and makes up no answer: a request is answered with the file of the run's
 * data folder at the request's path, host and query aside (where the path names a folder: its file named as one of
 * the request's query parameters, such as "id=7", else its file "index"), status 200, or 404 where there is none.
 * Each request is printed on one line: method, host, path and query, a form or JSON body, and the headers that
 * -Dheaders names (e.g. -Dheaders=Cookie). okhttp's MockWebServer does the serving.
 */
public final class ProgramServers extends Dispatcher {

    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    private final File dir;

    public ProgramServers(File dir) {
        this.dir = dir;
        LOG.setLevel(Level.WARNING); // the server's own line per request repeats ours
    }

    /** Serves the folder on 127.0.0.1:port, over TLS when tls is given. */
    public void listen(int port, SSLSocketFactory tls) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(this);
        if (tls != null) {
            server.useHttps(tls, false);
        }
        server.start(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        String path = request.getPath();
        String type = String.valueOf(request.getHeader("Content-Type"));
        String body = type.contains("form") || type.contains("json") ? " " + request.getBody().readUtf8()
                : request.getBodySize() > 0 ? " (" + request.getBodySize() + " bytes " + type + ")" : "";
        String host = request.getHeader("Host") != null ? request.getHeader("Host") : request.getHeader(":authority");
        StringBuilder headers = new StringBuilder();
        for (String name : System.getProperty("headers", "").split(",")) {
            if (!name.trim().isEmpty() && request.getHeader(name.trim()) != null) {
                headers.append(" [").append(name.trim()).append(": ").append(request.getHeader(name.trim())).append(']');
            }
        }
        System.out.println("server: " + request.getMethod() + " " + host + path + body + headers);
        File file = new File(dir, path.replaceFirst("\\?.*", ""));
        if (file.isDirectory()) {
            // a folder answers a request by the file named as one of its query parameters (id=7), else by "index"
            File folder = file;
            file = new File(folder, "index");
            for (String parameter : path.replaceFirst("^[^?]*\\??", "").split("&")) {
                if (parameter.contains("=") && new File(folder, parameter).isFile()) {
                    file = new File(folder, parameter);
                    break;
                }
            }
        }
        try {
            return file.isFile() ? new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                    : new MockResponse().setResponseCode(404);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
