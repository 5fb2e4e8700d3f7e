package com.renvavik.android.ui.screens.special;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Holds the Hilt modules registering SpecialEventsViewModel; never instantiated.
 */
public final class SpecialEventsViewModel_HiltModules {
  private SpecialEventsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key string must match KeyModule's returned string exactly.
     */
    @Binds
    @IntoMap
    @StringKey("com.renvavik.android.ui.screens.special.SpecialEventsViewModel")
    public abstract ViewModel binds(SpecialEventsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.renvavik.android.ui.screens.special.SpecialEventsViewModel";
    }
  }
}
