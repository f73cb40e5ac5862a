/*
 * greenDAO property converter that keeps a message's SystemEvent in a String column, written with
 * its toJson and read back with fromJson.
 */
package com.sollenex.android.base.db.converter;

import com.zalrino.messageplatform.data.SystemEvent;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a message's SystemEvent as its JSON text.
 */
public class SystemEventConverter implements PropertyConverter<SystemEvent, String> {

    @Override
    public SystemEvent convertToEntityProperty(String databaseValue) {
        // Null stays null in both directions, so no empty event is made.
        return databaseValue == null ? null : SystemEvent.fromJson(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(SystemEvent entityProperty) {
        return entityProperty == null ? null : entityProperty.toJson();
    }
}
