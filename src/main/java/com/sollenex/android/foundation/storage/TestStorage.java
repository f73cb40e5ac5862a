/*
 * Concrete storage on the MMKV backend, kept under the ID "sp_file_chart_settings".
 */
package com.sollenex.android.foundation.storage;

import android.content.Context;

public class TestStorage extends BaseStorage {
  public TestStorage(Context context) {
    super(context);
  }

  @Override
  public String getStorageName() {
    return "chart_settings";
  }

  @Override
  public boolean isMmkvEnabled() {
    // Returns a constant, so the call the base constructor makes before this class is set up gives
    // the same answer as every later call.
    return true;
  }
}
