/*
 * Dagger component in the Page scope that can inject dependencies into ExampleActivity.
 */
package com.sollenex.android.di

import com.sollenex.android.di.scope.Page
import com.sollenex.android.onionexample.view.ExampleActivity
import dagger.Component

@Component
@Page
interface PageComponent {
    fun inject(activity: ExampleActivity)
}
