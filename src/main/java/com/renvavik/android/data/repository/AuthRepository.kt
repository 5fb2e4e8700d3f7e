/*
 * Registers the device, or connects as a caregiver, against a backend URL chosen at call time, and
 * logs out again. Each call builds a one-off Retrofit service on the shared OkHttpClient and
 * Moshi. The backend URL and the token from the response are written to PreferencesManager only
 * after the network call returns without throwing. logout reads those stored values back, tries to
 * unregister, and then clears preferences whatever the outcome.
 */
package com.renvavik.android.data.repository

import com.renvavik.android.data.local.PreferencesManager
import com.renvavik.android.data.remote.RhythmApiService
import com.renvavik.android.data.remote.dto.CaregiverConnectResponseDto
import com.renvavik.android.data.remote.dto.DeviceRegistrationRequestDto
import com.renvavik.android.data.remote.dto.DeviceRegistrationResponseDto
import com.renvavik.android.domain.model.AppMode
import com.squareup.moshi.Moshi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Singleton
class AuthRepository @Inject constructor(
    private val preferencesManager: PreferencesManager,
    private val okHttpClient: OkHttpClient,
    private val moshi: Moshi
) {
    /**
     * Registers this device with a backend using the given token.
     * On success, persists the returned device key, the backend URL and the device name,
     * and returns the response.
     */
    suspend fun registerDevice(
        baseUrl: String,
        token: String,
        deviceName: String
    ): Result<DeviceRegistrationResponseDto> = withContext(Dispatchers.IO) {
        try {
            // Retrofit requires a base URL ending in "/", hence ensureTrailingSlash. A malformed
            // URL makes the builder throw, and the catch below turns that into a Result.Error.
            val tempRetrofit = Retrofit.Builder()
                .baseUrl(baseUrl.ensureTrailingSlash())
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()

            val tempApi = tempRetrofit.create(RhythmApiService::class.java)

            val response = tempApi.registerDevice(
                DeviceRegistrationRequestDto(
                    token = token,
                    name = deviceName
                )
            )

            // Persist credentials
            preferencesManager.setBackendUrl(baseUrl)
            preferencesManager.setBackendToken(response.deviceKey) // the backend token holds the device key
            preferencesManager.setDeviceName(deviceName)

            // If any preference write throws, the earlier writes stay and the call still returns
            // Error.
            Result.Success(response)
        } catch (e: Exception) {
            // A null exception message becomes "Unknown error", so the text never contains "null".
            Result.Error("Failed to register device: ${e.message ?: "Unknown error"}", e)
        }
    }

    /**
     * Exchange a caregiver connect token for a session token.
     * Switches the app into CAREGIVER mode on success.
     */
    suspend fun connectAsCaregiver(
        baseUrl: String,
        connectToken: String
    ): Result<CaregiverConnectResponseDto> = withContext(Dispatchers.IO) {
        try {
            val tempRetrofit = Retrofit.Builder()
                .baseUrl(baseUrl.ensureTrailingSlash())
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()

            val tempApi = tempRetrofit.create(RhythmApiService::class.java)
            // The connect token goes to exchangeConnectToken as it is; no request DTO wraps it,
            // unlike registration.
            val response = tempApi.exchangeConnectToken(connectToken)

            // Unlike registration, no device name is stored here. The session token takes the same
            // preference slot that registration uses for the device key.
            preferencesManager.setBackendUrl(baseUrl)
            preferencesManager.setBackendToken(response.sessionToken)
            // The mode switch happens last, so it only applies after both the URL and the token
            // were written.
            preferencesManager.setAppMode(AppMode.CAREGIVER)

            Result.Success(response)
        } catch (e: Exception) {
            Result.Error("Verbinding mislukt: ${e.message ?: "Onbekende fout"}", e)
        }
    }

    /**
     * Returns nothing and reports no failure; clearAll at the end runs even when the network step
     * throws.
     */
    suspend fun logout() = withContext(Dispatchers.IO) {
        // Best-effort: notify backend. Don't fail the local
        // logout if the network call fails.
        try {
            // first() takes the current stored value once instead of collecting the flow.
            val url = preferencesManager.backendUrl.first()
            val token = preferencesManager.backendToken.first()
            // With no stored URL or token, the backend is not contacted and only the local clear
            // happens.
            if (!url.isNullOrBlank() && !token.isNullOrBlank()) {
                val retrofit = Retrofit.Builder()
                    .baseUrl(url.ensureTrailingSlash())
                    .client(okHttpClient)
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .build()
                val api = retrofit.create(RhythmApiService::class.java)
                api.unregisterDevice()
            }
        } catch (_: Exception) {
            // ignore — local state is cleared regardless
        }

        preferencesManager.clearAll()
    }

    private fun String.ensureTrailingSlash(): String {
        return if (this.endsWith("/")) this else "$this/"
    }
}
