/*
 * Runs a two-step pattern setup on the same grid layout as the lock screen. firstPattern holds the
 * first drawing; its being null marks the first step, and onPatternDrawn switches on it. A
 * mismatch on the second drawing returns to the first step. Errors show in red and are wiped after
 * a second by clearRunnable, which is cancelled when a new pattern starts or the view goes.
 */
package com.sollenex.android.trade.patternlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a new lock pattern: drawn once (at least MIN_CELLS dots), then again to confirm. When both
 * agree the pattern is stored and the activity finishes with RESULT_OK.
 */
public class SetPatternFragment extends Fragment {
    /**
     * The minimum length applies only to the first drawing. The second must equal the first, so it
     * is at least as long anyway.
     */
    public static final int MIN_CELLS = 4;

    private PatternView patternView;
    private TextView messageView;
    /**
     * A private copy, so later changes to the grid cannot alter it.
     */
    private List<PatternView.PatternCell> firstPattern;

    public static SetPatternFragment newInstance() {
        return new SetPatternFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_fragment_pattern_lock, container, false);
        messageView = view.findViewById(R.id.pattern_message);
        patternView = view.findViewById(R.id.pattern_view);
        // Hides the forget link from the shared layout; there is no stored pattern to forget here.
        view.findViewById(R.id.pattern_forget).setVisibility(View.GONE);
        messageView.setText(R.string.trade_pattern_draw_new);
        patternView.setOnPatternListener(new PatternView.PatternListener() {
            @Override
            public void onPatternStart() {
                patternView.removeCallbacks(clearRunnable);
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternDetected(List<PatternView.PatternCell> pattern) {
                onPatternDrawn(pattern);
            }
        });
        return view;
    }

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    void onPatternDrawn(List<PatternView.PatternCell> pattern) {
        if (firstPattern == null) {
            // For example, a 3-dot pattern is rejected, and firstPattern stays null, so the next
            // drawing is again a first drawing.
            if (pattern.size() < MIN_CELLS) {
                showError(getString(R.string.trade_pattern_too_short, MIN_CELLS));
                return;
            }
            firstPattern = new ArrayList<>(pattern);
            messageView.setText(R.string.trade_pattern_draw_again);
            // Cleared at once, not after a delay, so the grid is empty for the second drawing.
            patternView.clearPattern();
            return;
        }
        // List.equals compares cell by cell in order. Since each dot is one shared PatternCell,
        // the same dots in a different order do not match.
        if (!firstPattern.equals(pattern)) {
            // A mismatch discards the first drawing too, so setup starts over from the first step.
            firstPattern = null;
            showError(getString(R.string.trade_pattern_not_match));
            return;
        }
        // The pattern is saved before finishing, and stays saved even when no activity is attached
        // to receive the result.
        PatternLockHelper.savePattern(pattern, getContext());
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void showError(String message) {
        messageView.setText(message);
        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        // The wrong pattern stays visible in red for 1000 ms, then the grid is cleared for the
        // next try.
        patternView.postDelayed(clearRunnable, 1000);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending wipe so it cannot run against a destroyed view.
        patternView.removeCallbacks(clearRunnable);
        super.onDestroyView();
    }
}
