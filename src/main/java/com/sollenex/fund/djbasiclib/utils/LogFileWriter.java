/*
 * Buffers log entries in memory and appends them to a file in batches of ten, one line per entry
 * with tag, message, level and a date-time stamp in milliseconds. append is synchronized and calls
 * flush inside that lock, so batches reach the file in arrival order.
 */
package com.sollenex.fund.djbasiclib.utils;

import com.rensara.framework.log.debug.LogManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class LogFileWriter {
    /**
     * append adds to this list and flush empties it, so it holds at most nine entries between
     * calls.
     */
    public List<LogEntry> pendingEntries;
    private File logFile;
    private class LogEntry {
        public String tag;
        public String message;
        public int level;
        public long timestamp;

        public LogEntry(String tag, String message, int level, long timestamp) {
            this.tag = tag;
            this.message = message;
            this.level = level;
            this.timestamp = timestamp;
        }
    }

    public synchronized void append(String tag, String message, int level, long currentTimeMillis) {
        pendingEntries.add(new LogEntry(tag, message, level, currentTimeMillis));
        if (pendingEntries.size() >= 10) {
            flush(pendingEntries);
        }
    }

    private void flush(List<LogEntry> pendingEntries) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(logFile, true));
            for (LogEntry entry : pendingEntries) {
                // %4$t reuses the fourth argument, the millisecond timestamp: tF prints
                // yyyy-MM-dd, tT prints HH:mm:ss and tL prints three-digit milliseconds, all in
                // the default time zone.
                writer.write(String.format("%s %s %d %4$tF %4$tT.%4$tL\n", entry.tag, entry.message, entry.level, entry.timestamp));
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LogManager.instance.error(e, true);
                }
            }
            // Cleared in finally, so a batch whose write failed is dropped rather than retried.
            pendingEntries.clear();
        }
    }
}
