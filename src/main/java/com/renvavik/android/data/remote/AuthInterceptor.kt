/*
 * Reads the stored backend token for each outgoing request and, when one exists, adds it as a
 * Bearer Authorization header before passing the request on.
 */
package com.renvavik.android.data.remote

import com.renvavik.android.data.local.PreferencesManager
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that adds backend authentication token to all requests
 */
class AuthInterceptor @Inject constructor(
    private val preferencesManager: PreferencesManager
) : Interceptor {
    
    override fun intercept(chain: Interceptor.Chain): Response {
        // intercept cannot suspend, so runBlocking holds this thread until the token flow emits
        // its first value.
        val backendToken = runBlocking {
            preferencesManager.backendToken.first()
        }
        
        val request = chain.request().newBuilder().apply {
            // Add backend Bearer token
            backendToken?.let {
                // With a null token no header is added and the request goes out unauthenticated.
                addHeader("Authorization", "Bearer $it")
            }
        }.build()
        
        return chain.proceed(request)
    }
}
