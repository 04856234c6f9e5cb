/*
 * Dagger factory for GeneralPresenter, which needs no dependencies. create() returns one shared
 * INSTANCE, and get() builds a new presenter each call.
 */
package code.ui.main_section_setting.general;

import dagger.internal.Factory;

public final class GeneralPresenter_Factory implements Factory<GeneralPresenter> {
  private static final GeneralPresenter_Factory INSTANCE = new GeneralPresenter_Factory();

  @Override
  public GeneralPresenter get() {
    return new GeneralPresenter();
  }

  public static GeneralPresenter_Factory create() {
    return INSTANCE;
  }
}
