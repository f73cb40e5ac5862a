package com.sollenex.gear.diagnosis.core;

/**
 * Receives each line a diagnosis prints while it runs.
 */
public interface LogListener {
    void onLog(String log);
}
