/*
 * Base class for guide screens: a host hands it a step listener through the overridable
 * setStepListener, and any caller can read it back but not replace it directly.
 */
package com.sollenex.android.common.guide

import androidx.fragment.app.Fragment
import com.sollenex.android.common.guide.GuideInterestedActivity.GuideStepListener

abstract class GuideBaseFragment : Fragment() {
    var listener: GuideStepListener? = null
        private set

    open fun setStepListener(listener: GuideStepListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
