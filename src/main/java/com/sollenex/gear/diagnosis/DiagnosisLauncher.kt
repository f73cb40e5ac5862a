/*
 * Stores the diagnosis options in a process-wide holder, then opens the diagnosis screen that
 * reads them.
 */
package com.sollenex.gear.diagnosis

import android.content.Context
import android.content.Intent

object DiagnosisLauncher {

  @JvmStatic
  fun start(context: Context, options: DiagnosisOptions) {
    // Assigned before the activity starts, so the screen and DiagnosisInfo see these options.
    DiagnosisLauncher.options = options
    context.startActivity(Intent(context, NetDiagnosisActivity::class.java))
  }

  var options: DiagnosisOptions? = null
}
