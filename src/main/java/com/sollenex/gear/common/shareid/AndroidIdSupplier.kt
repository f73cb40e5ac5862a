package com.sollenex.gear.common.shareid

interface AndroidIdSupplier {
    fun supplyAndroidId2(): String?
}
