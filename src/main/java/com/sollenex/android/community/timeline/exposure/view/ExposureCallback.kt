/*
 * Lets code that holds an exposure view bind a tracker type, data and position to it.
 */
package com.sollenex.android.community.timeline.exposure.view

import com.sollenex.android.community.timeline.exposure.Exposable

interface ExposureCallback {
    /**
     * 曝光事件回调接口
     */
    fun onExposure(type: Int, data: Exposable, position: Int)

    companion object
}
