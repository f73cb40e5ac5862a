/*
 * Shows a bottom-sheet menu of actions for one status, passes each tapped action to a
 * DataRefresher listener and reports a tracking event naming the option. The constructor inflates
 * the layout once, hides the favorite row that does not match the status's favorite state, and
 * wires every action child to handleAction followed by dismiss. The dialog is created on the first
 * show and reused after that. setListener and setSource are read at tap time, so they only take
 * effect if called before a tap.
 */
package com.sollenex.android.common.widget

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sollenex.android.R
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.model.Status
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

class StatusMoreActionSheet(private val context: Activity, private var status: Status) {
  private val container: View
  private var dialog: BottomSheetDialog? = null
  private var listener: DataRefresher? = null
  private var source: String? = null

  interface DataRefresher {
    fun onFontSize()
    fun onFavoriteChanged(isFavorited : Boolean)
    fun onReportSpam()
  }

  init {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    container = inflater.inflate(R.layout.widget_status_more_action_sheet, null, false)

    // Only one favorite row stays visible. This is fixed at construction, so it does not follow
    // later changes to status.
    if (status.isFavorited) {
      container.findViewById<View>(R.id.favorite)!!.visibility = View.GONE
    } else {
      container.findViewById<View>(R.id.cancel_favorite)!!.visibility = View.GONE
    }
    container.findViewById<View>(R.id.cancel)!!.setOnClickListener {
      dismiss()
    }
    val more_action_container = container.findViewById<ViewGroup>(R.id.more_action_container)!!
    val count = more_action_container.childCount
    (0 until count).forEach {
      more_action_container.getChildAt(it).run {
        setOnClickListener {
          handleAction(it)
          dismiss()
        }
      }
    }
  }

  fun setSource(source: String?) {
    this.source = source
  }

  fun setListener(listener: DataRefresher) {
    this.listener = listener
  }

  fun show() {
    if (dialog == null) {
      dialog = BottomSheetDialog(context)
      dialog?.setContentView(container)
      // Clears the sheet frame's background so the inflated layout's own background shows through.
      dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(
        android.R.color.transparent)
    }
    dialog?.show()
  }


  fun dismiss() {
    dialog?.dismiss()
  }

  private fun handleAction(view : View) {
    val actionName: String ?
    when (view.id) {
      R.id.font_size -> {
        listener?.onFontSize()
        actionName = ResourceUtil.getString(R.string.font_size)
      }
      R.id.report_spam -> {
        listener?.onReportSpam()
        actionName = "举报"
      }
      R.id.favorite -> {
        listener?.onFavoriteChanged(true)
        actionName = ResourceUtil.getString(R.string.add_favorite)
      }
      R.id.cancel_favorite-> {
        listener?.onFavoriteChanged(false)
        actionName = ResourceUtil.getString(R.string.aleady_favorited)
      }
      else -> {
        actionName = null
      }
    }
    // Sent on every tap, even when no listener is set.
    EventFacade.report(TrackEvent(1000, 58).apply {
      addProperty("option_name", actionName)
      addProperty("status_id", status.statusId.toString())
      addProperty("source", source)
    })
  }
}
