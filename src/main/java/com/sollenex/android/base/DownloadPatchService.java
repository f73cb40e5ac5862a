/*
 * Runs patch downloads on the IntentService worker thread. onCreate gets the PatchManager instance
 * and initialises it once per service instance, and every delivered intent then triggers
 * downloadPatch, whatever the intent holds.
 */
package com.sollenex.android.base;

import android.app.IntentService;
import android.content.Intent;

public class DownloadPatchService extends IntentService {

    private PatchManager patchManager = null;

    public DownloadPatchService() {
        super("DownloadPatchService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        patchManager = PatchManager.getInstance(this);
        patchManager.initialize();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        patchManager.downloadPatch();
    }
}
