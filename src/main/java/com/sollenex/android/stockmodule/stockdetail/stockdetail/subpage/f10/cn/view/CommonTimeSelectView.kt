/*
 * A frame layout that inflates a time selection row made of a container, a text view and an arrow
 * image. It also keeps a click listener, a position and a list of filter strings, which callers
 * can set.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.stockmodule.R

class CommonTimeSelectView : FrameLayout {

    private val mSelectView: LinearLayout by bindView(R.id.common_time_select_layout)
    private val tvSelect: TextView by bindView(R.id.common_time_select_text_view)
    private val mSelectArrow: ImageView by bindView(R.id.common_time_select_image_view)
    private var onItemClickListener: OnItemClickListener? = null
    var pos: Int = 0
    var filters: ArrayList<String> = ArrayList()

    /**
     * All three constructors inflate the same layout with this view as root, so the bound children
     * exist whether the view is created in code or from XML.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.widget_common_time_select_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.widget_common_time_select_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.widget_common_time_select_view, this)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {

    }
}
