/*
 * greenDAO property converter between a Date field and a Long column holding its epoch
 * milliseconds.
 */
package com.sollenex.android.base.db.converter;

import java.util.Date;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a Date as its epoch milliseconds.
 */
public class DateConverter implements PropertyConverter<Date, Long> {

    @Override
    public Date convertToEntityProperty(Long databaseValue) {
        // A null column gives a null Date, so an unset field survives the round trip.
        return databaseValue == null ? null : new Date(databaseValue);
    }

    @Override
    public Long convertToDatabaseValue(Date entityProperty) {
        return entityProperty == null ? null : entityProperty.getTime();
    }
}
