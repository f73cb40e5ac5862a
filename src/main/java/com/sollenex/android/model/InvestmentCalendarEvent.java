package com.sollenex.android.model;

import java.io.Serializable;

/**
 * An event of an investment calendar: its start (milliseconds), whether it lasts all day, and the
 * stock it is about, if any.
 */
public class InvestmentCalendarEvent implements SnowBallType, Serializable {
    private static final long serialVersionUID = 1L;

    public long mId;
    public String mTitle;
    public long mStart_date;
    public boolean mAll_day;
    public String mStock;
}
