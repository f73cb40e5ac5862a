package com.sollenex.android.event;

/**
 * Settings of the tracking log: the environment it reports to, which uploader writes it (1 sends
 * each batch over HTTP, 2 zips the files and uploads them) and whether debug output is on.
 */
public class LogTrackConfig {

    private final int environment;
    private final int type;
    private final boolean debug;

    public LogTrackConfig(int environment, int type, boolean debug) {
        this.environment = environment;
        this.type = type;
        this.debug = debug;
    }

    public int getEnvironment() {
        return environment;
    }

    public int getType() {
        return type;
    }

    public boolean isDebug() {
        return debug;
    }
}
