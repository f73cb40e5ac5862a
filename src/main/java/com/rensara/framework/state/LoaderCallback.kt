/*
 * Receives the outcome of a loader run: success, or the exception that stopped it.
 */
package com.rensara.framework.state

interface LoaderCallback {

    fun onSuccess()

    fun onError(e: Exception)

}
