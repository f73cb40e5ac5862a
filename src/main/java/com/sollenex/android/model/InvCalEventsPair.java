/*
 * Serializable pairing of a date string with a group of investment calendar events.
 */
package com.sollenex.android.model;

import java.io.Serializable;

public class InvCalEventsPair implements SnowBallType, Serializable {
    private static final long serialVersionUID = 1447013402472214770L;

    public String mDate;
    public Group<InvestmentCalendarEvent> mEventList;
}
