package com.sollenex.android.message.model;

import com.zalrino.messageplatform.io.Command;

/**
 * A read receipt as the app passes it on (MessageSubjects.readSubject): fromId read the talk toId
 * up to timestamp.
 */
public class Read {
    private final long fromId;
    private final long toId;
    private final long timestamp;

    public Read(Command.Read command) {
        this.fromId = command.getFromId();
        this.toId = command.getToId();
        this.timestamp = command.getTimestamp();
    }

    public long getFromId() {
        return fromId;
    }

    public long getToId() {
        return toId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
