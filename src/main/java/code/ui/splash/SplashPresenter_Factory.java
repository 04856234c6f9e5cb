/*
 * Dagger factory for SplashPresenter, whose only dependency is the Api. get() asks the provider
 * for an Api and builds a new presenter, and newInstance does the same with an Api already in
 * hand.
 */
package code.ui.splash;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashPresenter_Factory implements Factory<SplashPresenter> {
  private final Provider<Api> apiServiceProvider;

  public SplashPresenter_Factory(Provider<Api> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SplashPresenter get() {
    return new SplashPresenter(apiServiceProvider.get());
  }

  public static SplashPresenter_Factory create(Provider<Api> apiServiceProvider) {
    return new SplashPresenter_Factory(apiServiceProvider);
  }

  public static SplashPresenter newInstance(Api apiService) {
    return new SplashPresenter(apiService);
  }
}
