package app.image.request

import app.network.api.AuthHeaderInterceptor
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.joda.time.DateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tr.gov.elbedor.namazvaktim.utils.DateDeserializer

/**
 * Factory for creating API service clients with standard configuration.
 * Provides Gson with DateTime support and OkHttp with the base interceptor and a logging interceptor.
 */
object ApiClientFactory {
    
    /**
     * Creates a Retrofit service for the given interface class.
     * 
     * @param clientClass The Retrofit interface class.
     * @return An instance of the service interface.
     */
    fun <T> createService(clientClass: Class<T>): T {
        // Create OkHttpClient with logging and timeouts
        val client = baseClient
            .newBuilder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        
        // Create Gson with DateTime deserializer
        val gson = GsonBuilder()
            .registerTypeAdapter(DateTime::class.java, DateDeserializer())
            .create()
        
        // Create Retrofit instance
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("nv.api.url", "https://prayer-api.example/api/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        
        // Each call builds a new OkHttpClient, Gson and Retrofit, so callers should create a
        // service once and keep it.
        return retrofit.create(clientClass)
    }
    
    /**
     * HttpLoggingInterceptor defaults to Level.NONE, so nothing is logged unless a level is set.
     */
    private val loggingInterceptor = HttpLoggingInterceptor()

    /**
     * Clients made with newBuilder share this connection pool, and interceptors run in the order
     * they were added, so AuthHeaderInterceptor runs before logging.
     */
    private val baseClient = OkHttpClient.Builder()
        .addInterceptor(AuthHeaderInterceptor())
        .build()
}
