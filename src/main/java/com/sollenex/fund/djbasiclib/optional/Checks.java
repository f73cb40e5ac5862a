package com.sollenex.fund.djbasiclib.optional;

/**
 * Argument and state checks of the optional package.
 */
final class Checks {
    private Checks() {
    }

    static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
