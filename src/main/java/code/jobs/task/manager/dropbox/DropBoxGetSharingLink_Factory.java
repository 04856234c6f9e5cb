/*
 * Supplies DropBoxGetSharingLink instances to the Dagger graph by taking a MainThread and an
 * Executor from its two providers and handing both to the constructor.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxGetSharingLink_Factory implements Factory<DropBoxGetSharingLink> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxGetSharingLink_Factory(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Each call builds a new object and asks both providers again, so whether instances share a
   * MainThread or Executor depends on how those providers are scoped.
   */
  @Override
  public DropBoxGetSharingLink get() {
    return new DropBoxGetSharingLink(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Stores the providers without calling them, so resolution waits until get().
   */
  public static DropBoxGetSharingLink_Factory create(
      Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new DropBoxGetSharingLink_Factory(mainThreadProvider, executorProvider);
  }
}
