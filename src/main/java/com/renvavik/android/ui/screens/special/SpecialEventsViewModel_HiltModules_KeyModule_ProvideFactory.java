package com.renvavik.android.ui.screens.special;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Stateless factory for the SpecialEventsViewModel key; create() always returns the same shared
 * instance.
 */
public final class SpecialEventsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SpecialEventsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the module method returns null rather than passing null on.
    return Preconditions.checkNotNullFromProvides(SpecialEventsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Lazily creates the singleton the first time create() is called.
   */
  private static final class InstanceHolder {
    private static final SpecialEventsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SpecialEventsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
