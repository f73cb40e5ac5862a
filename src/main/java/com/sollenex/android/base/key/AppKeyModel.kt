/*
 * Holds eight mutable credential strings that AppKeys fills from a bundled properties file,
 * exposed to Java as plain fields.
 */
package com.sollenex.android.base.key

data class AppKeyModel(

    @JvmField var umengReleaseKey: String,

    @JvmField var googleKey: String,

    @JvmField var buglyDebugAppId: String,

    @JvmField var buglyDebugAppKey: String,

    @JvmField var buglyReleaseAppId: String,

    @JvmField var buglyReleaseAppKey: String,

    @JvmField var miPushID: String,

    @JvmField var miPushKey: String,
)
