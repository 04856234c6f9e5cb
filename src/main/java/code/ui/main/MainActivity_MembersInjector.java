/*
 * Stores the given MainContract.Presenter directly in MainActivity's presenter field.
 */
package code.ui.main;

public final class MainActivity_MembersInjector {
  public static void injectPresenter(MainActivity instance, MainContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
