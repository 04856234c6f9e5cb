/*
 * Dagger factory that creates an ImageCategoryViewModel from the repository provider; every get
 * call constructs a new view model.
 */
package code.data.database.category;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageCategoryViewModel_Factory implements Factory<ImageCategoryViewModel> {
  private final Provider<ImageCategoryRepository> repositoryProvider;

  public ImageCategoryViewModel_Factory(Provider<ImageCategoryRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ImageCategoryViewModel get() {
    return provideInstance();
  }

  /**
   * The repository comes from the provider on each call, so each view model gets its own
   * repository unless that provider is scoped.
   */
  public ImageCategoryViewModel provideInstance() {
    return new ImageCategoryViewModel(repositoryProvider.get());
  }

  public static ImageCategoryViewModel_Factory create(Provider<ImageCategoryRepository> repositoryProvider) {
    return new ImageCategoryViewModel_Factory(repositoryProvider);
  }
}
