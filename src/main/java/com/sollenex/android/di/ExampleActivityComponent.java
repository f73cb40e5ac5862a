/*
 * Wires an ExampleActivity to a presenter. The builder creates the component, and its constructor
 * builds the presenter provider once from PresenterModule and ExampleModule.create(). Each later
 * inject call asks that provider for a presenter and hands it, together with the activity, to
 * ExampleActivityInjector.
 */
package com.sollenex.android.di;

import com.sollenex.android.onionexample.view.ExampleActivity;
import com.sollenex.android.onionexample.view.ExampleActivityInjector;

import javax.inject.Provider;

public final class ExampleActivityComponent implements PageComponent {
  private Provider<com.sollenex.android.onionexample.presenter.ExamplePresenter> dependencyProvider;

  private ExampleActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Runs from the constructor, so dependencyProvider is set before any inject call can reach it.
   */
  private void initialize(final Builder builder) {
    this.dependencyProvider =
        dagger.internal.a_2
            .a(
                com.sollenex.android.onionexample.presenter.PresenterModule.providePresenter(
                    com.sollenex.android.onionexample.model.ExampleModule.create()));
  }

  @Override
  public void inject(ExampleActivity activity) {
    injectExampleActivity(activity);
  }

  /**
   * Returns the instance it was given, but inject ignores that return value.
   */
  private ExampleActivity injectExampleActivity(ExampleActivity instance) {
    ExampleActivityInjector.inject(instance,  this.dependencyProvider.get());
    return instance;
  }

  public static final class Builder {
    private Builder() {
    }

    public PageComponent build() {
      return new ExampleActivityComponent(this);
    }
  }
}
