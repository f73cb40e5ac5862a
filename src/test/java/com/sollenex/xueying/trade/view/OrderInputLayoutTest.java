package com.sollenex.xueying.trade.view;

import static org.junit.Assert.assertEquals;

import com.sollenex.xueying.trade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The price field's plus and minus: a price off the tick is first aligned to the tick, then moved
 * one tick, in decimal steps (10.03 with a 0.05 tick goes up to 10.05 and down to 10.00).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderInputLayoutTest {

    @Test
    public void plusAndMinusMoveAPriceByWholeTicks() {
        OrderInputLayout input = new OrderInputLayout(RuntimeEnvironment.getApplication(), null);
        input.setStepAndLimit(0.05, 0);

        input.getEditText().setText("10.03");
        input.findViewById(R.id.order_input_plus).performClick();
        assertEquals("10.05", input.getEditText().getText().toString());

        input.getEditText().setText("10.03");
        input.findViewById(R.id.order_input_minus).performClick();
        assertEquals("10.00", input.getEditText().getText().toString());
    }
}
