package com.renvavik.android.di

import javax.inject.Qualifier

/**
 * Qualifier annotation for auth token string.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AuthToken
