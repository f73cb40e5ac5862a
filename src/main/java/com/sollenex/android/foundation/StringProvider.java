/*
 * Supplies a string on demand; FoundationConfig uses one to fetch the token on every call.
 */
package com.sollenex.android.foundation;

public interface StringProvider {
    String provide();
}
