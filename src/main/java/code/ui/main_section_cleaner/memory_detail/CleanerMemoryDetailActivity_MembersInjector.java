/*
 * Stores the given presenter in the activity's presenter field, replacing any earlier value
 * without a null check.
 */
package code.ui.main_section_cleaner.memory_detail;

public final class CleanerMemoryDetailActivity_MembersInjector  {
  public static void injectPresenter(CleanerMemoryDetailActivity instance,
      CleanerMemoryDetailPresenter presenter) {
    instance.presenter = presenter;
  }
}
