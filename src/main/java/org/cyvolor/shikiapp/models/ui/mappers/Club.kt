/*
 * Builds the Club UI model from club data plus paging flows supplied by the caller, and reduces
 * clubs to Content rows for lists. Only the logo and the HTML description are derived here.
 */
package org.cyvolor.shikiapp.models.ui.mappers

import androidx.paging.PagingData
import androidx.paging.map
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.data.ClubBasic
import org.cyvolor.shikiapp.models.data.ClubImages
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.ui.Club
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.screens.fromHtml
import org.cyvolor.shikiapp.utils.ResourceText
import org.cyvolor.shikiapp.models.data.Club as ClubData

/**
 * The flows are stored as given; this mapper neither collects nor transforms them.
 */
fun ClubData.mapper(
    images: Flow<PagingData<ClubImages>>,
    members: Flow<PagingData<UserBasic>>,
    animes: Flow<PagingData<Content>>,
    mangas: Flow<PagingData<Content>>,
    ranobe: Flow<PagingData<Content>>,
    characters: Flow<PagingData<Content>>,
    clubs: Flow<PagingData<Content>>,
    comments: Flow<PagingData<Comment>>
) = Club(
    id,
    topicId,
    name,
    logo.original,
    descriptionHtml.fromHtml(),
    images,
    members,
    animes,
    mangas,
    ranobe,
    characters,
    clubs,
    comments,
    isCensored,
    joinPolicy,
    commentPolicy
)

/**
 * Each club becomes a row with a blank kind and a static season text; a null main logo gives an
 * empty poster.
 */
fun PagingData<ClubBasic>.toContent() = map {
    Content(
        it.id.toString(),
        it.name,
        R.string.blank,
        ResourceText.StaticString(""),
        it.logo.main.orEmpty()
    )
}

/**
 * Single-club form of the paging mapper, using the main logo rather than the original one that the
 * Club mapper uses.
 */
fun ClubData.toContent() = Content(
    id.toString(),
    name,
    R.string.blank,
    ResourceText.StaticString(""),
    logo.main.orEmpty()
)
