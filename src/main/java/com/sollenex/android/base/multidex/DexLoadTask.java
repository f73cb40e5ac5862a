package com.sollenex.android.base.multidex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Installs the secondary dex files for DexLoadActivity, then tells it to close. On Android 5.0 and later
 * (the app's minimum) the runtime loads every dex file of the APK itself, so there is nothing left to install.
 */
public class DexLoadTask extends AsyncTask<Void, Void, Void> {
  private final Context context;

  public DexLoadTask(Context context) {
    this.context = context.getApplicationContext();
  }

  @Override protected Void doInBackground(Void... params) {
    return null;
  }

  @Override protected void onPostExecute(Void result) {
    context.sendBroadcast(new Intent("INTENT_ACTION_CLOSE_MULTI_DEX_LOAD").setPackage(context.getPackageName()));
  }
}
