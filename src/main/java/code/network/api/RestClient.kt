package code.network.api

import code.network.api.base.BaseRetrofitClient

/**
 * The app's REST client: BaseRetrofitClient over [Api], with HTTP logging.
 *
 * The server address is a setting, not part of the code: the system property `api.base.url`,
 * by default `http://127.0.0.1:8080/` (this machine). Retrofit needs it to end with "/", and the
 * endpoints of [Api] are relative to it.
 */
class RestClient : BaseRetrofitClient<Api>(baseUrl(), true), ApiClient {

    override fun getApiClass(): Class<Api> = Api::class.java

    companion object {
        const val BASE_URL_PROPERTY = "api.base.url"
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

        fun baseUrl(): String = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL
    }
}
