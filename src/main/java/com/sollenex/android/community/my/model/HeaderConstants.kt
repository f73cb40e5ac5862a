/*
 * Declares an empty class with no members in this package.
 */
package com.sollenex.android.community.my.model

class HeaderConstants
