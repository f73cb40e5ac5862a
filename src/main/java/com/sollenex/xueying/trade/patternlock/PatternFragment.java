/*
 * Checks each finished drawing against the stored pattern through PatternLockHelper.checkPattern
 * and counts wrong tries in failedAttempts. The PatternView listener set in onCreateView sends
 * every drawing to checkPattern, which either reports success to the listener or marks the drawing
 * wrong and updates messageText. messageText, patternView and the reset calls come from
 * PatternBaseFragment, so super.onCreateView must run before they are used.
 */
package com.sollenex.xueying.trade.patternlock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.trade.patternlock.PatternView;
import com.sollenex.xueying.trade.R;

import java.util.List;

/**
 * Asks for the account's stored pattern. A right pattern reports onVerified(true) and onSuccess;
 * after MAX_ATTEMPTS wrong ones the input is locked and onVerified(false) is reported.
 */
public class PatternFragment extends PatternBaseFragment {
    public static final int MAX_ATTEMPTS = 5;
    private static final String ARG_MESSAGE = "arg_message";

    public interface PatternVerifyListener {
        void onSuccess();

        void onVerified(boolean verified);
    }

    private PatternVerifyListener listener;
    /**
     * Counts wrong drawings since the last right one; a right pattern sets it back to 0.
     */
    private int failedAttempts;

    public static PatternFragment newInstance() {
        return newInstance(null);
    }

    /**
     * A null or empty message falls back to the default prompt string in onCreateView.
     */
    public static PatternFragment newInstance(String message) {
        PatternFragment fragment = new PatternFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPatternVerifyListener(PatternVerifyListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // getArguments can be null when the fragment was not built through newInstance.
        String message = getArguments() == null ? null : getArguments().getString(ARG_MESSAGE);
        messageText.setText(TextUtils.isEmpty(message) ? getString(R.string.trade_confirm_pattern_message) : message);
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
                checkPattern(pattern);
            }
        });
        return view;
    }

    /**
     * Order of reports: onVerified(true) comes before onSuccess. With no listener the counter is
     * still reset, but nothing is reported.
     */
    void checkPattern(List<PatternView.PatternCell> pattern) {
        if (PatternLockHelper.checkPattern(pattern, getContext())) {
            failedAttempts = 0;
            if (listener != null) {
                listener.onVerified(true);
                listener.onSuccess();
            }
            return;
        }
        // Example: the third wrong drawing makes failedAttempts 3, so the message shows 5 - 3 = 2
        // tries left and a delayed reset is queued. The fifth wrong drawing reaches MAX_ATTEMPTS.
        failedAttempts++;
        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        if (failedAttempts >= MAX_ATTEMPTS) {
            // Nothing in this class enables input again, and onVerified(false) is the only report
            // of the lockout.
            patternView.disableInput();
            messageText.setText(R.string.trade_pattern_attempts_used_up);
            if (listener != null) {
                listener.onVerified(false);
            }
        } else {
            messageText.setText(getString(R.string.trade_pattern_wrong_remaining, MAX_ATTEMPTS - failedAttempts));
            resetPatternDelayed();
        }
    }

    @Override
    public void onDestroyView() {
        cancelReset();
        super.onDestroyView();
    }
}
