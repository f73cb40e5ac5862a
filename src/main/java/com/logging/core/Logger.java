/*
 * Static wrappers that all end in LogManager.INSTANCE at debug, info or error level. The aliases
 * log, debug, logDebug and print funnel into d, and logWithTag, logTagged and logWithValue into
 * logTag. The tagged methods prefix the text with "tag: ". For each call, cause picks the
 * Throwable and text builds the message from the same argument array.
 */
package com.logging.core;

import com.rensara.framework.log.debug.LogManager;

/**
 * The app's static logger. Messages go to the loggers set up by LogManager.init, and are dropped
 * until then. The arguments of a call are joined with spaces; a Throwable among them is logged as
 * the cause.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(Object... msgs) {
        d(msgs);
    }

    public static void d(Object... msgs) {
        // Any Throwable among the arguments raises the level to error, whatever the method called;
        // d("load", ex) logs "load" at error with ex as its cause.
        Throwable e = cause(msgs);
        if (e != null) {
            LogManager.INSTANCE.error(text(msgs), e);
        } else {
            LogManager.INSTANCE.debug(text(msgs));
        }
    }

    public static void debug(Object... msgs) {
        d(msgs);
    }

    public static void logDebug(Object... msgs) {
        d(msgs);
    }

    /**
     * print goes through log and then d, so it logs at debug like the other aliases.
     */
    public static void print(Object... msgs) {
        log(msgs);
    }

    public static void info(Object... msgs) {
        Throwable e = cause(msgs);
        if (e != null) {
            LogManager.INSTANCE.error(text(msgs), e);
        } else {
            LogManager.INSTANCE.info(text(msgs));
        }
    }

    public static void infoWithTag(String tag, Object... msgs) {
        Throwable e = cause(msgs);
        if (e != null) {
            // The tag comes before the joined text; infoWithTag("Net", "code", 3) logs "Net: code
            // 3" at info.
            LogManager.INSTANCE.error(tag + ": " + text(msgs), e);
        } else {
            LogManager.INSTANCE.info(tag + ": " + text(msgs));
        }
    }

    public static void logTag(String tag, Object... msgs) {
        Throwable e = cause(msgs);
        if (e != null) {
            LogManager.INSTANCE.error(tag + ": " + text(msgs), e);
        } else {
            LogManager.INSTANCE.debug(tag + ": " + text(msgs));
        }
    }

    public static void logWithTag(String tag, Object... msgs) {
        logTag(tag, msgs);
    }

    public static void logTagged(String tag, Object... msgs) {
        logTag(tag, msgs);
    }

    public static void logWithValue(String tag, Object... msgs) {
        logTag(tag, msgs);
    }

    public static void error(Object... msgs) {
        Throwable e = cause(msgs);
        if (e != null) {
            LogManager.INSTANCE.error(text(msgs), e);
        } else {
            LogManager.INSTANCE.error(text(msgs));
        }
    }

    public static void logError(Object... msgs) {
        error(msgs);
    }

    public static void logException(Throwable e) {
        // The Throwable is passed on alone, with no message text.
        LogManager.INSTANCE.error(e);
    }

    private static Throwable cause(Object[] msgs) {
        // A null array, as from a call passing (Object[]) null, has no cause, and text then gives
        // "null".
        if (msgs == null) {
            return null;
        }
        for (Object m : msgs) {
            // Only the first Throwable becomes the cause; a later one is neither logged as a cause
            // nor written into the text, since text skips every Throwable.
            if (m instanceof Throwable) {
                return (Throwable) m;
            }
        }
        return null;
    }

    /** Joins the arguments that are no Throwable with spaces. */
    static String text(Object[] msgs) {
        if (msgs == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object m : msgs) {
            if (m instanceof Throwable) {
                continue;
            }
            // The space goes in only once something has been appended, so there is none at the
            // start; text(["a", ex, 5]) gives "a 5", and a null element appends "null".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(m);
        }
        return sb.toString();
    }
}
