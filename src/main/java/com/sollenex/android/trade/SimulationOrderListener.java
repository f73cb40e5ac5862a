/*
 * Declares four callbacks: reset, fragment loaded with a reset flag, a two-flag state change, and
 * refresh.
 */
package com.sollenex.android.trade;

public interface SimulationOrderListener {
    void onReset();

    void onFragmentLoaded(boolean isFormReset);

    void onStateChanged(boolean first, boolean second);

    void onRefresh();
}
