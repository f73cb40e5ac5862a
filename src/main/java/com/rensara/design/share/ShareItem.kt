/*
 * Parcelable share option holding its share type, display name and image resource.
 */
package com.rensara.design.share

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ShareItem(
    @ShareUtils.ShareType @JvmField var type: String,
    @JvmField var name: String,
    @JvmField var imageRes: Int
) : Parcelable
