/*
 * Mutable data for one settings row: two texts, optional switch state, click action.
 */
package com.renvavik.android.utils

class SettingsItem(
    var text: String,
    var text2: String = "",
    var isSwitch: Boolean = false,
    var isChecked: Boolean = false,
    var onClick: () -> Unit = {},
)
