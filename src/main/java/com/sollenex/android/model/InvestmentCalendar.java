package com.sollenex.android.model;

import java.io.Serializable;

/**
 * A calendar of investment events; mStat is its settings as JSON text (its "show" key says
 * whether its events are shown).
 */
public class InvestmentCalendar implements SnowBallType, Serializable {
    private static final long serialVersionUID = 1L;

    public long mId;
    public String mTitle;
    public String mStat;
}
