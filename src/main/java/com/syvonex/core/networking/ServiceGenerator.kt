package com.syvonex.core.networking

import com.google.gson.Gson
import com.syvonex.core.auth.AuthInfoProvider
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Build instance to perform communication with backend server.
 * Define connection and logging opinions, and provide headers for every request using.
 *
 * Caching build services in internal inMemory caching.
 *
 * @param securityHeaders that will be send with every request via this service generator instance
 */
class ServiceGenerator(
        private val securityHeaders: Map<String, String>,
        debug: Boolean = false) {
    /**
     * One service per distinct Param. Entries are never removed, so each new token adds another
     * cached service.
     */
    private val servicesCache = HashMap<Param, Any>()
    private val loggingInterceptor = HttpLoggingInterceptor()
    private val connectionPool: ConnectionPool

    init {
        // BODY logs the headers and bodies of requests and responses. NONE logs nothing.
        loggingInterceptor.level = if (debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Every client built by this generator shares this pool: up to 20 idle connections, each
        // kept for 60 seconds.
        connectionPool = ConnectionPool(20, 60, TimeUnit.SECONDS)
    }

    /**
     * Create response service, with given interface and headers.
     *
     * @param helper used for creating base url and project id param
     * @param serviceClass interface for response calls
     * @param authInfoProvider holds authentication info, token or signature
     * @param withHeaders as headers provider. Include auth header which can be retrieved from security
     * provider appropriate getter
     * @param headersMap additional headers, sent only when [withHeaders] is set
     * @param gson - custom object mapper, the default one is used when null
     *
     * @return instance of generated interface [serviceClass]
     */
    fun <S> createService(
            helper: ApiHelper,
            serviceClass: Class<S>,
            authInfoProvider: AuthInfoProvider,
            withHeaders: Boolean,
            headersMap: Map<String, String>? = null,
            gson: Gson? = null): S {
        // The token and the project id are part of the key, so a changed token or environment
        // builds a new client instead of reusing the one keyed by the old value. observable is
        // always false here.
        val param = Param(gson, serviceClass, authInfoProvider.token, false, helper.baseUrl, withHeaders, helper.projectId)
        // The cast holds because serviceClass is part of the key.
        var service = servicesCache[param] as S?
        if (service == null) {
            // Signature and token are read from authInfoProvider on every request, so they carry
            // their current values, not the ones from when the service was created.
            val interceptor = Interceptor { chain ->
                val original = chain.request()

                // Request customization: add request headers
                val requestBuilder = original.newBuilder()
                        .method(original.method(), original.body())

                if (withHeaders) {
                    addHeaders(authInfoProvider, headersMap, requestBuilder, helper)
                }

                val request = requestBuilder.build()
                chain.proceed(request)
            }
            // The header interceptor is added before logging, so logged requests already show the
            // added headers.
            val httpClient = OkHttpClient.Builder().addInterceptor(interceptor).connectionPool(connectionPool)
            httpClient.addInterceptor(loggingInterceptor)
            val client = httpClient.build()

            service = getBuilder(helper, gson).client(client).build().create(serviceClass)!!

            servicesCache[param] = service
        }
        return service
    }

    /**
     * addHeader appends rather than replaces, so a name found in both securityHeaders and
     * headersMap is sent twice. A null signature or token adds no header.
     */
    private fun addHeaders(
            authInfoProvider: AuthInfoProvider,
            headersMap: Map<String, String>? = null,
            requestBuilder: Request.Builder,
            helper: ApiHelper) {
        for ((key, value) in securityHeaders) {
            requestBuilder.addHeader(key, value)
        }
        headersMap?.let {
            for ((key, value) in headersMap) {
                requestBuilder.addHeader(key, value)
            }
        }
        requestBuilder.addHeader(X_PROJECT_ID, helper.projectId)
        requestBuilder.addHeader(ACCEPT_LANGUAGE, Utils.createLanguageHeader())
        authInfoProvider.signature?.run {
            requestBuilder.addHeader(SIGNATURE, this)
        }
        authInfoProvider.token?.run {
            // Set token if is not null
            requestBuilder.addHeader(AUTHORIZATION, this)
        }
    }

    /**
     * Retrofit rejects a base URL whose path does not end with a slash.
     */
    private fun getBuilder(helper: ApiHelper, gson: Gson?): Retrofit.Builder {
        val builder = Retrofit.Builder()
                .baseUrl(helper.baseUrl)
        if (gson != null) {
            builder.addConverterFactory(GsonConverterFactory.create(gson))
        } else {
            builder.addConverterFactory(GsonConverterFactory.create())
        }
        return builder
    }

    /**
     * Cache key for built services. Gson does not override equals, so only the same Gson instance
     * matches.
     */
    class Param(
            val gson: Gson?,
            val serviceClass: Class<*>,
            val token: String?,
            val observable: Boolean,
            val url: String,
            val withHeaders: Boolean,
            val projectId: String) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            other as Param

            if (observable != other.observable) return false
            if (withHeaders != other.withHeaders) return false
            if (projectId != other.projectId) return false
            if (gson != other.gson) return false
            if (serviceClass != other.serviceClass) return false
            if (token != null) {
                if (token != other.token) return false
            } else if (other.token != null) return false
            return url == other.url
        }

        override fun hashCode(): Int {
            // Uses the same fields as equals, so equal keys produce equal hashes.
            var result = gson?.hashCode() ?: 0
            result = 31 * result + serviceClass.hashCode()
            result = 31 * result + (token?.hashCode() ?: 0)
            result = 31 * result + (if (observable) 1 else 0)
            result = 31 * result + (if (withHeaders) 1 else 0)
            result = 31 * result + url.hashCode()
            result = 31 * result + projectId.hashCode()
            return result
        }
    }

    companion object {

        private const val TAG = "ServiceGenerator"

        const val X_APPID = "X-Appid"
        const val X_PROJECT_ID = "X-projectid"
        private const val SIGNATURE = "Signature"
        private const val AUTHORIZATION = "Authorization"
        private const val ACCEPT_LANGUAGE = "Accept-Language"
    }
}
