/*
 * Resolves one domain name to its addresses on a background thread: lookup builds the item and
 * queues it on TaskExecutor, and run writes the name, each address or the failure message, sends
 * that text to the log listener and then to the callback.
 */
package com.sollenex.gear.diagnosis.core;

import java.net.InetAddress;

/**
 * Looks up the addresses of one domain name.
 */
public final class NsLookup extends DiagnosisItem {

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

    private NsLookup(String domain, LogListener logListener, Callback callback) {
        super(domain, logListener);
        this.callback = callback;
    }

    /**
     * Starts the lookup on TaskExecutor; the callback gets the addresses, or the failure.
     */
    public static NsLookup lookup(String domain, LogListener logListener, Callback callback) {
        NsLookup lookup = new NsLookup(domain, logListener, callback);
        TaskExecutor.execute(lookup);
        return lookup;
    }

    @Override
    public void run() {
        // The text starts "name:" with one address per line; the callback's copy gets one more
        // newline than the logged one, and the callback runs on the executor's thread.
        StringBuilder text = new StringBuilder(address).append(":\n");
        try {
            for (InetAddress inetAddress : InetAddress.getAllByName(address)) {
                text.append(inetAddress.getHostAddress()).append('\n');
            }
        } catch (Exception e) {
            text.append(e.getMessage()).append('\n');
        }
        log(text.toString());
        if (callback != null) {
            callback.onComplete(new Result(text.append('\n').toString()));
        }
    }
}
