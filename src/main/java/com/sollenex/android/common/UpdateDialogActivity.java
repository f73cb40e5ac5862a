package com.sollenex.android.common;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.update.UpdateManager;
import com.sollenex.android.base.update.VersionInfo;

/**
 * The new-version prompt UpdateManager opens when a newer version is not downloaded yet: its
 * version and change log; update starts the download, later puts the prompt off as the install
 * dialog's cancel does.
 */
public class UpdateDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);
        final VersionInfo versionInfo = getIntent().getParcelableExtra("extra_version");
        ((TextView) findViewById(R.id.update_version)).setText(versionInfo.getApkVersion());
        ((TextView) findViewById(R.id.update_change_log)).setText(versionInfo.getChangeLog());
        findViewById(R.id.btn_update_now).setOnClickListener(v -> {
            UpdateManager.INSTANCE.startDownload(versionInfo);
            finish();
        });
        findViewById(R.id.btn_update_later).setOnClickListener(v -> {
            SnowballPrefs.setAndroidApkVersionCancelTime(this, System.currentTimeMillis());
            finish();
        });
    }
}
