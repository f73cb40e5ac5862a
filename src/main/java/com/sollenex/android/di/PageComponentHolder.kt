/*
 * Holds one PageComponent that setComponent stores; calling getComponent before any set throws
 * UninitializedPropertyAccessException.
 */
package com.sollenex.android.di

object PageComponentHolder {
    private lateinit var pageComponent: PageComponent

    fun setComponent(appComponent: PageComponent) {
        pageComponent = appComponent
    }

    fun getComponent(): PageComponent {
        return pageComponent
    }
}
