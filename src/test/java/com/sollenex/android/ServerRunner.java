package com.sollenex.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.robolectric.RobolectricTestRunner;

import com.sollenex.server.ProgramServers;

/**
 * The start command's runner: Robolectric's, and with -Dserver=DIR it first starts the stand-in of the program's
 * servers on DIR (ports 80 and 443) and points every host that the program's sources name at it by settings of this
 * JVM, before the program runs: a hosts file (jdk.net.hosts.file: the hosts, and localhost, at 127.0.0.1) and a trust
 * store (javax.net.ssl.trustStore) holding the certificate made here for those hosts.
 */
public class ServerRunner extends RobolectricTestRunner {

    private static final Pattern HOST = Pattern.compile("(?<=://)[A-Za-z][A-Za-z0-9.-]*|[A-Za-z0-9.-]+\\.example\\b");

    public ServerRunner(Class<?> test) throws Exception {
        super(serve(test));
    }

    private static Class<?> serve(Class<?> test) throws Exception {
        String dir = System.getProperty("server", "");
        if (dir.isEmpty()) {
            return test;
        }
        Set<String> hosts = new TreeSet<>();
        for (String root : new String[] {"stubs", "src/main"}) {
            try (Stream<Path> files = Files.walk(Paths.get(root))) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Matcher m = HOST.matcher(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
                    while (m.find()) {
                        hosts.add(m.group().toLowerCase().replaceAll("\\.+$", ""));
                    }
                }
            }
        }
        StringBuilder lines = new StringBuilder("127.0.0.1 localhost\n");
        HeldCertificate.Builder cert = new HeldCertificate.Builder().commonName("program servers");
        for (String host : hosts) {
            lines.append("127.0.0.1 ").append(host).append('\n');
            cert.addSubjectAlternativeName(host);
        }
        HeldCertificate held = cert.build();
        File hostsFile = new File("target/server-hosts"), trust = new File("target/server-trust.p12");
        Files.write(hostsFile.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("server", held.certificate());
        try (OutputStream out = new FileOutputStream(trust)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("jdk.net.hosts.file", hostsFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        ProgramServers servers = new ProgramServers(new File(dir));
        servers.listen(80, null);
        SSLSocketFactory tls = new HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory();
        // The JDK's TLS classes read the EC parameters once: here, before Robolectric puts Conscrypt (which lacks
        // some of them) first among the providers.
        tls.createSocket().close();
        servers.listen(443, tls);
        System.out.println("server: " + dir + " for " + hosts.size() + " hosts on 127.0.0.1:80 and :443");
        return test;
    }
}
