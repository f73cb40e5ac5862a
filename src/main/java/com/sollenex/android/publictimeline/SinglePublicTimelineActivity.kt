/*
 * Opens a public timeline screen fixed to one category. onCreate writes the fragment class and a
 * bundle holding a PublicTimelineCategory with id 115 into its own intent extras, then calls the
 * base onCreate and sets the screen title.
 */
package com.sollenex.android.publictimeline

import android.os.Bundle
import com.sollenex.android.R
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.common.SingleFragmentActivity
import com.sollenex.business.community.model.PublicTimelineCategory
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2 as PublicTimelineFragment

/**
 * 公共时间线页面
 */
class SinglePublicTimelineActivity : SingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("extra.fragment", PublicTimelineFragment::class.java)
        val param = Bundle()
        val cmyCategory = PublicTimelineCategory(115, "科创板", "")
        param.putParcelable("extra_category", cmyCategory)
        intent.putExtra("extra.param", param)

        super.onCreate(savedInstanceState)
        title = "科创板资讯"
    }

    override fun applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
            // Returning here skips the base theme, so the night style set just above stays in
            // force.
            return
        }
        super.applyTheme()
    }

}
