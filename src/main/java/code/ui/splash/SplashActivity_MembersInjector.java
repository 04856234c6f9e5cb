/*
 * Stores the given splash presenter in the activity's presenter field.
 */
package code.ui.splash;

public final class SplashActivity_MembersInjector {
  public static void injectPresenter(SplashActivity instance,
      SplashContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
