/*
 * Contract for items that expose an alphabet key and a display name.
 */
package com.sollenex.android.model;

public interface IAlphabetSortable {

    String getAlphabets();
    
    String showName();
}
