/*
 * Creates a new ThreadExecutor on every get(), and since the factory holds no state, create()
 * always returns the single shared INSTANCE.
 */
package code.jobs.task.base;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ThreadExecutor_Factory implements Factory<ThreadExecutor> {
  private static final ThreadExecutor_Factory INSTANCE = new ThreadExecutor_Factory();

  @Override
  public ThreadExecutor get() {
    return new ThreadExecutor();
  }

  public static ThreadExecutor_Factory create() {
    return INSTANCE;
  }
}
