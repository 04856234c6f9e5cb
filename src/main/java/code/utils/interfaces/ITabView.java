/*
 * Tab callbacks where reselection does nothing unless overridden, and applyDefaults has an empty
 * body.
 */
package code.utils.interfaces;

public interface ITabView {
    void onTabSelected();
    default void onTabReselected() {}

    @SuppressWarnings("all")
    final class DefaultImpls {
        public static void applyDefaults(ITabView instance) {
        }
    }
}
