/*
 * Sets a new pattern in two steps on PatternBaseFragment's views. A null firstPattern means the
 * next drawing is a first drawing; otherwise the drawing is the confirmation. Every finished
 * drawing from the PatternView listener goes to onPatternDrawn. showError reports problems by
 * setting the message, marking the pattern wrong and queueing a reset.
 */
package com.sollenex.xueying.trade.patternlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.trade.patternlock.PatternView;
import com.sollenex.xueying.trade.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the account's pattern: drawn once (at least MIN_CELLS dots), then again to confirm. When both
 * agree it is stored and the activity finishes with RESULT_OK.
 */
public class SetPatternFragment extends PatternBaseFragment {
    public static final int MIN_CELLS = 4;

    /**
     * Null during the first step, and set back to null when a confirmation does not match.
     */
    private List<PatternView.PatternCell> firstPattern;

    public static SetPatternFragment newInstance() {
        return new SetPatternFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        messageText.setText(R.string.trade_pattern_draw_new);
        patternView.setOnPatternListener(new PatternView.PatternListener() {
            @Override
            public void onPatternStart() {
                cancelReset();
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

    void onPatternDrawn(List<PatternView.PatternCell> pattern) {
        if (firstPattern == null) {
            // Example: a 3-dot first drawing is rejected with MIN_CELLS in the message, and the
            // next drawing still counts as a first drawing.
            if (pattern.size() < MIN_CELLS) {
                showError(getString(R.string.trade_pattern_too_short, MIN_CELLS));
                return;
            }
            // Keeps its own copy, so the stored first drawing does not depend on the list object
            // handed in by the view.
            firstPattern = new ArrayList<>(pattern);
            messageText.setText(R.string.trade_pattern_draw_again);
            patternView.clearPattern();
            return;
        }
        // The confirmation has no length check of its own. List.equals needs equal sizes, so
        // matching a first drawing of at least MIN_CELLS dots implies that length.
        if (!firstPattern.equals(pattern)) {
            // A mismatch starts over, so both drawings have to be made again.
            firstPattern = null;
            showError(getString(R.string.trade_pattern_not_match));
            return;
        }
        // The pattern is saved even when no activity is attached; in that case no result is set.
        PatternLockHelper.savePattern(pattern, getContext());
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void showError(String message) {
        messageText.setText(message);
        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        resetPatternDelayed();
    }

    @Override
    public void onDestroyView() {
        cancelReset();
        super.onDestroyView();
    }
}
