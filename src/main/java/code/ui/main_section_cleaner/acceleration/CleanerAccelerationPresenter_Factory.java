/*
 * Creates CleanerAccelerationPresenter instances by constructor injection through a raw Dagger
 * Factory, so get() returns Object. Every call pulls a GetRunningProcessesTask from the provider
 * and hands it to a new presenter.
 */
package code.ui.main_section_cleaner.acceleration;

import code.jobs.task.cleaner.GetRunningProcessesTask;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CleanerAccelerationPresenter_Factory implements Factory {
  private final Provider<GetRunningProcessesTask> processTaskProvider;

  public CleanerAccelerationPresenter_Factory(
      Provider<GetRunningProcessesTask> processTaskProvider) {
    this.processTaskProvider = processTaskProvider;
  }

  @Override
  public Object get() {
    return createPresenter();
  }

  public CleanerAccelerationPresenter createPresenter() {
    // The provider is read on each call, so whether presenters share one task depends on how that
    // provider is scoped.
    return new CleanerAccelerationPresenter(processTaskProvider.get());
  }

  public static CleanerAccelerationPresenter_Factory create(
      Provider<GetRunningProcessesTask> processTaskProvider) {
    return new CleanerAccelerationPresenter_Factory(processTaskProvider);
  }
}
