/*
 * Describes one permission entry: a permission value, an icon resource id, a display name and an
 * optional description. Equality and hashing use all four fields.
 */
package com.sollenex.android.common.model

import com.google.gson.annotations.Expose

data class PermissionItem(
    @Expose
    val value: String,
    @Expose
    val iconResId: Int,
    @Expose
    val name: String,
    @Expose
    val description: String?
) {


    override fun equals(other: Any?) = if (this === other)
        true
    else if (other is PermissionItem)
        value == other.value && iconResId == other.iconResId
                && name == other.name
                && description == other.description
    else
        false

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + iconResId
        result = 31 * result + name.hashCode()
        // Only description may be null; a null description adds 0, so it still matches equals.
        result = 31 * result + (description?.hashCode() ?: 0)

        return result
    }
}
