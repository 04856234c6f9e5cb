/*
 * Builds a new FilesPCPresenter on each get() call and passes it the Api its provider returns.
 */
package code.ui.main_section_manager.filesTransferOnPC;

import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilesPCPresenter_Factory implements Factory<FilesPCPresenter> {
  private final Provider<Api> apiProvider;

  public FilesPCPresenter_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FilesPCPresenter get() {
    // The provider is asked on each call, so whether presenters share an Api is up to that
    // provider.
    return new FilesPCPresenter(apiProvider.get());
  }

  public static FilesPCPresenter_Factory create(Provider<Api> apiProvider) {
    return new FilesPCPresenter_Factory(apiProvider);
  }
}
