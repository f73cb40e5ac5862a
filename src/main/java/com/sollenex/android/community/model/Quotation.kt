/*
 * Holds a named quotation and renders both fields as a quoted key-value string.
 */
package com.sollenex.android.community.model

class Quotation(var name: String, var quotation: String) {
    override fun toString(): String {
        return "{\"name\"=\"$name\", \"quotation\"=\"$quotation\"}"
    }
}
