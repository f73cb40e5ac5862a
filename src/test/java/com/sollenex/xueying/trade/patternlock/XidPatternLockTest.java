/*
 * Signs accounts in by setting an XidSession on AccountManager, then works the pattern helpers and
 * both pattern fragments against that session. PatternLockHelper saves, checks and clears the
 * pattern for whichever xid is signed in, so each test signs in before touching it. The fragments
 * are added to a bare FragmentActivity with commitNow so their views exist. Drawn patterns are
 * then fed straight into them. After each test the stored pattern and the session are cleared.
 */
package com.sollenex.xueying.trade.patternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.sollenex.android.trade.patternlock.PatternView;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.model.XidSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The broker account's (xid) pattern lock: the pattern is kept per xid and checked by its digest; a
 * new one must be drawn twice alike, and the lock gives up after MAX_ATTEMPTS wrong ones.
 */
@RunWith(RobolectricTestRunner.class)
public class XidPatternLockTest {
    /**
     * Four cells in this order; subList(0, 3) gives its first three cells, which the tests use as
     * a different, wrong pattern.
     */
    private static final List<PatternView.PatternCell> L_SHAPE = Arrays.asList(
            PatternView.PatternCell.of(0, 0), PatternView.PatternCell.of(1, 0),
            PatternView.PatternCell.of(2, 0), PatternView.PatternCell.of(2, 1));

    private static void signIn(long xid) {
        // The session gets an id, the xid and an empty JSON context; once set, that xid is the one
        // the helpers work on.
        XidSession session = new XidSession();
        session.setSessionId("session-" + xid);
        session.setXid(xid);
        session.setContext(new JsonObject());
        AccountManager.getInstance().setSession(session);
    }

    @After
    public void clearLastPattern() throws Exception {
        // The trade storage and the account manager outlive the test: leave no pattern or session for the next one.
        PatternLockHelper.clearPattern(RuntimeEnvironment.getApplication());
        // clearPattern runs first, while the last session is still set, so it clears that
        // account's pattern before clearSession drops the session.
        com.sollenex.xueying.trade.account.AccountManagerTest.clearSession();
    }

    @Test
    public void patternIsKeptPerAccountAndCheckedByDigest() {
        Context context = RuntimeEnvironment.getApplication();
        signIn(101);
        assertFalse(PatternLockHelper.hasPattern(context));
        PatternLockHelper.savePattern(L_SHAPE, context);
        assertTrue(PatternLockHelper.hasPattern(context));
        assertTrue(PatternLockHelper.checkPattern(L_SHAPE, context));
        // Same cells in another order are another pattern.
        assertFalse(PatternLockHelper.checkPattern(Arrays.asList(L_SHAPE.get(3), L_SHAPE.get(2),
                L_SHAPE.get(1), L_SHAPE.get(0)), context));

        // Account 102 sees no pattern, then 101 finds its own again: signing in as another xid
        // neither shows nor removes a saved pattern.
        signIn(102);
        assertFalse(PatternLockHelper.hasPattern(context));

        signIn(101);
        assertTrue(PatternLockHelper.hasPattern(context));
        PatternLockHelper.clearPattern(context);
        assertFalse(PatternLockHelper.hasPattern(context));
    }

    @Test
    public void newPatternIsDrawnTwiceAndLockFailsAfterFiveWrongOnes() {
        Context context = RuntimeEnvironment.getApplication();
        signIn(201);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SetPatternFragment set = SetPatternFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, set).commitNow();
        // After a three-cell drawing no pattern is stored; two equal L_SHAPE drawings after it
        // store one, finish the host and set RESULT_OK.
        set.onPatternDrawn(L_SHAPE.subList(0, 3));
        assertFalse(PatternLockHelper.hasPattern(context));
        set.onPatternDrawn(L_SHAPE);
        set.onPatternDrawn(L_SHAPE);
        assertTrue(PatternLockHelper.checkPattern(L_SHAPE, context));
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(host).getResultCode());

        // The first host is finishing, so the lock fragment gets a new one.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PatternFragment lock = PatternFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lock).commitNow();
        final List<String> events = new ArrayList<>();
        lock.setPatternVerifyListener(new PatternFragment.PatternVerifyListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onVerified(boolean verified) {
                events.add("verified " + verified);
            }
        });
        // A right pattern reports "verified true" and then "success", in that order.
        lock.checkPattern(L_SHAPE);
        assertEquals(Arrays.asList("verified true", "success"), events);
        events.clear();
        // With a limit of 5, wrong tries 1 to 4 add no event and try 5 adds only "verified false";
        // the right try before them does not shorten the count.
        for (int i = 0; i < PatternFragment.MAX_ATTEMPTS - 1; i++) {
            lock.checkPattern(L_SHAPE.subList(0, 3));
        }
        assertTrue(events.isEmpty());
        lock.checkPattern(L_SHAPE.subList(0, 3));
        assertEquals(Arrays.asList("verified false"), events);
    }
}
