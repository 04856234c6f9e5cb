/*
 * Dagger factory that builds an ImageCategoryRepository from an Api and an ImageCategoryDao. It
 * asks both providers afresh on every get, so each call yields a new repository.
 */
package code.data.database.category;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageCategoryRepository_Factory implements Factory<ImageCategoryRepository> {
  private final Provider<Api> apiProvider;

  private final Provider<ImageCategoryDao> daoProvider;

  public ImageCategoryRepository_Factory(Provider<Api> apiProvider, Provider<ImageCategoryDao> daoProvider) {
    this.apiProvider = apiProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public ImageCategoryRepository get() {
    return provideInstance();
  }

  /**
   * Reads both providers at call time; whether the Api and the DAO are shared between repositories
   * depends on how those providers are scoped.
   */
  public ImageCategoryRepository provideInstance() {
    return new ImageCategoryRepository(apiProvider.get(), daoProvider.get());
  }

  public static ImageCategoryRepository_Factory create(Provider<Api> apiProvider, Provider<ImageCategoryDao> daoProvider) {
    return new ImageCategoryRepository_Factory(apiProvider, daoProvider);
  }
}
