/*
 * Creates CleanerCoolerPresenter instances by constructor injection through a raw Dagger Factory,
 * so get() returns Object while createPresenter() is typed. Each call takes a
 * CalculateTemperatureCpuTask from the provider.
 */
package code.ui.main_section_cleaner.cooler;

import code.jobs.task.cleaner.CalculateTemperatureCpuTask;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CleanerCoolerPresenter_Factory implements Factory {
  private final Provider<CalculateTemperatureCpuTask> temperatureTaskProvider;

  public CleanerCoolerPresenter_Factory(
      Provider<CalculateTemperatureCpuTask> temperatureTaskProvider) {
    this.temperatureTaskProvider = temperatureTaskProvider;
  }

  @Override
  public Object get() {
    return createPresenter();
  }

  public CleanerCoolerPresenter createPresenter() {
    // Because the provider is queried per call, sharing one task across presenters depends on the
    // provider's scoping.
    return new CleanerCoolerPresenter(temperatureTaskProvider.get());
  }

  public static CleanerCoolerPresenter_Factory create(
      Provider<CalculateTemperatureCpuTask> temperatureTaskProvider) {
    return new CleanerCoolerPresenter_Factory(temperatureTaskProvider);
  }
}
