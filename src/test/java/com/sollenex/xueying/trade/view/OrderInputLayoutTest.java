package com.sollenex.xueying.trade.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;

import com.sollenex.xueying.trade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The price field's plus and minus: a price off the tick is first aligned to the tick, then moved
 * one tick, in decimal steps (10.03 with a 0.05 tick goes up to 10.05 and down to 10.00); a field
 * that loses focus draws its underline in the theme's line colour.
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

    @Test
    public void aFieldLosingFocusGetsTheThemeLineColour() {
        OrderInputLayout input = new OrderInputLayout(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_XYTrade_Theme), null);
        input.getEditText().getOnFocusChangeListener().onFocusChange(input.getEditText(), false);
        assertEquals(0xFFE6E7EB, ((ColorDrawable) input.findViewById(R.id.bottom_line).getBackground()).getColor());
    }
}
