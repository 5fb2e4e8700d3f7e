/*
 * Renders a back-arrow icon button that invokes the supplied onNavigateBack directly when tapped,
 * with no extra handling in between.
 */
package com.renvavik.android.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.renvavik.android.R

internal class NavigateBackButtonContent(
    private val onNavigateBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // The auto-mirrored arrow flips in right-to-left layouts. The localized content
        // description gives screen readers a label for the icon.
        IconButton(
            onClick = onNavigateBack,
            content = {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription =
                        stringResource(R.string.common_back)
                )
            }
        )
    }
}
