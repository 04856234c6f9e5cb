/*
 * Dagger factory for GsonSerializer, which has no dependencies. create() always returns the one
 * shared INSTANCE, while get() and newInstance() each make a new serializer.
 */
package code.network.serialization;

import dagger.internal.Factory;

public final class GsonSerializer_Factory implements Factory<GsonSerializer> {
  private static final GsonSerializer_Factory INSTANCE = new GsonSerializer_Factory();

  @Override
  public GsonSerializer get() {
    return new GsonSerializer();
  }

  public static GsonSerializer_Factory create() {
    return INSTANCE;
  }

  public static GsonSerializer newInstance() {
    return new GsonSerializer();
  }
}
