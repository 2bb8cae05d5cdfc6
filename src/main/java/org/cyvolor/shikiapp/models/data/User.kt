/*
 * Map the site's JSON for users, their stats, favourites, history, comments, messages and the
 * OAuth token. Defaults let absent fields decode. inFriends is null when the API leaves it out,
 * and loadUser turns anything but true into false.
 */
package org.cyvolor.shikiapp.models.data

import kotlinx.serialization.Serializable

@Serializable
data class UserBasic(val id: Long, val nickname: String)

@Serializable
data class UserProfile(
    val id: Long,
    val nickname: String,
    val about: String? = null,
    val inFriends: Boolean? = null,
    val stats: Stats = Stats(),
)

/** Counts of a user's rates by status. */
@Serializable
data class Stats(val statuses: Statuses = Statuses()) {
    /**
     * Per type, each Status pairs one status name with its count of rates; a size of 12 means
     * twelve rates in that status.
     */
    @Serializable
    data class Statuses(val anime: List<Status> = emptyList(), val manga: List<Status> = emptyList())

    @Serializable
    data class Status(val name: String, val size: Int)
}

@Serializable
data class Favourite(val id: Long, val name: String, val russian: String? = null, val url: String)

@Serializable
data class Favourites(
    val animes: List<Favourite> = emptyList(),
    val mangas: List<Favourite> = emptyList(),
    val characters: List<Favourite> = emptyList(),
    val people: List<Favourite> = emptyList(),
)

/**
 * target may be absent, and then it stays null.
 */
@Serializable
data class History(val description: String, val target: Favourite? = null)

@Serializable
data class Comment(val body: String, val user: UserBasic)

@Serializable
data class Message(val body: String, val from: UserBasic)

/** A conversation: its partner and latest message. */
@Serializable
data class Conversation(val targetUser: UserBasic, val message: Message)

/**
 * accessToken is read from access_token under the snake_case naming.
 */
@Serializable
data class Token(val accessToken: String)
