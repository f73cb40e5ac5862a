package com.sollenex.gear.diagnosis.core;

/**
 * Pings one address (four echo requests through the system ping) and reports the output.
 */
public final class Ping extends DiagnosisItem {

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

    private Ping(String address, LogListener logListener, Callback callback) {
        super(address, logListener);
        this.callback = callback;
    }

    /**
     * Starts the ping on TaskExecutor; the callback gets the result once it ends, also when it was
     * cancelled or failed.
     */
    public static Ping ping(String address, LogListener logListener, Callback callback) {
        Ping ping = new Ping(address, logListener, callback);
        TaskExecutor.execute(ping);
        return ping;
    }

    @Override
    public void run() {
        String output = exec("ping -c 4 -W 2 " + address);
        if (callback != null) {
            callback.onComplete(new Result("ping " + address + "\n" + output + "\n"));
        }
    }
}
