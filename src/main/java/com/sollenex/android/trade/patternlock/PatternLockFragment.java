/*
 * Shows the pattern grid, checks each finished pattern against the stored one through
 * PatternLockHelper, and reports the outcome to the PatternLockListener the caller sets. Each
 * wrong pattern raises failedAttempts, turns the grid red and is wiped after a second; reaching
 * the limit locks the grid instead. The forget link reports failure at once, with no drawing.
 * clearRunnable is the one delayed wipe; it is cancelled when a new pattern starts and when the
 * view is destroyed.
 */
package com.sollenex.android.trade.patternlock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sollenex.android.R;

import java.util.List;

/**
 * Asks for the stored lock pattern. A right pattern confirms; after MAX_ATTEMPTS wrong ones, or
 * when the user says the pattern is forgotten, the lock fails and the caller decides what follows
 * (usually signing in again).
 */
public class PatternLockFragment extends Fragment {
    /**
     * Both the lock-out check and the remaining-attempts text count against this limit.
     */
    public static final int MAX_ATTEMPTS = 5;
    private static final String ARG_MESSAGE = "arg_message";

    public interface PatternLockListener {
        void onPatternConfirmed();

        /** forgetPattern: the user gave up on the pattern rather than drawing it wrong too often. */
        default void onPatternFailed(boolean forgetPattern) {
        }

        /** isError: the attempts ran out; false when the user says the pattern is forgotten. */
        default void onPatternResult(boolean isError) {
        }
    }

    /**
     * May be null; every call to it is guarded, so results are then simply dropped.
     */
    private PatternLockListener listener;
    private PatternView patternView;
    private TextView messageView;
    /**
     * Reset only by a correct pattern, so wrong attempts add up across drawings until one
     * succeeds.
     */
    private int failedAttempts;

    public static PatternLockFragment newInstance() {
        return newInstance(null);
    }

    public static PatternLockFragment newInstance(String message) {
        PatternLockFragment fragment = new PatternLockFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPatternLockListener(PatternLockListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_fragment_pattern_lock, container, false);
        messageView = view.findViewById(R.id.pattern_message);
        patternView = view.findViewById(R.id.pattern_view);
        // Arguments are null when the fragment is built with its constructor rather than
        // newInstance; a null or empty message falls back to the default prompt.
        String message = getArguments() == null ? null : getArguments().getString(ARG_MESSAGE);
        messageView.setText(TextUtils.isEmpty(message) ? getString(R.string.trade_confirm_pattern_message) : message);
        patternView.setOnPatternListener(new PatternView.PatternListener() {
            @Override
            public void onPatternStart() {
                // Cancels a pending wipe from the last wrong attempt, which would otherwise clear
                // the pattern now being drawn.
                patternView.removeCallbacks(clearRunnable);
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternDetected(List<PatternView.PatternCell> pattern) {
                checkPattern(pattern);
            }
        });
        View forget = view.findViewById(R.id.pattern_forget);
        forget.setVisibility(View.VISIBLE);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends onPatternFailed(true) and then onPatternResult(false), which a
                    // listener can tell apart from the lock-out pair (false, then true).
                    listener.onPatternFailed(true);
                    listener.onPatternResult(false);
                }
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

    void checkPattern(List<PatternView.PatternCell> pattern) {
        // A correct pattern clears the count. The grid keeps showing the pattern, because there is
        // no wipe on success.
        if (PatternLockHelper.verifyPattern(pattern, getContext())) {
            failedAttempts = 0;
            if (listener != null) {
                listener.onPatternConfirmed();
            }
            return;
        }
        failedAttempts++;
        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        if (failedAttempts >= MAX_ATTEMPTS) {
            // Blocks any further drawing. No wipe is scheduled, so the last wrong pattern stays
            // red on screen.
            patternView.disableInput();
            messageView.setText(R.string.trade_pattern_attempts_used_up);
            if (listener != null) {
                listener.onPatternFailed(false);
                listener.onPatternResult(true);
            }
        } else {
            // Shows how many attempts are left; for example, after 2 wrong patterns it shows 5 - 2
            // = 3.
            messageView.setText(getString(R.string.trade_pattern_wrong_remaining, MAX_ATTEMPTS - failedAttempts));
            patternView.postDelayed(clearRunnable, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops a pending wipe so it cannot run against a view that has been torn down.
        patternView.removeCallbacks(clearRunnable);
        super.onDestroyView();
    }
}
