/*
 * Builds a Retrofit service of type T for one base URL during construction: the init block runs
 * initClient, which chains OkHttp interceptors, sets timeouts, adds a Gson converter and the
 * RxJava2 call adapter, then stores the generated proxy in api. Subclasses customize it through
 * the open hooks for headers, Gson, interceptors and the Retrofit builder. Every response passes
 * through an interceptor that wraps successful bodies in a status/data envelope and relabels other
 * statuses as 200, so parsed models receive both outcomes as ordinary bodies.
 */
package code.network.api.base

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * initClient runs from this superclass's init block, so every hook it reaches, getApiClass
 * included, executes before the subclass's own properties are initialized; overrides must not read
 * subclass constructor state.
 */
abstract class BaseRetrofitClient<T : Any>(baseUrl: String, logging: Boolean) {

    private val tag = BaseRetrofitClient::class.java.simpleName

    /**
     * Assigned at the end of initClient, so it holds the Retrofit proxy once the constructor
     * returns.
     */
    lateinit var api: T

    init {
        initClient(baseUrl, logging)
    }

    abstract fun getApiClass(): Class<T>

    protected open fun createGsonBuilder(): GsonBuilder {
        // Date fields are parsed and written with this pattern, using a 24-hour clock.
        return GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Application interceptors run in list order on the way out and in reverse on the way back, so
     * headers are added first and the response wrapper runs after every interceptor added later.
     */
    protected open fun createClientInterceptors(logging: Boolean): List<Interceptor> {

        val result = ArrayList<Interceptor>()

        // HEADERS INTERCEPTOR

        result.add(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {

                val original = chain.request()

                // Request customization: add request headers
                val headers = getHeaders()
                // getHeaders is called on every request, so an override may return different
                // values per call; addHeader appends rather than replaces, so a header already on
                // the request is sent twice.
                val requestBuilder = original.newBuilder()
                headers.forEach {
                    requestBuilder.addHeader(it.key, it.value)
                }

                return chain.proceed(requestBuilder.build())
            }
        })

        // INTERSECT ERROR CODE INTERCEPTOR

        result.add(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response? {
                val response = chain.proceed(chain.request())
                var code = response.code()
                // string() consumes the body stream, which is why both branches below build a
                // fresh ResponseBody that keeps the original content type.
                var body = if (response.body() != null) response.body()!!.string() else null
                var type = if (response.body() != null) response.body()!!.contentType() else null

                if (code in 200..299) {
                    // Successful bodies are wrapped, e.g. 201 with [1,2] becomes
                    // {"status":201,"data":[1,2]}. A null or empty body gives "data":null.
                    val fixed = "{\"status\":$code,\"data\":${if (body.isNullOrBlank()) null else body}}"
                    val responseBody = ResponseBody.create(type, fixed)

                    return response.newBuilder()
                        .body(responseBody)
                        .build()
                } else {
                    // Non-2xx bodies are passed on unchanged, without the status/data envelope.
                    val fixed = body
                    val responseBody = ResponseBody.create(type, fixed)

                    // Retrofit hands only 2xx responses to the converter, so relabelling lets the
                    // error body be parsed into the method's return type instead of surfacing as
                    // an HTTP error.
                    return response.newBuilder()
                        .code(200)//error responses are passed on with status code 200
                        .body(responseBody)
                        .build()
                }
            }
        })

        // LOG INTERCEPTOR

        if (logging) {
            // BODY logs full request and response bodies; added last, it sits inside the other
            // two, so it logs the server's original status and body before wrapping.
            result.add(HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY))
        }

        return result
    }

    /**
     * Only the RxJava2 adapter is registered, so service methods may return RxJava2 types such as
     * Observable, or a plain Call.
     */
    protected fun createCallAdapterFactories(): List<CallAdapter.Factory> {

        val result = ArrayList<CallAdapter.Factory>()

        // RESULTS CALL ADAPTERS TO Observable

        result.add(RxJava2CallAdapterFactory.create())

        return result
    }

    protected fun initClient(baseUrl: String, logging: Boolean) {

        // CREATE HTTP CLIENT

        val httpClientBuilder = OkHttpClient.Builder()

        //add collected interceptors
        val interceptors = createClientInterceptors(logging)
        interceptors?.forEach {
            httpClientBuilder.addInterceptor(it)
        }

        // Both timeouts are in seconds, 30 each from the non-overridable getters below.
        httpClientBuilder.connectTimeout(getConnectTimeout().toLong(), TimeUnit.SECONDS)
        httpClientBuilder.readTimeout(getReadTimeout().toLong(), TimeUnit.SECONDS)

        //create converter gson
        val gson = createGsonBuilder().create() ?: Gson()

        // ADAPT RETROFIT INSTANCE

        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClientBuilder.build())

        // Called before the converter and adapter are added; Retrofit consults factories in the
        // order added, so factories registered here take precedence over Gson and RxJava2.
        configureRetrofit(retrofitBuilder)

        //add converter
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))

        //add call adapters
        val adaptors = createCallAdapterFactories()
        adaptors?.forEach {
            retrofitBuilder.addCallAdapterFactory(it)
        }

        // CREATE API OBJECT

        api = retrofitBuilder.build().create(getApiClass())
    }

    // OVERRIDES HERE...

    protected open fun getHeaders(): Map<String, String> = HashMap() // override this

    protected fun getConnectTimeout(): Int = 30

    protected fun getReadTimeout(): Int = 30

    protected open fun configureRetrofit(builder: Retrofit.Builder) {}
}
