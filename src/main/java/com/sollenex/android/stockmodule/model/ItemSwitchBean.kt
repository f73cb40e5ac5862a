package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.SerializedName

/**
 * One switch of the abnormal-move and event notice settings (/v5/stock/group/setting/list): its
 * type, its name, on (1) or off (0) and the time it was last changed, which decides whether the
 * local or the server copy is newer.
 */
data class ItemSwitchBean(
    @SerializedName("type") var type: String = "",
    @SerializedName("name") var name: String? = null,
    @SerializedName("on_off") var onOff: Int = 0,
    @SerializedName("update_time") var updateTime: Long = 0L
) {
    /** a copy for the Java callers, which keep an unchanged list beside the edited one */
    fun copy(): ItemSwitchBean = ItemSwitchBean(type, name, onOff, updateTime)
}
