package com.sollenex.gear.diagnosis.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * One running diagnosis of one address (a ping, a trace route or a lookup). It runs on
 * TaskExecutor; cancel stops it, and a command it is running is killed.
 */
public abstract class DiagnosisItem implements Runnable {
    protected final String address;
    protected final LogListener logListener;
    private volatile boolean cancelled;
    private volatile Process process;

    protected DiagnosisItem(String address, LogListener logListener) {
        this.address = address;
        this.logListener = logListener;
    }

    public void cancel() {
        cancelled = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void log(String line) {
        if (logListener != null) {
            logListener.onLog(line);
        }
    }

    /**
     * Runs a shell command and returns what it printed, each line also sent to the log listener.
     * Returns what was read so far when it fails or is cancelled.
     */
    protected String exec(String command) {
        StringBuilder out = new StringBuilder();
        if (cancelled) {
            return "";
        }
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while (!cancelled && (line = reader.readLine()) != null) {
                log(line);
                out.append(line).append('\n');
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            log(command + ": " + e.getMessage());
        } finally {
            process = null;
        }
        return out.toString();
    }
}
