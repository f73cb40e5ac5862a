package com.sollenex.fund.djbasiclib.utils.async;

/**
 * Holds a task until execute() is called: a page sets its load while building its view and runs it
 * when it first shows.
 */
public class DeferredRunner {

    private Runnable task;

    public void setTask(Runnable task) {
        this.task = task;
    }

    /** Runs the held task, if one is set. */
    public void execute() {
        if (task != null) {
            task.run();
        }
    }
}
