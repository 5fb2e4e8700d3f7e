/*
 * Supplies OnboardingViewModel instances via Dagger's Factory: it keeps an AuthRepository provider
 * and, on each get() call, pulls a repository from it and passes it to newInstance, which calls
 * the view model constructor.
 */
package com.renvavik.android.ui.screens.onboarding;

import com.renvavik.android.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public OnboardingViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // The provider is queried here, not when the factory is built, so each call resolves it anew.
    return newInstance(authRepositoryProvider.get());
  }

  public static OnboardingViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new OnboardingViewModel_Factory(authRepositoryProvider);
  }

  public static OnboardingViewModel newInstance(AuthRepository authRepository) {
    return new OnboardingViewModel(authRepository);
  }
}
