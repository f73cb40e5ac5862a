/*
 * An empty class with no members or behaviour of any kind.
 */
package com.sollenex.android.base.placeholder

class Stub {
}
