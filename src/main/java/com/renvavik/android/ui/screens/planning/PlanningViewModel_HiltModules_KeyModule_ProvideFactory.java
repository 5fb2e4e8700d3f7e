package com.renvavik.android.ui.screens.planning;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Stateless factory for the PlanningViewModel key string; create() always returns the one shared
 * instance.
 */
public final class PlanningViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PlanningViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails at runtime if the module method ever returns null.
    return Preconditions.checkNotNullFromProvides(PlanningViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class defers creating the singleton until create() first runs.
   */
  private static final class InstanceHolder {
    private static final PlanningViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlanningViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
