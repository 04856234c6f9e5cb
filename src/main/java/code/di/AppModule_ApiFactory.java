/*
 * Dagger factory for the Api binding, the step after AppModule_ApiClientFactory in the chain
 * RestClient to ApiClient to Api. get() takes an ApiClient from its provider and hands it to
 * AppModule.provideApi.
 */
package code.di;

import code.network.api.Api;
import code.network.api.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ApiFactory implements Factory<Api> {
  private final AppModule module;

  private final Provider<ApiClient> apiClientProvider;

  public AppModule_ApiFactory(AppModule module, Provider<ApiClient> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public Api get() {
    // If provideApi returns null, this throws a NullPointerException with the message instead of
    // letting null reach the classes that get the Api injected.
    return Preconditions.checkNotNull(module.provideApi(apiClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ApiFactory create(AppModule module,
      Provider<ApiClient> apiClientProvider) {
    return new AppModule_ApiFactory(module, apiClientProvider);
  }
}
