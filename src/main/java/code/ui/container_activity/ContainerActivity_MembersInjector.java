/*
 * Stores the given ContainerPresenter directly in a ContainerActivity's presenter field.
 */
package code.ui.container_activity;

public final class ContainerActivity_MembersInjector {
  public static void injectPresenter(ContainerActivity instance, ContainerPresenter presenter) {
    instance.presenter = presenter;
  }
}
