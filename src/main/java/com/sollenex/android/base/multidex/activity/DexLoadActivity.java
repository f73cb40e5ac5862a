/*
 * Shows a full-screen screen while a DexLoadTask runs, then ends the whole process. onCreate
 * registers a receiver for the close broadcast and then starts loading. Every exit goes through
 * scheduleExit, which posts message 101 to exitHandler; the handler finishes the activity and
 * calls System.exit(0). With loading requested, a 20 s fallback exit is queued, and the close
 * broadcast adds an 800 ms one. Without loading, only the logo shows and the exit comes after 200
 * ms.
 */
package com.sollenex.android.base.multidex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.sollenex.android.R;
import com.sollenex.android.base.multidex.DexLoadTask;

public class DexLoadActivity extends Activity {
  private ProgressBar progressBar;

  private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if ("INTENT_ACTION_CLOSE_MULTI_DEX_LOAD".equals(intent.getAction())) {
        // Queues a second delayed exit while the 20 s one stays pending. Whichever message fires
        // first ends the process.
        scheduleExit(800);
      }
    }
  };

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    this.overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);

    setContentView(R.layout.activity_multidex_load);


    progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    IntentFilter filter = new IntentFilter();
    filter.addAction("INTENT_ACTION_CLOSE_MULTI_DEX_LOAD");
    registerReceiver(closeReceiver, filter);

    startLoading();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // Removes pending exit messages so a queued 101 cannot call finish and exit after the activity
    // is gone. The unregister pairs with the registration in onCreate.
    exitHandler.removeMessages(101);
    unregisterReceiver(closeReceiver);
  }

  @Override public void onBackPressed() {
    // 屏蔽返回键
    return;
  }

  private void startLoading() {

    // Stays false if reading the extra throws, which leads to the short logo-only path. A missing
    // extra defaults to true instead.
    boolean loadDex = false;

    try {
      loadDex = getIntent().getBooleanExtra("EXTRA_TO_LOAD_DEX", true);
    } catch (Exception e) {
      e.printStackTrace();
    }


    if (loadDex) {
      progressBar.setIndeterminateDrawable(
          getResources().getDrawable(R.drawable.progressbar_drawable));

      new DexLoadTask(this).execute();

      // Exits after 20 seconds even if no close broadcast ever arrives.
      scheduleExit(20 * 1000);
    } else {
      progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.splash_logo));

      scheduleExit(200);
    }
  }

  private void scheduleExit(long delayMills) {
    Message message = exitHandler.obtainMessage();
    message.what = 101;
    exitHandler.sendMessageDelayed(message, delayMills);
  }

  private Handler exitHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      if (msg.what == 101) {
        finish();
        System.exit(0);
      }
    }
  };
}
