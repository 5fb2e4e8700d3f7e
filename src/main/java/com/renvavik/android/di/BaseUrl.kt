package com.renvavik.android.di

import javax.inject.Qualifier

/**
 * Qualifier annotation for base URL string.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class BaseUrl
