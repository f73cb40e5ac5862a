/*
 * Two-step lifecycle contract: PresenterFragment calls start after view creation and destroy on
 * view teardown.
 */
package com.sollenex.temp.classes;

public interface Presenter {
    void start();

    void destroy();
}
