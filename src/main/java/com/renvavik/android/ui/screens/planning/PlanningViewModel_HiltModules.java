package com.renvavik.android.ui.screens.planning;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Container for the Hilt modules that register PlanningViewModel; never instantiated.
 */
public final class PlanningViewModel_HiltModules {
  private PlanningViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key and the string returned by KeyModule must stay identical for lookup by class name.
     */
    @Binds
    @IntoMap
    @StringKey("com.renvavik.android.ui.screens.planning.PlanningViewModel")
    public abstract ViewModel binds(PlanningViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.renvavik.android.ui.screens.planning.PlanningViewModel";
    }
  }
}
