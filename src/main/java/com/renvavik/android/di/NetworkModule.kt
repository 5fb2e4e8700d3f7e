/*
 * Builds the app's network client stack for Hilt's application-wide component. Moshi and the HTTP
 * client feed into Retrofit, which then produces the API service, so each provider depends on the
 * one before it. Every request passes through the auth interceptor first, then the logging
 * interceptor. All of these are singletons, so one client and one connection pool are shared.
 */
package com.renvavik.android.di

import com.renvavik.android.BuildConfig
import com.renvavik.android.data.remote.AuthInterceptor
import com.renvavik.android.data.remote.RhythmApiService
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Hilt module for network-related dependencies.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Retrofit requires a base URL that ends in a slash, and relative endpoint paths resolve
     * against it.
     */
    private const val BASE_URL = "https://planner-api.example/"

    @Provides
    @Singleton
    fun provideMoshi(): Moshi {
        return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    @Provides
    @Singleton
    fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            // Bodies are logged only in debug builds, and never the auth interceptor's token.
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            // In logs, the value of this header is replaced by a mask, while the request itself
            // still carries the real value.
            redactHeader("Authorization")
        }
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor,
        authInterceptor: AuthInterceptor
    ): OkHttpClient {
        // Application interceptors run in the order they are added, so logging sees the request
        // after the auth interceptor has changed it. Each timeout is 30 seconds, and exceeding one
        // fails the call with an exception.
        return OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(
        okHttpClient: OkHttpClient,
        moshi: Moshi
    ): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    @Provides
    @Singleton
    fun provideRhythmApiService(retrofit: Retrofit): RhythmApiService {
        // Retrofit generates a runtime implementation of the interface from its annotations, using
        // the shared client and converter.
        return retrofit.create(RhythmApiService::class.java)
    }
}
