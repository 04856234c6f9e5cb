/*
 * Builds a new HistoryRepository on each get call, taking the HistoryDao from the supplied
 * provider at that moment. The static create method only wraps the provider and constructs
 * nothing.
 */
package code.data.database.historyWallpaper;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HistoryRepository_Factory implements Factory<HistoryRepository> {
  private final Provider<HistoryDao> daoProvider;

  public HistoryRepository_Factory(Provider<HistoryDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public HistoryRepository get() {
    return new HistoryRepository(daoProvider.get());
  }

  public static HistoryRepository_Factory create(Provider<HistoryDao> daoProvider) {
    return new HistoryRepository_Factory(daoProvider);
  }
}
