/*
 * Hands out one shared, stateless factory through create(); its get() builds a new cleaner
 * tutorial on every call.
 */
package code.ui.tutorial.cleaner;

import dagger.internal.Factory;

public final class CleanerTutorialImpl_Factory implements Factory<CleanerTutorialImpl> {
  private static final CleanerTutorialImpl_Factory INSTANCE = new CleanerTutorialImpl_Factory();

  @Override
  public CleanerTutorialImpl get() {
    return new CleanerTutorialImpl();
  }

  public static CleanerTutorialImpl_Factory create() {
    return INSTANCE;
  }
}
