/*
 * Adds one row per user rate to a lazy list, showing the score, the title, a localized status
 * label and progress against a total count. Each row reports gestures through callbacks passed in
 * by the caller. A tap starts an edit and toggles a dialog, but only when editing is allowed. A
 * long press navigates with the linked anime or manga id. A separate plus button appears only for
 * editable rates in the watching status, and it increments by the rate's own id. The linked type
 * decides which id is navigated to and which unit label is shown.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.RateEvent
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.utils.enums.LinkedType

/**
 * An empty list adds no rows, and the callbacks are invoked only from gestures, never during
 * composition.
 */
internal fun LazyListScope.userRateItems(
    items: List<UserRate>,
    editable: Boolean,
    onEvent: (RateEvent) -> Unit,
    type: LinkedType,
    toggleDialog: () -> Unit,
    onNavigate: (Long) -> Unit,
    increment: (Long) -> Unit
) {
    // Rows are identified by position only, since no key function is passed to items.
    items(items) { rate ->
        Box(Modifier.fillMaxSize()) {
            // Keyed on every captured value, so the same lambda is reused across recompositions
            // until one of them changes; when editable is false the tap does nothing.
            val clickAction = remember(editable, onEvent, rate, type, toggleDialog) {
                {
                    if (editable) {
                        // The edit event carries both the rate and its type, and it is sent before
                        // the dialog is toggled.
                        onEvent(RateEvent.StartRateEdit(rate, type))
                        toggleDialog()
                    }
                }
            }
            // The long press does not check editable, so navigation also works in read-only lists.
            val longClickAction = remember(onNavigate, type, rate) {
                {
                    // For ANIME the anime id is used and for any other type the manga id; the
                    // chosen id must be non-null or the !! throws.
                    onNavigate(
                        if (type == LinkedType.ANIME) rate.anime.id!! else rate.manga.id!!
                    )
                }
            }
            // The supporting text prefers the anime episode total over manga chapters and appends
            // it only when it is not 0, so 3 of 12 reads "3/12" and 3 with a total of 0 reads "3".
            // The button added after this item is drawn over its bottom-end corner.
            ListItem(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .combinedClickable(
                        onClick = clickAction, onLongClick = longClickAction
                    ),
                headlineContent = {
                    Column {
                        // Both names are joined with nulls as empty text, so anime "A" with a null
                        // manga name gives "A"; if both are set they run together with no
                        // separator.
                        val name = "${rate.anime.name ?: ""}${rate.manga.name ?: ""}"
                        Text(
                            text = name,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                },
                overlineContent = {
                    Text(
                        text = when (rate.status) {
                            "plan_to_watch" -> stringResource(R.string.planned)
                            "watching" -> stringResource(R.string.watching)
                            "rewatching" -> stringResource(R.string.rewatching)
                            "on_hold" -> stringResource(R.string.holded)
                            "dropped" -> stringResource(R.string.dropped)
                            "completed" -> stringResource(R.string.viewed)
                            else -> stringResource(R.string.planned)
                        }
                    )
                },
                supportingContent = {
                    val episodes = "${rate.episodes ?: 0}${if((rate.anime.episodes ?: rate.manga.chapters) != 0) "/${rate.anime.episodes ?: rate.manga.chapters}" else ""}"
                    Text(
                        text = if (type == LinkedType.ANIME) "эп." else "гл.",
                        textAlign = TextAlign.Center,
                        lineHeight = 1.em
                    )
                    Text(
                        text = episodes,
                        textAlign = TextAlign.Center,
                        lineHeight = 1.em
                    )
                },
                leadingContent = {
                    Text(
                        text = rate.score.toString(),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            )
            // The match ignores case, so a status of "watching" qualifies while "rewatching" or
            // "on_hold" does not.
            if (editable && "WATCHING".equals(rate.status, true)) {
                /**
                 * Кнопка инкремента
                 */
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 12.dp, bottom = 12.dp)
                        .size(40.dp)
                        .border(1.dp, MaterialTheme.colorScheme.onSurface, shape = MaterialTheme.shapes.medium)
                        .clickable(
                            onClick = remember(increment, rate) {
                                { increment(rate.id!!) }
                            }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // With a null content description, accessibility services get no label for
                    // this icon.
                    Icon(
                        Icons.Outlined.Add,
                        null
                    )
                }
            }
        }
    }
}
