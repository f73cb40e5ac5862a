/*
 * Shows a live room's title and description from its own inflated layout. All three constructors
 * inflate the same layout, and setInfo fills both text views and sets the top padding of the root
 * view.
 */
package com.sollenex.android.live.biz.home.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R

/**
 * 直播信息区域
 */
class LiveDescInfoView : RelativeLayout {

  private val mLiveTitleView: TextView by bindView(R.id.live_desc_title)

  private val mLiveDescView: TextView by bindView(R.id.live_desc_view)

  private val mRootView by bindView<RelativeLayout>(R.id.root_view)

  constructor(context: Context?) : super(context) {
    View.inflate(context, R.layout.live_desc_info_view, this)
  }

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    View.inflate(context, R.layout.live_desc_info_view, this)
  }

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr) {
    View.inflate(context, R.layout.live_desc_info_view, this)
  }

  /**
   * Sets the top padding of the inner root view and zeroes its left, right and bottom padding. A
   * null title or desc clears that text.
   */
  fun setInfo(title: String?, desc: String?, topPadding:Int) {
    mLiveTitleView.text = title
    mLiveDescView.text = desc
    mRootView.setPadding(0, topPadding, 0,0)
  }
}
