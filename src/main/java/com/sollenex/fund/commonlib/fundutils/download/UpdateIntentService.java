/*
 * Declares an IntentService whose worker thread takes the class's simple name; onHandleIntent runs
 * there once for each delivered intent.
 */
package com.sollenex.fund.commonlib.fundutils.download;

import android.app.IntentService;
import android.content.Intent;

public class UpdateIntentService extends IntentService {

    public UpdateIntentService() {
        super(UpdateIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
