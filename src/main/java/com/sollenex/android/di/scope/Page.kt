/*
 * A javax.inject scope annotation, kept at runtime, that PageComponent carries.
 */
package com.sollenex.android.di.scope

import javax.inject.Scope

@Scope
@MustBeDocumented
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Page
