package com.renvavik.android.ui.screens.today

/**
 * Callback that does nothing when invoked, for slots needing a () -> Unit.
 */
internal object TodayScreenNoOp1 : () -> Unit {
    override fun invoke() = Unit
}
