/*
 * Carries one quote snapshot through the event bus with a trading-hours tag (TRADING unless the
 * two-argument constructor sets it) and a pending flag.
 */
package com.sollenex.temp.stock;

public class QuoteUpdateEvent {

    public QuoteSnapshot quote;
    public QuoteUpdateHours hours = QuoteUpdateHours.TRADING;

    public boolean pending;

    public QuoteUpdateEvent(QuoteSnapshot quote) {
        this.quote = quote;
    }

    public QuoteUpdateEvent(QuoteSnapshot quote, QuoteUpdateHours hours) {
        this.quote = quote;
        this.hours = hours;
    }

}
