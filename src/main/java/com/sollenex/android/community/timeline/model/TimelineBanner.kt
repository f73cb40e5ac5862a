/*
 * Holds one banner's titles, button text, day and night image URLs, position, index and switch
 * flag, all set by Gson, since every setter is private. Reading a lateinit string whose key the
 * JSON lacked throws UninitializedPropertyAccessException.
 */
package com.sollenex.android.community.timeline.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TimelineBanner {
    @Expose
    var position = 0
        private set
    @Expose
    @SerializedName("imageUrl")
    lateinit var imageUrl : String
        private set
    @Expose
    @SerializedName("imageUrl_night")
    lateinit var imageUrlNight : String
        private set
    @Expose
    var index = 0
        private set
    @Expose
    lateinit var describe : String
        private set
    @Expose
    var switch = false
        private set
    @Expose
    lateinit var button : String
        private set
    @Expose
    @SerializedName("subTitle")
    lateinit var subTitle : String
        private set
    @Expose
    lateinit var title : String
        private set

    companion object
}
