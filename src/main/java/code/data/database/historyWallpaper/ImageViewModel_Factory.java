/*
 * Supplies ImageViewModel instances: each get asks both providers for their current values, the
 * Api first and then the HistoryRepository, and passes them to a new view model. The factory
 * caches nothing, so every get call yields a separate view model. The static create method only
 * stores the two providers.
 */
package code.data.database.historyWallpaper;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ImageViewModel_Factory implements Factory<ImageViewModel> {
  private final Provider<Api> apiProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  public ImageViewModel_Factory(Provider<Api> apiProvider,
      Provider<HistoryRepository> historyRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
  }

  @Override
  public ImageViewModel get() {
    return new ImageViewModel(apiProvider.get(), historyRepositoryProvider.get());
  }

  public static ImageViewModel_Factory create(Provider<Api> apiProvider,
      Provider<HistoryRepository> historyRepositoryProvider) {
    return new ImageViewModel_Factory(apiProvider, historyRepositoryProvider);
  }
}
