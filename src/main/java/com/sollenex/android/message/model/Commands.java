package com.sollenex.android.message.model;

import com.zalrino.messageplatform.io.Command;

/**
 * Commands the chat screens send through the message service.
 */
public class Commands {

    /** Tells that the user fromId has read the talk with toId (a group when toGroup) up to now. */
    public static Command.Read read(long fromId, long toId, boolean toGroup) {
        Command.Read read = new Command.Read();
        read.setFromId(fromId);
        read.setToId(toId);
        read.setToGroup(toGroup);
        read.setTimestamp(System.currentTimeMillis());
        return read;
    }
}
