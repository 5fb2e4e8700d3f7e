package com.renvavik.android.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention

/**
 * Qualifier annotation for auth token string.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AuthToken
