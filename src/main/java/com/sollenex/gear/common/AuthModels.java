/*
 * Groups small nested model classes: a uid-and-token pair exposed to Gson, an action string, a
 * feature flag and two classes with no members.
 */
package com.sollenex.gear.common;

import com.google.gson.annotations.Expose;

public class AuthModels {
    public static class UserCredentials {
        @Expose private long uid;
        @Expose private String xueQiuToken;

        public UserCredentials(long uid, String xueQiuToken) {
            this.uid = uid;
            this.xueQiuToken = xueQiuToken;
        }
    }

    public static class PlaceholderResult {}

    public static class IDAction {

    }

    public static class LoginAction {
        public static String LOGIN_ACTION = "LOGIN";
        public static String BIND_ACTION = "BIND";

        private String action;

        public LoginAction(String action) {
            this.action = action;
        }
    }

    public static class FeatureFlag {
        /**
         * Nothing in this class sets enabled, so isEnabled returns false unless the field is
         * written from outside, for example by reflection.
         */
        private boolean enabled = false;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
