/*
 * Dagger factory for SectionSettingPresenter, which needs no dependencies. A single shared
 * INSTANCE is returned by create(), and get() builds a fresh presenter.
 */
package code.ui.main_section_setting._self;

import dagger.internal.Factory;

public final class SectionSettingPresenter_Factory implements Factory<SectionSettingPresenter> {
  private static final SectionSettingPresenter_Factory INSTANCE = new SectionSettingPresenter_Factory();

  @Override
  public SectionSettingPresenter get() {
    return new SectionSettingPresenter();
  }

  public static SectionSettingPresenter_Factory create() {
    return INSTANCE;
  }
}
