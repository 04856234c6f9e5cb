/*
 * Links the Serializer binding to GsonSerializer. The factory is built with the module and a
 * GsonSerializer provider, and anyone who needs a Serializer receives whatever provideSerializer
 * returns for that GsonSerializer. GsonSerializer_Factory could serve as that provider, making a
 * new GsonSerializer on each call.
 */
package code.di.base;

import android.content.Context;

import code.network.serialization.GsonSerializer;
import code.network.serialization.Serializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for provideSerializer: each get() pulls the GsonSerializer from its provider,
 * then lets the module bind it as Serializer.
 */
public final class BaseAppModule_ProvideSerializerFactory<T extends Context> implements Factory<Serializer> {
  private final BaseAppModule<T> module;

  private final Provider<GsonSerializer> serializerProvider;

  /**
   * T only follows the module's own type parameter. The value handed out is always typed as a
   * plain Serializer.
   */
  public BaseAppModule_ProvideSerializerFactory(
      BaseAppModule<T> module, Provider<GsonSerializer> serializerProvider) {
    this.module = module;
    this.serializerProvider = serializerProvider;
  }

  @Override
  public Serializer get() {
    // The GsonSerializer is fetched on every get() before provideSerializer runs. A null from the
    // module throws a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSerializer(serializerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static <T extends Context> BaseAppModule_ProvideSerializerFactory<T> create(
      BaseAppModule<T> module, Provider<GsonSerializer> serializerProvider) {
    return new BaseAppModule_ProvideSerializerFactory<T>(module, serializerProvider);
  }
}
