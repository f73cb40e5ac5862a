package com.sollenex.android.common.account;

/**
 * The shared login verifier of the "my" profile screen, which lets it go when the screen closes
 * (MyProfileActivity.onDestroy). Nothing else in the tree names it: it holds no state of its own,
 * so release() only drops the shared instance; the next getInstance() makes a new one.
 */
public final class LoginVerifier {

    private static LoginVerifier instance;

    private LoginVerifier() {
    }

    public static synchronized LoginVerifier getInstance() {
        if (instance == null) {
            instance = new LoginVerifier();
        }
        return instance;
    }

    public void release() {
        synchronized (LoginVerifier.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
