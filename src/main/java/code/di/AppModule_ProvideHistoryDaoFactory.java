/*
 * Obtains the HistoryDao by passing the AppDatabase from its provider to the module's
 * provideHistoryDao on every get call. A null from the module raises an exception with a fixed
 * message, so no null DAO is returned. The database provider is asked only inside get and never in
 * the constructor, so building the factory does not touch the database.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.historyWallpaper.HistoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideHistoryDaoFactory implements Factory<HistoryDao> {
  private final AppModule module;

  private final Provider<AppDatabase> appDatabaseProvider;

  public AppModule_ProvideHistoryDaoFactory(AppModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public HistoryDao get() {
    return Preconditions.checkNotNull(module.provideHistoryDao(appDatabaseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvideHistoryDaoFactory create(AppModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    return new AppModule_ProvideHistoryDaoFactory(module, appDatabaseProvider);
  }
}
