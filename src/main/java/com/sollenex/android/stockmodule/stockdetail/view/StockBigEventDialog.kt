/*
 * A bottom dialog with a fixed layout whose only behaviour is a cancel button that dismisses it.
 * The window gets a transparent background and, from API 21, a translucent status bar.
 */
package com.sollenex.android.stockmodule.stockdetail.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.sollenex.android.commonui.widget.BottomDialog
import com.sollenex.android.stockmodule.R

class StockBigEventDialog : BottomDialog {
    /**
     * Theme id 0 is passed through to BottomDialog unchanged.
     */
    constructor(context: Context) : this(context, 0)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since Android rejects window feature requests after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.view_big_event_dialog)
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(0))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            // Looked up through the window after setContentView. A layout without tv_cancel throws
            // here.
            it.findViewById<View>(R.id.tv_cancel)!!.setOnClickListener {
                dismiss()
            }
        }

    }
}
