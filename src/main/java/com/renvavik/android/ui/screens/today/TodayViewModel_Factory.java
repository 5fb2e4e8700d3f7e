/*
 * Supplies TodayViewModel instances via Dagger's Factory, combining an Android Context,
 * WeekPlanningRepository, PlanningRepository and PreferencesManager. The constructor and create()
 * only keep the four providers; get() resolves each one and passes the values to newInstance,
 * which calls the TodayViewModel constructor. No instance is cached, so every get() call returns a
 * new view model.
 */
package com.renvavik.android.ui.screens.today;

import android.content.Context;

import com.renvavik.android.data.local.PreferencesManager;
import com.renvavik.android.data.repository.PlanningRepository;
import com.renvavik.android.data.repository.WeekPlanningRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TodayViewModel_Factory implements Factory<TodayViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<WeekPlanningRepository> weekPlanningRepositoryProvider;

  private final Provider<PlanningRepository> planningRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  /**
   * Stores providers only; the dependencies are looked up later, inside get().
   */
  public TodayViewModel_Factory(Provider<Context> contextProvider,
      Provider<WeekPlanningRepository> weekPlanningRepositoryProvider,
      Provider<PlanningRepository> planningRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.weekPlanningRepositoryProvider = weekPlanningRepositoryProvider;
    this.planningRepositoryProvider = planningRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public TodayViewModel get() {
    // Arguments are evaluated left to right, so the Context provider is queried first and
    // PreferencesManager last.
    return newInstance(contextProvider.get(), weekPlanningRepositoryProvider.get(), planningRepositoryProvider.get(), preferencesManagerProvider.get());
  }

  public static TodayViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WeekPlanningRepository> weekPlanningRepositoryProvider,
      Provider<PlanningRepository> planningRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new TodayViewModel_Factory(contextProvider, weekPlanningRepositoryProvider, planningRepositoryProvider, preferencesManagerProvider);
  }

  /**
   * Parameter order must match the TodayViewModel constructor it calls, and get() passes values in
   * this same order.
   */
  public static TodayViewModel newInstance(Context context,
      WeekPlanningRepository weekPlanningRepository, PlanningRepository planningRepository,
      PreferencesManager preferencesManager) {
    return new TodayViewModel(context, weekPlanningRepository, planningRepository, preferencesManager);
  }
}
