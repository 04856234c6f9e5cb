/*
 * Obtains the ImageCategoryDao by passing the AppDatabase from its provider to the module's
 * provideImageCategoryDao each time get is called. If the module returns null, the check throws
 * with a fixed message. The constructor and create only store the module and the provider, so the
 * database is first requested when get runs.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.category.ImageCategoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideImageCategoryDaoFactory implements Factory<ImageCategoryDao> {
  private final AppModule module;

  private final Provider<AppDatabase> appDatabaseProvider;

  public AppModule_ProvideImageCategoryDaoFactory(AppModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public ImageCategoryDao get() {
    return Preconditions.checkNotNull(module.provideImageCategoryDao(appDatabaseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvideImageCategoryDaoFactory create(AppModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    return new AppModule_ProvideImageCategoryDaoFactory(module, appDatabaseProvider);
  }
}
