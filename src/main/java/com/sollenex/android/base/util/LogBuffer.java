/*
 * Buffers log entries in memory and appends them to a file in batches. append adds an entry, and
 * once the list holds 10, flush writes every entry as one UTF-8 line and empties the list. Nothing
 * here assigns entries or logFile, so both must be set before use.
 */
package com.sollenex.android.base.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import com.rensara.framework.log.debug.LogManager;

public class LogBuffer {

    private File logFile;

    public List<LogEntry> entries;

    /**
     * Synchronized so that appends from different threads, and the flush they trigger, do not
     * interleave on the shared list.
     */
    public synchronized void append(String tag, String content, int level, long time){
        entries.add(new LogEntry(tag, content, level, time));
        int maxCount = 10;
        if (entries.size() >= maxCount) {
            flush(entries);
        }
    }

    private void flush(List<LogEntry> entries){
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(logFile, true), "UTF-8"));
            for (LogEntry log : entries) {
                // Each line holds the tag, message and level, then the timestamp. The timestamp is
                // read as epoch milliseconds and printed as date, time and milliseconds in the
                // default time zone.
                writer.write(String.format("%s %s %d %4$tF %4$tT.%4$tL\n",
                        log.tag, log.message, log.level, log.timestamp));
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            LogManager.instance.error(e);
        } finally {
            // Clearing in finally drops the batch even when the write failed, so a failing file
            // loses those entries instead of retrying them.
            entries.clear();
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LogManager.instance.error(e);
                }
            }
        }
    }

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
}
