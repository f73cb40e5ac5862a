/*
 * Shows a post's header image and HTML title, and lets the title's text size change later. bind
 * loads coverPic into the NetImageView and sets the parsed title, then applies the size through
 * setFontSize. setFontSize is also public, so callers can rescale the title without binding again.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.commonui.text.TextSizeUtil as TextSizeHelper
import com.sollenex.android.community.model.Status

/**
 * 头图+标题
 */
class PDCoverView(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {
    /**
     * Holds the size level last passed to bind or setFontSize; it starts at 1.
     */
    private var fontSize: Int = 1

    init {
        View.inflate(context, R.layout.post_detail_cover_view, this)
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun bind(status: Status, size: Int) {
        this.fontSize = size

        val coverImage = findViewById<NetImageView>(R.id.cover_image)!!
        coverImage.loadImage(status.coverPic)

        val titleView = findViewById<TextView>(R.id.post_title)!!
        // The title is parsed as HTML, so markup in it shows as styled text instead of raw tags.
        titleView.text = SNBHtmlUtil.fromHtml(status.title, context)

        setFontSize(size)
    }

    fun setFontSize(size: Int) {
        this.fontSize = size
        val titleView = findViewById<TextView>(R.id.post_title)!!
        if (titleView != null) {
            // TextSizeHelper.applyTextSize turns the level into the title view's actual text size.
            TextSizeHelper.applyTextSize(titleView, size)
        }
    }

}
