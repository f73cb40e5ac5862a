/*
 * Holds the ShareType annotation, which is kept only in source and not in compiled classes.
 */
package com.rensara.design.share

class ShareUtils {

    companion object

    @Retention(AnnotationRetention.SOURCE)
    annotation class ShareType
}
