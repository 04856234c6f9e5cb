/*
 * Dagger factory for RestClient, which needs no dependencies. create() returns one shared factory,
 * while get() and newInstance() each build a new client.
 */
package code.network.api;

import dagger.internal.Factory;

public final class RestClient_Factory implements Factory<RestClient> {
  private static final RestClient_Factory INSTANCE = new RestClient_Factory();

  @Override
  public RestClient get() {
    return new RestClient();
  }

  public static RestClient_Factory create() {
    return INSTANCE;
  }

  public static RestClient newInstance() {
    return new RestClient();
  }
}
