/*
 * Exception that carries an Int code and its message as readable properties.
 */
package com.rensara.framework

class IllegalParamsException(val code: Int, val msg: String) : Exception(msg)
