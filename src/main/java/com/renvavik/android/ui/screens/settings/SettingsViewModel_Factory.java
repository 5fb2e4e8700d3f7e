/*
 * Supplies SettingsViewModel instances via Dagger's Factory, wiring in five dependencies: an
 * Android Context, PreferencesManager, AuthRepository, WeekPlanningRepository and RhythmDatabase.
 * The constructor and create() only store the five providers; get() asks each provider for its
 * value and passes all of them to newInstance, which calls the view model constructor, so a new
 * SettingsViewModel is made on every get() call.
 */
package com.renvavik.android.ui.screens.settings;

import android.content.Context;

import com.renvavik.android.data.local.PreferencesManager;
import com.renvavik.android.data.local.RhythmDatabase;
import com.renvavik.android.data.repository.AuthRepository;
import com.renvavik.android.data.repository.WeekPlanningRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<WeekPlanningRepository> weekPlanningRepositoryProvider;

  private final Provider<RhythmDatabase> databaseProvider;

  /**
   * No provider is called here, so building the factory does not yet create any dependency.
   */
  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<WeekPlanningRepository> weekPlanningRepositoryProvider,
      Provider<RhythmDatabase> databaseProvider) {
    this.contextProvider = contextProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.weekPlanningRepositoryProvider = weekPlanningRepositoryProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Providers are queried left to right each time get() runs, Context first and RhythmDatabase
    // last.
    return newInstance(contextProvider.get(), preferencesManagerProvider.get(), authRepositoryProvider.get(), weekPlanningRepositoryProvider.get(), databaseProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<WeekPlanningRepository> weekPlanningRepositoryProvider,
      Provider<RhythmDatabase> databaseProvider) {
    return new SettingsViewModel_Factory(contextProvider, preferencesManagerProvider, authRepositoryProvider, weekPlanningRepositoryProvider, databaseProvider);
  }

  /**
   * Public and static, so a SettingsViewModel can be built from already resolved dependencies
   * without any provider.
   */
  public static SettingsViewModel newInstance(Context context,
      PreferencesManager preferencesManager, AuthRepository authRepository,
      WeekPlanningRepository weekPlanningRepository, RhythmDatabase database) {
    return new SettingsViewModel(context, preferencesManager, authRepository, weekPlanningRepository, database);
  }
}
