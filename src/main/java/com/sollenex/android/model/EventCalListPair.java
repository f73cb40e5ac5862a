/*
 * Pairs one investment calendar event with a list of calendars, as a serializable SnowBallType
 * value.
 */
package com.sollenex.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EventCalListPair implements SnowBallType, Serializable {
    private static final long serialVersionUID = 8060437191153751345L;

    public InvestmentCalendarEvent mEvent;
    public ArrayList<InvestmentCalendar> mCalList;
}
