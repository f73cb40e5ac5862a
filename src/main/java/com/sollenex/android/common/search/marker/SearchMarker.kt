/*
 * Declares SearchMarker, an empty class with no state or behaviour.
 */
package com.sollenex.android.common.search.marker

class SearchMarker
