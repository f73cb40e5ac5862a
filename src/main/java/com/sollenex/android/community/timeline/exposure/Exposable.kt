package com.sollenex.android.community.timeline.exposure

/**
 * 可以被上报为曝光事件的item
 */
interface Exposable
