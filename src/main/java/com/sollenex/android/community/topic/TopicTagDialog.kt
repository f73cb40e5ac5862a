/*
 * Shows a full-screen dialog over a dimmed window with a topic's image, title and content. The
 * constructor keeps the activity and texts, and onCreate sets up the window and then calls
 * setupViews to fill the views. The content gets collapseText appended in a highlight colour, and
 * a "#...#" title loses its outer hash marks. Tapping the root view closes the dialog.
 */
package com.sollenex.android.community.topic

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView

class TopicTagDialog(context: AppCompatActivity, imgUrl: String, title: String, content: String) :
        Dialog(context, R.style.FullScreen_Dialog) {
    private val topicImg: NetImageView by bindView(R.id.topic_image)
    private val tagTitle: AutoAdjustSizeTextView by bindView(R.id.tag_title)
    private val tagContent: TextView by bindView(R.id.tag_content)
    private val rootView: View by bindView(R.id.root_view)
    /**
     * Appended after the content in its own colour, as the label for closing the dialog.
     */
    private val collapseText = "收起"

    private var activity: AppCompatActivity = context
    private var imageUrl: String? = imgUrl
    private var title: String? = title
    private var content: String? = content

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android needs window features requested before setContentView, so this line has to come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.topic_content_detail_dialog)

        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // Translucent black fill, so the screen behind stays visible but dimmed.
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
            // With these flags and a transparent status bar, the dialog lays out under the status
            // bar and the dim fill covers it.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
        }

        setupViews()
    }

    private fun setupViews() {
        // With null or empty content, tagContent keeps its layout text and no collapse label is
        // added.
        if (!TextUtils.isEmpty(content)) {
            val builder = SpannableStringBuilder()
            builder.append(content)
            // length1 is where collapseText starts: content "abc" gives a coloured span from 3 to
            // 5.
            val length1 = content!!.length
            builder.append(collapseText)
            val length2 = builder.length
            val span = ForegroundColorSpan(Color.parseColor("#3B7EEE"))
            // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would also take the
            // colour.
            builder.setSpan(span, length1, length2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            tagContent.text = builder
        }

        topicImg.loadImage(imageUrl)
        tagTitle.text = stripHashTags(title)

        rootView.setOnClickListener {
            dismiss()
        }
    }

    // turns "#topic#" into "topic"
    private fun stripHashTags(s: String?): String? {
        if (!TextUtils.isEmpty(s)) {
            // The length check keeps "#" and "##" as they are; for "#", substring(1, 0) would
            // throw. "#ab#" becomes "ab".
            if (s!!.length > 2 && s.first() == '#' && s.last() == '#') {
                return s.substring(1, s.length - 1)
            }
        }

        return s
    }
}
