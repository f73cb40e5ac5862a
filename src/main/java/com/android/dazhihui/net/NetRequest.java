package com.android.dazhihui.net;

/**
 * A network request, reported back through NetworkResultListener.
 */
public class NetRequest {
}
