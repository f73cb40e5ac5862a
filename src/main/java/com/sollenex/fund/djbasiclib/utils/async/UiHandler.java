package com.sollenex.fund.djbasiclib.utils.async;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a page's view updates on the main thread. Updates posted before reset() (the page shows for
 * the first time) are held and run then, in order; later ones run as they come.
 */
public class UiHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> held = new ArrayList<>();
    private boolean ready;

    public synchronized void post(Runnable task) {
        if (ready) {
            handler.post(task);
        } else {
            held.add(task);
        }
    }

    /** From now on updates run; those held so far are posted now. */
    public synchronized void reset() {
        ready = true;
        for (Runnable task : held) {
            handler.post(task);
        }
        held.clear();
    }
}
