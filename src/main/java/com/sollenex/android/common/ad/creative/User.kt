/*
 * Holds the user shown in a creative: a name as Text and an Image.
 */
package com.sollenex.android.common.ad.creative

import com.google.gson.annotations.Expose
import com.sollenex.android.common.ad.creative.element.Image
import com.sollenex.android.common.ad.creative.element.Text

data class User(
    @Expose val name: Text,
    @Expose val image: Image
)
