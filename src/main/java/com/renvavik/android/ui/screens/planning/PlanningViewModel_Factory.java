/*
 * Supplies PlanningViewModel instances via Dagger's Factory: it stores a PlanningRepository
 * provider, and get() asks it for a repository and forwards that to newInstance, which builds a
 * fresh view model.
 */
package com.renvavik.android.ui.screens.planning;

import com.renvavik.android.data.repository.PlanningRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlanningViewModel_Factory implements Factory<PlanningViewModel> {
  private final Provider<PlanningRepository> planningRepositoryProvider;

  public PlanningViewModel_Factory(Provider<PlanningRepository> planningRepositoryProvider) {
    this.planningRepositoryProvider = planningRepositoryProvider;
  }

  @Override
  public PlanningViewModel get() {
    return newInstance(planningRepositoryProvider.get());
  }

  public static PlanningViewModel_Factory create(
      Provider<PlanningRepository> planningRepositoryProvider) {
    return new PlanningViewModel_Factory(planningRepositoryProvider);
  }

  /**
   * Static, so callers that already hold a PlanningRepository can build the view model without a
   * factory or provider.
   */
  public static PlanningViewModel newInstance(PlanningRepository planningRepository) {
    return new PlanningViewModel(planningRepository);
  }
}
