/*
 * Dialog preference that picks a text size with a seek bar, previews it on a sample text and
 * stores it as a string. showDialog reads the stored size, turns it into a bar position counted in
 * tenths above the 15 base, and makes every bar move resize the preview. onDialogClosed turns the
 * final position back into a size and saves it only when the dialog was confirmed.
 */
package com.sollenex.android.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * 
 * 应用中字体大小设置拉条
 *  
 */
public class FontSizePreference extends DialogPreference {

    /**
     * Size at bar position 0; each step adds 0.1, so position 15 means 16.5.
     */
    final static Float baseSize = 15f;
    private TextView sizeText = null;

    public FontSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setDialogLayoutResource(R.layout.fontsize_options);
    }
    
    private SeekBar seekBar = null;

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // Views are looked up only after super.showDialog, since the dialog does not exist before
        // that; applyTextSize and onDialogClosed rely on these fields being set here.
        sizeText = (TextView) getDialog().findViewById(R.id.size_text);
        sizeText.setText(getContext().getString(R.string.sample_font));
        seekBar = (SeekBar) getDialog().findViewById(R.id.seekbar);

        // The stored value is parsed from a string, falling back to the default size resource when
        // the key is absent.
        Float size = Float.valueOf(getSharedPreferences().getString(getContext()
                .getString(R.string.pref_key_fontsize), getContext().getString(R.string.default_font_size)));
        applyTextSize(size);
        // 每一格进度对应0.1的字号
        int progress = Math.round((size - baseSize) * 10);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }

            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            public final void onProgressChanged(SeekBar seekBar,
                    int progress,
                    boolean fromUser) {
                float fontSize = (Float.valueOf(seekBar.getProgress()) / 10) + baseSize;
                FontSizePreference.this.applyTextSize(fontSize);
            }
        });
    }

    final void applyTextSize(float size) {
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP,  size);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            Float newSize = Float.valueOf(seekBar.getProgress()) / 10 + baseSize;
            persistString(String.valueOf(newSize));
        }
        super.onDialogClosed(positiveResult);
    }
}
