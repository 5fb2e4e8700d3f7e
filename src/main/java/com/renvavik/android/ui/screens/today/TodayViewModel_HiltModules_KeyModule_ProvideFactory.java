package com.renvavik.android.ui.screens.today;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Stateless factory for the TodayViewModel key; create() always returns one shared instance.
 */
public final class TodayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TodayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the module method yields null.
    return Preconditions.checkNotNullFromProvides(TodayViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder defers creating the singleton until first use.
   */
  private static final class InstanceHolder {
    private static final TodayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TodayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
