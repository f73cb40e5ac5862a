package com.android.dazhihui.trade.reverserepo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReverseRepoCalcTest {

    @Test
    public void interestOfOneDayAndOfTheDaysBetweenTwoDates() {
        // 100000 at 3.65% a year earns 10.00 a day
        assertEquals(10.00, ReverseRepoCalc.calcInterest(100000, 3.65), 0);
        // a 7-day repo, across a month end
        assertEquals(70.00, ReverseRepoCalc.calcInterestByDates(100000, 3.65, "20240128", "20240204"), 0);
    }

    @Test
    public void theInterestOfAllDaysIsRoundedOnceToTheCent() {
        // 1 day: 0.2739... rounds to 0.27; 3 days: 0.8219... rounds to 0.82, not 3 x 0.27
        assertEquals(0.27, ReverseRepoCalc.calcInterest(5000, 2), 0);
        assertEquals(0.82, ReverseRepoCalc.calcInterestByDates(5000, 2, "20240101", "20240104"), 0);
    }

    @Test
    public void datesThatDoNotParseEarnNothing() {
        assertEquals(0.0, ReverseRepoCalc.calcInterestByDates(100000, 3.65, "T+1", "20240204"), 0);
    }
}
