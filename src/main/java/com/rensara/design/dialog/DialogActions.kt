/*
 * Callback contract with one hook each for primary, secondary and neutral actions.
 */
package com.rensara.design.dialog

interface DialogActions {
    fun onPrimary()
    fun onSecondary()
    fun onNeutral()
}
