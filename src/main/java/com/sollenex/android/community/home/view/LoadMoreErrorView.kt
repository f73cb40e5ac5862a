/*
 * Footer view for a failed load-more: it inflates its layout into itself and exposes that layout's
 * text view so callers can set the message.
 */
package com.sollenex.android.community.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sollenex.android.R

class LoadMoreErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    var errorText: TextView

    init {
        View.inflate(context, R.layout.load_more_error_view, this)
        errorText = findViewById<TextView>(R.id.error_text)!!
    }
}
