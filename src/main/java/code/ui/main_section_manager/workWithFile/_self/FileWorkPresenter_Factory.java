/*
 * Builds a new FileWorkPresenter on every get() call around the CopyMoveTask its provider returns;
 * create is a static shortcut for the constructor.
 */
package code.ui.main_section_manager.workWithFile._self;

import code.jobs.task.manager.CopyMoveTask;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileWorkPresenter_Factory implements Factory<FileWorkPresenter> {
  private final Provider<CopyMoveTask> copyMoveTaskProvider;

  public FileWorkPresenter_Factory(Provider<CopyMoveTask> copyMoveTaskProvider) {
    this.copyMoveTaskProvider = copyMoveTaskProvider;
  }

  @Override
  public FileWorkPresenter get() {
    // Whether presenters share one CopyMoveTask depends on the provider, which is queried on each
    // call.
    return new FileWorkPresenter(copyMoveTaskProvider.get());
  }

  public static FileWorkPresenter_Factory create(Provider<CopyMoveTask> copyMoveTaskProvider) {
    return new FileWorkPresenter_Factory(copyMoveTaskProvider);
  }
}
