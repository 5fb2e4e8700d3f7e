package com.renvavik.android.domain.model

/**
 * Represents the app operating mode.
 */
enum class AppMode {
    /**
     * Only these two modes exist; anything persisted must match a name.
     */
    RECIPIENT,
    CAREGIVER
}
