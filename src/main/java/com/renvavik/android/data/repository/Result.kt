/*
 * Wraps a repository outcome as data flagged by cache origin, or an error message.
 */
package com.renvavik.android.data.repository

/**
 * Result wrapper for repository operations.
 */
sealed class Result<out T> {
    data class Success<T>(val data: T, val fromCache: Boolean = false) : Result<T>()
    data class Error(val message: String, val exception: Exception? = null) : Result<Nothing>()
}
