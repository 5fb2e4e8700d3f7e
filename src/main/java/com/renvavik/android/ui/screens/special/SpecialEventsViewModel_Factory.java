/*
 * Supplies SpecialEventsViewModel instances via Dagger's Factory: it keeps a provider of the
 * Android Application, and get() takes the Application from it and passes it to newInstance, which
 * constructs the view model.
 */
package com.renvavik.android.ui.screens.special;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpecialEventsViewModel_Factory implements Factory<SpecialEventsViewModel> {
  private final Provider<Application> applicationProvider;

  public SpecialEventsViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SpecialEventsViewModel get() {
    // A new view model is created on every call.
    return newInstance(applicationProvider.get());
  }

  public static SpecialEventsViewModel_Factory create(Provider<Application> applicationProvider) {
    return new SpecialEventsViewModel_Factory(applicationProvider);
  }

  public static SpecialEventsViewModel newInstance(Application application) {
    return new SpecialEventsViewModel(application);
  }
}
