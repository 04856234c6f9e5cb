/*
 * Dagger factory that builds a new OneDriveImpl from the provided context on each get(), with no
 * caching.
 */
package code.jobs.other.cloud.oneDrive;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OneDriveImpl_Factory implements Factory<OneDriveImpl> {
  private final Provider<Context> context;

  public OneDriveImpl_Factory(Provider<Context> context) {
    this.context = context;
  }

  @Override
  public OneDriveImpl get() {
    return new OneDriveImpl(context.get());
  }

  public static OneDriveImpl_Factory create(Provider<Context> context) {
    return new OneDriveImpl_Factory(context);
  }
}
