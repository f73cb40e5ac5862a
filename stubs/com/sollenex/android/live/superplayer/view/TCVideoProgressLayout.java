// Stand-in for the SuperPlayer UI's seek overlay (TCVideoProgressLayout, kept under the app's
// package, not served): the time text over a progress bar (0-100), shown while a swipe seeks.
package com.sollenex.android.live.superplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TCVideoProgressLayout extends LinearLayout {
    private final TextView timeText;
    private final ProgressBar progressBar;

    public TCVideoProgressLayout(Context context) {
        this(context, null);
    }

    public TCVideoProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        timeText = new TextView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(timeText);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setTimeText(String text) {
        timeText.setText(text);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressVisibility(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
