/*
 * Cancels the disconnect dialog by clearing its shared flag, without calling the view model.
 */
package com.renvavik.android.ui.screens.settings

import androidx.compose.runtime.MutableState

internal class DismissDisconnectDialogAction(
    private val showDisconnectDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDisconnectDialog.value = false
    }
}
