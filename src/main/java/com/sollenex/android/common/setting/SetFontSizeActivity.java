/*
 * Shows the font-size setting screen: a sample text is styled at the level stored in preferences,
 * and each level the slider reports restyles that sample at once.
 */
package com.sollenex.android.common.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.common.widget.SetFontSizeView;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.temp.AppBaseActivity;

/**
 * 字体大小：the slider keeps the chosen level (the lists follow the key_font_size_level setting);
 * the sample text shows posts at that level.
 */
public class SetFontSizeActivity extends AppBaseActivity {

    private TextView previewText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.font_size);
        setContentView(R.layout.activity_set_font_size);
        previewText = findViewById(R.id.font_size_preview);
        // A level not yet stored reads as 1, so the preview starts at that level.
        TextSizeUtil.applyTextSize(previewText,
                SnowballPrefs.getInt(this, getString(R.string.key_font_size_level), 1));
        SetFontSizeView sizeView = findViewById(R.id.font_size_view);
        // The listener only restyles the preview; nothing in this activity writes the chosen level
        // back to preferences.
        sizeView.setOnPointResultListener(level -> TextSizeUtil.applyTextSize(previewText, level));
    }
}
