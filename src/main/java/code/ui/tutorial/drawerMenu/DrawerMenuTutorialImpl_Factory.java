/*
 * Hands out one shared, stateless factory through create(); its get() builds a new drawer-menu
 * tutorial on every call and never reuses one.
 */
package code.ui.tutorial.drawerMenu;

import dagger.internal.Factory;

public final class DrawerMenuTutorialImpl_Factory implements Factory<DrawerMenuTutorialImpl> {
  private static final DrawerMenuTutorialImpl_Factory INSTANCE =
      new DrawerMenuTutorialImpl_Factory();

  @Override
  public DrawerMenuTutorialImpl get() {
    return new DrawerMenuTutorialImpl();
  }

  public static DrawerMenuTutorialImpl_Factory create() {
    return INSTANCE;
  }
}
