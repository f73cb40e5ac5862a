package com.sollenex.gear.diagnosis.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traces the route to one address: pings it with a growing time to live (1 to 30) and lists the
 * hop that answered each one, until the address itself answers.
 */
public final class TraceRoute extends DiagnosisItem {
    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([^\\s:]+)");

    public interface Callback {
        void onComplete(Result result);
    }

    public static final class Result {
        private final String text;

        Result(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final Callback callback;

    private TraceRoute(String address, LogListener logListener, Callback callback) {
        super(address, logListener);
        this.callback = callback;
    }

    /**
     * Starts the trace on TaskExecutor; the callback gets the hops once it ends, also when it was
     * cancelled.
     */
    public static TraceRoute traceRoute(String address, LogListener logListener, Callback callback) {
        TraceRoute traceRoute = new TraceRoute(address, logListener, callback);
        TaskExecutor.execute(traceRoute);
        return traceRoute;
    }

    @Override
    public void run() {
        StringBuilder text = new StringBuilder("traceroute ").append(address).append('\n');
        for (int ttl = 1; ttl <= MAX_HOPS && !isCancelled(); ttl++) {
            String output = exec("ping -c 1 -W 1 -t " + ttl + " " + address);
            Matcher matcher = FROM.matcher(output);
            String hop = matcher.find() ? matcher.group(1) : "*";
            String line = ttl + "\t" + hop;
            log(line);
            text.append(line).append('\n');
            if (output.contains("bytes from")) {
                break;
            }
        }
        if (callback != null) {
            callback.onComplete(new Result(text.append('\n').toString()));
        }
    }
}
