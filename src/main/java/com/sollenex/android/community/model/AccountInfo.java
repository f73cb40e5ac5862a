package com.sollenex.android.community.model;

/**
 * An account the user has logged in with on this phone, as SnowballPrefs keeps the history (as
 * JSON). Nothing reads its fields yet.
 */
public class AccountInfo {
}
