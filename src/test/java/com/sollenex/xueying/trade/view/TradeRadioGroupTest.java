/*
 * Builds a TradeRadioGroup under the trade theme and adds two buttons, each with a label, a tag
 * and a default flag. It then checks the buttons inside the inner RadioGroup, reached through
 * getGroup and indexed in the order they were added. The listener receives tags only, and the list
 * keeps them in arrival order.
 */
package com.sollenex.xueying.trade.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.widget.RadioButton;

import com.sollenex.xueying.trade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * An order condition row (e.g. regular hours only / also pre and post market): the default button
 * starts checked and tells the listener its tag, a tap on another moves the check and the
 * selected state there and tells its tag.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeRadioGroupTest {

    @Test
    public void checkingAButtonReportsItsTagAndMovesTheSelection() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_XYTrade_Theme);
        TradeRadioGroup group = new TradeRadioGroup(context, null);
        List<String> tags = new ArrayList<>();
        // The listener is set before the buttons are added, so the report made when the default
        // button gets checked is caught.
        group.setOnCheckChangeListener(tags::add);
        group.setTitle("盘前盘后");

        group.addRadioButton("仅盘中", "RTH", true);
        group.addRadioButton("允许", "ALL", false);
        // Only the latest tag is asserted, not how many reports the two adds produced.
        assertFalse(tags.isEmpty());
        assertEquals("RTH", tags.get(tags.size() - 1));

        RadioButton rth = (RadioButton) group.getGroup().getChildAt(0);
        RadioButton all = (RadioButton) group.getGroup().getChildAt(1);
        all.performClick();
        assertEquals("ALL", tags.get(tags.size() - 1));
        // Checked and selected move together: the tapped button gains both and the other loses
        // both.
        assertTrue(all.isChecked() && all.isSelected());
        assertFalse(rth.isChecked() || rth.isSelected());
    }

    @Test
    public void clearingTheCheckLeavesNoButtonSelected() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_XYTrade_Theme);
        TradeRadioGroup group = new TradeRadioGroup(context, null);
        group.addRadioButton("仅盘中", "RTH", true);
        group.addRadioButton("允许", "ALL", false);

        // clearCheck on the inner group leaves -1, RadioGroup's id for no checked button, and the
        // former default also loses its selected state.
        group.getGroup().clearCheck();

        assertEquals(-1, group.getGroup().getCheckedRadioButtonId());
        assertFalse(group.getGroup().getChildAt(0).isSelected());
    }
}
