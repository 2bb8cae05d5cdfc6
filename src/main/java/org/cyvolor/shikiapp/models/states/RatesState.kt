/*
 * Immutable UI state holding the selected WatchStatus tab, an edit-rate flag, and one
 * LazyListState per status, so each tab keeps its own scroll position.
 */
package org.cyvolor.shikiapp.models.states

import androidx.compose.foundation.lazy.LazyListState
import org.cyvolor.shikiapp.utils.enums.WatchStatus

data class RatesState(
    val tab: WatchStatus = WatchStatus.PLANNED,
    val showEditRate: Boolean = false,
    val listStates: Map<WatchStatus, LazyListState> =
        WatchStatus.entries.associateWith { LazyListState() }
)
