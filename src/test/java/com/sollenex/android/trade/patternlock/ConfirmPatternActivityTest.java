/*
 * Starts ConfirmPatternActivity, saves a pattern, and calls checkPattern on its
 * PatternLockFragment directly. The stored pattern finishes the activity with RESULT_OK. Wrong
 * patterns leave it open until the MAX_ATTEMPTS-th one, which finishes it with RESULT_CANCELED.
 */
package com.sollenex.android.trade.patternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sollenex.android.R;
import com.sollenex.android.trade.ConfirmPatternActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The trade lock screen: the stored pattern opens it; wrong ones, MAX_ATTEMPTS times, fail it. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPatternActivityTest {
    private static final List<PatternView.PatternCell> STORED = Arrays.asList(PatternView.PatternCell.of(0, 0),
            PatternView.PatternCell.of(1, 1), PatternView.PatternCell.of(2, 2), PatternView.PatternCell.of(2, 1));
    /**
     * Same four cells as STORED in reverse order, so a match has to compare the order of the
     * cells, not just the set.
     */
    private static final List<PatternView.PatternCell> OTHER = Arrays.asList(PatternView.PatternCell.of(2, 1),
            PatternView.PatternCell.of(2, 2), PatternView.PatternCell.of(1, 1), PatternView.PatternCell.of(0, 0));

    private static PatternLockFragment openLock(ConfirmPatternActivity activity) {
        return (PatternLockFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_id);
    }

    @Test
    public void theStoredPatternConfirms() {
        ConfirmPatternActivity activity = Robolectric.buildActivity(ConfirmPatternActivity.class).setup().get();
        // The pattern is saved after setup, and checkPattern below is what compares against it.
        PatternLockHelper.savePattern(STORED, activity);

        openLock(activity).checkPattern(STORED);
        assertTrue(activity.isFinishing());
        // Shadows.shadowOf exposes the result code that setResult stored.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongPatternsUseUpTheAttemptsAndCancel() {
        ConfirmPatternActivity activity = Robolectric.buildActivity(ConfirmPatternActivity.class).setup().get();
        PatternLockHelper.savePattern(STORED, activity);
        PatternLockFragment lock = openLock(activity);

        // Runs MAX_ATTEMPTS − 1 wrong tries. If MAX_ATTEMPTS were 5, four tries would leave the
        // activity open and the one below would close it.
        for (int i = 1; i < PatternLockFragment.MAX_ATTEMPTS; i++) {
            lock.checkPattern(OTHER);
            assertFalse(activity.isFinishing());
        }
        lock.checkPattern(OTHER);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }
}
