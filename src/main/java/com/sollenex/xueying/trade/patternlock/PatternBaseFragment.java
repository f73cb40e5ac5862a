/*
 * Base fragment for the pattern screens. onCreateView inflates the shared layout and binds the
 * message text and the pattern view. Subclasses call resetPatternDelayed to clear the drawn
 * pattern after a pause, or cancelReset to stop a pending clear. Both helpers use patternView, so
 * they only work after onCreateView has run.
 */
package com.sollenex.xueying.trade.patternlock;

import com.sollenex.android.trade.patternlock.PatternView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollenex.xueying.trade.R;

public class PatternBaseFragment extends Fragment {

    protected TextView messageText;

    private View rootView;
    protected PatternView patternView;


    /**
     * The same instance is used for posting and for removal, so removeCallbacks can find it. It
     * runs on the pattern view's UI thread.
     */
    private final Runnable resetPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trade_base_pattern, container, false);
        messageText = rootView.findViewById(R.id.pl_message_text);
        patternView = rootView.findViewById(R.id.pl_pattern);

        return rootView;
    }

    protected void cancelReset() {
        patternView.removeCallbacks(resetPatternRunnable);
    }

    protected void resetPatternDelayed() {
        // Clear the current pattern after a short delay
        cancelReset();
        // Because cancelReset runs just before this, each call restarts the 1500 ms delay instead
        // of queueing a second clear.
        patternView.postDelayed(resetPatternRunnable, 1500);
    }
}
