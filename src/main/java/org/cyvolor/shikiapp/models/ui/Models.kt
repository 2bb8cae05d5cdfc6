/*
 * Hold the domain models the screens show, built from the API data classes by the view models.
 * Lists that can grow are Flow<PagingData> streams, which a screen collects page by page. Short
 * lists such as clubs and favourites are loaded whole with the model. UserRate is also
 * serializable and is read directly from the rate list responses.
 */
package org.cyvolor.shikiapp.models.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable
import org.cyvolor.shikiapp.models.data.ClubBasic
import org.cyvolor.shikiapp.models.data.ClubImages
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.data.Favourites
import org.cyvolor.shikiapp.models.data.History
import org.cyvolor.shikiapp.models.data.Stats
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.ui.list.Content

/**
 * Built by loadUser. about is empty when the API gives none, and inFriends is true only when the
 * API said true. The three flows are pagers cached in the view model's scope.
 */
data class User(
    val id: Long,
    val nickname: String,
    val about: String,
    val inFriends: Boolean,
    val stats: Stats,
    val clubs: List<ClubBasic>,
    val favourites: Favourites,
    val friends: Flow<PagingData<UserBasic>>,
    val history: Flow<PagingData<History>>,
    val comments: Flow<PagingData<Comment>>,
)

/**
 * A rate as the API's rate lists give it; only one of anime and manga is set, and for manga the
 * list's episodes holds the chapters read.
 */
@Serializable
data class UserRate(
    val id: Long? = null,
    val status: String = "",
    val score: Int = 0,
    val episodes: Int? = 0,
    val chapters: Int = 0,
    val volumes: Int = 0,
    val rewatches: Int = 0,
    val text: String? = null,
    val anime: Title = Title(),
    val manga: Title = Title(),
) {
    /**
     * The rated title, with only the fields read here kept; each may be null, and all stay at
     * their defaults when the rate belongs to the other type.
     */
    @Serializable
    data class Title(
        val id: Long? = null,
        val name: String? = null,
        val episodes: Int? = null,
        val chapters: Int? = null,
    )
}

/**
 * id is a String here, unlike the Long of the REST Character, and description is already styled
 * text.
 */
data class Character(
    val id: String,
    val russian: String?,
    val japanese: String?,
    val altName: String?,
    val description: AnnotatedString,
    val poster: String,
    val favoured: Boolean,
    val animes: List<Content>,
    val mangas: List<Content>,
    val seyu: List<Content>,
    val comments: Flow<PagingData<Comment>>,
)

/**
 * Pairs the club's fixed fields with one paged stream per kind of club content; topicId may be
 * null.
 */
data class Club(
    val id: Long,
    val topicId: Long?,
    val name: String,
    val logo: String,
    val description: AnnotatedString,
    val images: Flow<PagingData<ClubImages>>,
    val members: Flow<PagingData<UserBasic>>,
    val animes: Flow<PagingData<Content>>,
    val mangas: Flow<PagingData<Content>>,
    val ranobe: Flow<PagingData<Content>>,
    val characters: Flow<PagingData<Content>>,
    val clubs: Flow<PagingData<Content>>,
    val comments: Flow<PagingData<Comment>>,
    val isCensored: Boolean,
    val joinPolicy: String,
    val commentPolicy: String,
)
