/*
 * Exception holding an Int code beside a message, both exposed as properties.
 */
package com.rensara.framework

class NotExistException(val code: Int, val msg: String) : Exception(msg)
