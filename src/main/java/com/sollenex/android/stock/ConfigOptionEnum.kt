/*
 * Two option kinds, each carrying its display label in des.
 */
package com.sollenex.android.stock

enum class ConfigOptionEnum(val des:String){
    CHANGES("自选异动"),BIGEVENT("自选大事")
}
