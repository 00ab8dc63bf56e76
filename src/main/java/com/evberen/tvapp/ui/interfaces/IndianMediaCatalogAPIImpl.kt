/*
 * Builds the Retrofit client for the catalog API on top of OkHttp. Reading evberenClient creates
 * the Retrofit instance once and caches it in evberenRetrofit. Retrofit takes its client from
 * httpClient, which adds body logging when the SDK debug flag is set. It also attaches a network
 * interceptor that stamps session, device and client-IP headers captured at build time, and sets
 * 60-second timeouts. On devices below API 22 the client is also given a TLS 1.2 socket factory.
 */
package com.evberen.tvapp.ui.interfaces

import android.os.Build
import android.util.Log

import com.evberen.yupptvsdk.YuppTVSDK
import com.evberen.yupptvsdk.rest.network.RestAdapter
import com.evberen.yupptvsdk.rest.network.Tls12SocketFactory

import java.security.KeyStore
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class IndianMediaCatalogAPIImpl {
    /**
     * As a Kotlin object, APIAdapter is a single shared instance, so the cached Retrofit service
     * is shared by every caller in the process.
     */
    object APIAdapter {
        /**
         * Filled on the first read of evberenClient and reused afterwards, so the headers captured
         * then stay on every later call until this is set back to null.
         */
        var evberenRetrofit: IndianAPIRequirements? = null

        // Forces TLS 1.2 on API levels below 22, where it is not enabled by default
        private fun enableTls12OnPreLollipop(client: OkHttpClient.Builder): OkHttpClient.Builder {
            // LOLLIPOP_MR1 is API 22, so this block runs only on API 21 and lower.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    val sc = SSLContext.getInstance("TLSv1.2")
                    // Null arguments make the context use the default key managers, trust managers
                    // and random source.
                    sc.init(null, null, null)
                    val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    // A null KeyStore initialises the factory from the system's default trusted
                    // certificates.
                    trustManagerFactory.init(null as KeyStore?)
                    val trustManagers = trustManagerFactory.trustManagers
                    // OkHttp's sslSocketFactory needs exactly one X509TrustManager. Any other
                    // shape throws here, and the catch below logs it with the builder still
                    // untouched.
                    if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                        throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
                    }
                    val trustManager = trustManagers[0] as X509TrustManager
                    client.sslSocketFactory(Tls12SocketFactory(sc.socketFactory), trustManager)
                    // MODERN_TLS narrowed to TLS 1.2 only.
                    val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .build()
                    // The TLS 1.2 spec comes first. COMPATIBLE_TLS lets a handshake fall back to
                    // older settings, and CLEARTEXT keeps plain http URLs usable; OkHttp rejects
                    // them if it is absent.
                    val specs: MutableList<ConnectionSpec> = ArrayList()
                    specs.add(cs)
                    specs.add(ConnectionSpec.COMPATIBLE_TLS)
                    specs.add(ConnectionSpec.CLEARTEXT)
                    client.connectionSpecs(specs)
                } catch (exc: Exception) {
                    // On failure the builder is returned with whatever had been applied before the
                    // exception.
                    Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc)
                }
            }
            return client
        }

        /**
         * This getter builds a new client on every read, so header values are whatever the
         * preferences hold at that moment.
         */
        val httpClient: OkHttpClient
            get() {
                val httpLoggingInterceptor = HttpLoggingInterceptor()
                // BODY logs request and response headers and bodies; NONE logs nothing.
                if (YuppTVSDK.debugEnabled) {
                    httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                } else {
                    httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
                }
                val headerMap = HashMap<String, String?>()
                val preferenceManager = YuppTVSDK.getInstance().preferenceManager
                // session-id is added only when a session exists. box-id is always put, even when
                // null; a null value is then skipped by the interceptor.
                if (preferenceManager.sessionId != null) headerMap["session-id"] = preferenceManager.sessionId
                headerMap["box-id"] = preferenceManager.deviceUniqueId
                // True-Client-IP is sent only for a non-null, non-empty value.
                if (YuppTVSDK.mTrueClientIP != null && !YuppTVSDK.mTrueClientIP.isEmpty()) headerMap["True-Client-IP"] = YuppTVSDK.mTrueClientIP
                // Logging is an application interceptor and headers are added by a network
                // interceptor. The log therefore shows requests before these headers are added,
                // and the headers are reapplied to each network request, including redirects.
                return enableTls12OnPreLollipop(OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor)
                        .addNetworkInterceptor(getInterceptor(headerMap))
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)).build()
            }

        /**
         * The map is captured by the lambda. Entries are fixed once the client is built, and later
         * preference changes do not reach it.
         */
        private fun getInterceptor(headerMap: HashMap<String, String?>): Interceptor {
            return Interceptor { chain ->
                val builder = chain.request().newBuilder()
                for ((key, value) in headerMap) {
                    // Only the key is logged, never the header value.
                    YuppTVSDK.log("keyValue", "Key = $key")
                    // addHeader appends, so a header already present on the request is sent twice
                    // rather than replaced.
                    if (value != null) builder.addHeader(key, value)
                }
                chain.proceed(builder.build())
            }
        }

        val evberenClient: IndianAPIRequirements
            get() {
                if (evberenRetrofit == null) {
                    // The Gson converter maps JSON bodies to the types declared in
                    // IndianAPIRequirements, resolved against EVBEREN_BASE_URL.
                    evberenRetrofit = Retrofit.Builder().baseUrl(RestAdapter.EVBEREN_BASE_URL).client(httpClient).addConverterFactory(GsonConverterFactory.create()).build().create(IndianAPIRequirements::class.java)
                }
                return evberenRetrofit!!
            }
    }
}
