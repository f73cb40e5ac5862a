/*
 * Package-private class with no fields, methods or behaviour of its own.
 */
package com.android.dazhihui.widget;

class WidgetStub {
}
