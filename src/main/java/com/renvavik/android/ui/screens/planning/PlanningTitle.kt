package com.renvavik.android.ui.screens.planning

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.renvavik.android.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The top bar's title: the planning of the given day. */
@Composable
internal fun PlanningTitle(date: LocalDate) {
    Text(stringResource(R.string.planning_title, date.format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale("nl")))))
}
