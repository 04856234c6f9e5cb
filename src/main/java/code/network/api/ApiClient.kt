package code.network.api

/**
 * Whatever gives the app its Retrofit Api (AppModule.provideApi reads it from here).
 */
interface ApiClient {
    val api: Api
}
