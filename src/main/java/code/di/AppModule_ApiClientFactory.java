/*
 * Dagger factory that yields the ApiClient. Each get() first asks its provider for a RestClient,
 * then passes it to AppModule.provideApiClient and returns what the module gives back.
 */
package code.di;

import code.network.api.ApiClient;
import code.network.api.RestClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ApiClientFactory implements Factory<ApiClient> {
  private final AppModule module;

  private final Provider<RestClient> restClientProvider;

  public AppModule_ApiClientFactory(AppModule module, Provider<RestClient> restClientProvider) {
    this.module = module;
    this.restClientProvider = restClientProvider;
  }

  @Override
  public ApiClient get() {
    // The RestClient provider is asked again on every call. A null from provideApiClient makes
    // Preconditions.checkNotNull throw a NullPointerException with this message, because the
    // binding is not marked nullable.
    return Preconditions.checkNotNull(module.provideApiClient(restClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ApiClientFactory create(AppModule module,
      Provider<RestClient> restClientProvider) {
    return new AppModule_ApiClientFactory(module, restClientProvider);
  }
}
