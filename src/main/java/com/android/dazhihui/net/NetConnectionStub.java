/*
 * Empty package-private class in the net package with no members.
 */
package com.android.dazhihui.net;

class NetConnectionStub {
}
