/*
 * Creates CleanerMemoryPresenter instances by constructor injection through a raw Dagger Factory,
 * so get() returns Object and createPresenter() is the typed path. Every call builds a new
 * presenter around a FindTrashTask fetched from the provider at that moment.
 */
package code.ui.main_section_cleaner.memory;

import code.jobs.task.cleaner.FindTrashTask;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CleanerMemoryPresenter_Factory implements Factory {
  private final Provider<FindTrashTask> findTrashTaskProvider;

  public CleanerMemoryPresenter_Factory(Provider<FindTrashTask> findTrashTaskProvider) {
    this.findTrashTaskProvider = findTrashTaskProvider;
  }

  @Override
  public Object get() {
    return createPresenter();
  }

  public CleanerMemoryPresenter createPresenter() {
    return new CleanerMemoryPresenter(findTrashTaskProvider.get());
  }

  public static CleanerMemoryPresenter_Factory create(
      Provider<FindTrashTask> findTrashTaskProvider) {
    return new CleanerMemoryPresenter_Factory(findTrashTaskProvider);
  }
}
