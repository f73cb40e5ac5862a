package com.geetest.onelogin;

/**
 * Stand-in for the carrier one-tap sign-in SDK (OneLogin). No carrier service is reachable here,
 * so no pre-fetched number is ever valid and callers fall back to their own login screen.
 */
public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public boolean isPreGetTokenResultValidate() {
        return false;
    }
}
