/*
 * Returns a time block response's id, typed as Any so it fits an item-to-Any selector.
 */
package com.renvavik.android.ui.screens.today

import com.renvavik.android.data.remote.dto.ServerTimeBlockResponseDto

internal object TimeBlockIdSelector : (ServerTimeBlockResponseDto) -> Any {
    override fun invoke(dto: ServerTimeBlockResponseDto) = dto.id
}
