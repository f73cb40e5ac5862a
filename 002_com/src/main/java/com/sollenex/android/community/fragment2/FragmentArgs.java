package com.sollenex.android.community.fragment2;

/**
 * Values the user list views are told where they show (setFromContext).
 */
public final class FragmentArgs {

    /** A list that shows each user's verified description instead of the recommend reason. */
    public static final String CONTEXT_SHOW_VERIFIED = "context_show_verified";

    private FragmentArgs() {
    }
}
