/*
 * Keeps a weak reference to a context and the phone state and external storage write permissions
 * to request.
 */
package com.sollenex.android.common.splash

import android.Manifest
import android.content.Context
import java.lang.ref.WeakReference

/**
 * 启动页弹框,请求授权
 */
class PermissionDialog(context : Context){

    private val contextRef = WeakReference(context)

    private val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

}
