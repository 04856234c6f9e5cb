/*
 * Dagger factory for DetailsPresenter, which has no dependencies. One shared INSTANCE serves every
 * create() call, while get() still builds a new presenter each time.
 */
package code.ui.main_section_manager.workWithFile.details;

import dagger.internal.Factory;

public final class DetailsPresenter_Factory implements Factory<DetailsPresenter> {
  private static final DetailsPresenter_Factory INSTANCE = new DetailsPresenter_Factory();

  @Override
  public DetailsPresenter get() {
    return new DetailsPresenter();
  }

  public static DetailsPresenter_Factory create() {
    return INSTANCE;
  }
}
