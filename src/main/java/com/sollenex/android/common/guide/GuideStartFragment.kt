/*
 * Shows the opening guide page and forwards skip and next taps to the inherited listener. When the
 * host activity is created, texts from the guide config are applied before the two click handlers
 * are attached.
 */
package com.sollenex.android.common.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.common.format.JsonHelper

class GuideStartFragment : GuideBaseFragment() {

    private val skipView: TextView by bindView(R.id.tv_skip)
    private val nextView: TextView by bindView(R.id.tv_next)
    private val titleView: TextView by bindView(R.id.tv_title)
    private val subTitleView: TextView by bindView(R.id.tv_subtitle)
    private val buttonDescription: TextView by bindView(R.id.tv_button_description)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide_start, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindTexts()
        skipView.setOnClickListener { listener?.onSkip() }
        nextView.setOnClickListener { listener?.onNext() }
    }

    /**
     * The cast requires the host to be GuideInterestedActivity; when the config is null this
     * returns early, leaving the layout's texts. Each key missing from the config falls back to
     * its built-in text, and the title key is read as "startTile".
     */
    private fun bindTexts() {
        val parent = activity as GuideInterestedActivity
        val texts = parent.getGuideConfig() ?: return
        titleView.text = JsonHelper.getString(texts, "startTile", "添加一只你最关注的股票")
        subTitleView.text = JsonHelper.getString(texts, "startSubTitle", "获得更精准的内容推荐")
        nextView.text = JsonHelper.getString(texts, "button", "快速添加")
        buttonDescription.text = JsonHelper.getString(texts, "buttonDescription", "首页为你推荐相关内容助你决策")
    }
    /**
     * Only calls super; no extra cleanup.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
