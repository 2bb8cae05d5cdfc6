/*
 * Converts character data into UI models and reduces related titles, characters and people to
 * Content rows for lists. The detail mapper combines the character record with a separately
 * queried image and a comment paging flow, mapping its anime, manga and seyu lists into Content.
 * The list and paging mappers work item by item; PagingData.map applies its transformation lazily
 * as pages load.
 */
package org.cyvolor.shikiapp.models.ui.mappers

import androidx.paging.PagingData
import androidx.paging.map
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.generated.CharacterListQuery
import org.cyvolor.shikiapp.generated.CharacterQuery
import org.cyvolor.shikiapp.models.data.BasicInfo
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.ui.Character
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.screens.fromHtml
import org.cyvolor.shikiapp.utils.ResourceText
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.getSeason
import org.cyvolor.shikiapp.models.data.Character as CharacterData

/**
 * The poster comes from the image argument rather than the receiver; a null poster gives an empty
 * URL.
 */
fun CharacterData.mapper(
    image: CharacterQuery.Data.Character,
    comments: Flow<PagingData<Comment>>
) = Character(
    id.toString(),
    russian,
    japanese,
    altName,
    descriptionHTML.fromHtml(),
    image.poster?.originalUrl.orEmpty(),
    favoured,
    animes.map {
        // A null or empty Russian title falls back to the name, e.g. russian = null, name = "X"
        // gives the title "X".
        Content(
            it.id.toString(),
            it.russian.orEmpty().ifEmpty { it.name },
            // Unknown kinds fall back to the first entry
            (Kind.values().find { entry -> entry.name.equals(it.kind, true) } ?: Kind.values().first()).title,
            it.releasedOn.getSeason(it.kind),
            it.image.original
        )
    },
    mangas.map {
        // The kind string matches an entry whose name differs only in letter case, the same lookup
        // as for anime.
        Content(
            it.id.toString(),
            it.russian.orEmpty().ifEmpty { it.name },
            (Kind.values().find { entry -> entry.name.equals(it.kind, true) } ?: Kind.values().first()).title,
            it.releasedOn.getSeason(it.kind),
            it.image.original
        )
    },
    seyu.map {
        // Seyu rows have no kind or season, so both use the blank string resource.
        Content(
            it.id.toString(),
            it.russian.orEmpty().ifEmpty { it.name },
            R.string.blank,
            ResourceText.StringResource(R.string.blank),
            it.image.original
        )
    },
    comments
)

/**
 * The id is passed as is, without toString, and the poster uses mainUrl rather than an original
 * URL.
 */
fun CharacterListQuery.Data.Character.mapper() = Content(
    id,
    russian.orEmpty().ifEmpty { name },
    R.string.blank,
    ResourceText.StringResource(R.string.blank),
    poster?.mainUrl.orEmpty()
)

/**
 * Basic entries carry no kind or season, so both get the blank resource while the title follows
 * the same Russian-or-name fallback.
 */
fun PagingData<BasicInfo>.toContent() = map {
    Content(
        it.id.toString(),
        it.russian.orEmpty().ifEmpty { it.name },
        R.string.blank,
        ResourceText.StringResource(R.string.blank),
        it.image.original
    )
}
