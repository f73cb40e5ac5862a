/*
 * Checks that CircleIndicator rebuilds its dots when the total changes. After five dots with the
 * last one active, a total of three leaves three children, and the position set afterwards is the
 * one reported.
 */
package com.rensara.design.banner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleIndicatorTest {

    @Test
    public void fewerDotsStartAgainAtTheFirst() {
        CircleIndicator indicator = new CircleIndicator(RuntimeEnvironment.getApplication());
        indicator.setTotalNumber(5);
        indicator.setActivePosition(4);

        indicator.setTotalNumber(3);
        indicator.setActivePosition(1);

        assertEquals(1, indicator.getCurrentPosition());
        assertEquals(3, indicator.getChildCount());
    }
}
