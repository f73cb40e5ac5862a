/*
 * Maps a Date to its epoch milliseconds and back, so a stored long restores the same instant.
 */
package com.sollenex.android.converter;

import java.util.Date;

public class DateLongConverter {
    public DateLongConverter() {
    }

    public Date toDate(Long databaseValue) {
        return new Date(databaseValue);
    }

    public Long toLong(Date entityProperty) {
        return entityProperty.getTime();
    }
}
