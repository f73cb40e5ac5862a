/*
 * Bottom sheet that lists share options in a horizontal row above a cancel button.
 * createContentView inflates the layout and keeps references to its views. onShown then sets up
 * the list, converts each ShareItem into a ShareAdapter.Model and passes the result to the
 * controller. Taps on an option reach shareCallback through the controller.
 */
package com.rensara.design.share

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.smilehacker.lego.util.b
import com.rensara.design.R
import com.rensara.design.SnowballButton
import com.rensara.design.dialog.BaseSnowballBottomSheet
import com.rensara.design.util.inflate

class ShareBottomSheet protected constructor() : BaseSnowballBottomSheet(null) {

    /**
     * Starts empty, so a sheet shown without share items lists none.
     */
    private var shareItems: List<ShareItem> = emptyList()
    private var shareList: RecyclerView? = null
    private var cancelButton: SnowballButton? = null
    private var extraContainer: FrameLayout? = null
    private var headerView: View? = null

    /**
     * Created on first use, which happens in onShown.
     */
    private val mAdapter: ShareController by lazy {
        ShareController()
    }

    private var shareCallback: ShareController.ShareCallback? = null

    override fun createContentView(): View {
        val view = context.inflate<View>(R.layout.design_view_share_kit)
        shareList = view.findViewById(R.id.rv_share)
        cancelButton = view.findViewById(R.id.btn_cancel)
        extraContainer = view.findViewById(R.id.layout_extra_container)
        // A header view is added only if it is already set when the content view is created.
        headerView?.let {
            extraContainer?.addView(it)
        }
        return view
    }

    override fun onShown() {
        shareList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        shareList?.itemAnimator = b()
        shareList?.adapter = mAdapter
        cancelButton?.setOnClickListener {
            dismiss()
        }
        // The controller reads its callback at tap time, so the value copied here decides which
        // callback receives taps after the sheet is shown.
        mAdapter.shareCallback = shareCallback
        val list = mutableListOf<Any>()
        shareItems.forEach {
            // imageRes becomes the model's iconRes, while type and name pass through unchanged.
            list.add(ShareAdapter.Model(type = it.type, name = it.name, iconRes = it.imageRes))
        }
        mAdapter.b(list)
    }
}
