/*
 * Declares an empty generic class with one type parameter and no members.
 */
package com.sollenex.android.commonui.widget;

public class TypedHolder<T> {
}
