/*
 * Map the site's JSON for titles, characters and clubs into data classes for
 * kotlinx.serialization. The Api client reads them with snake_case names and ignores unknown keys.
 * Through coerceInputValues it also turns a null in a non-null field with a default into that
 * default, so a missing or null image yields Image() with an empty original URL.
 */
package org.cyvolor.shikiapp.models.data

import kotlinx.serialization.Serializable

/**
 * The API's JSON, read with snake_case names; fields are those the app reads.
 */
@Serializable
data class Image(val original: String = "", val main: String? = null)

/** A title, character or person in a list; kind and releasedOn are set for titles. */
@Serializable
data class BasicInfo(
    val id: Long,
    val name: String,
    val russian: String? = null,
    val image: Image = Image(),
    val kind: String? = null,
    val releasedOn: String? = null,
)

/**
 * The three lists default to empty, so a character without linked titles or voice actors decodes
 * with empty lists instead of failing.
 */
@Serializable
data class Character(
    val id: Long,
    val name: String,
    val russian: String? = null,
    val japanese: String? = null,
    val altName: String? = null,
    val descriptionHTML: String = "",
    val favoured: Boolean = false,
    val animes: List<BasicInfo> = emptyList(),
    val mangas: List<BasicInfo> = emptyList(),
    val seyu: List<BasicInfo> = emptyList(),
)

@Serializable
data class ClubBasic(val id: Long, val name: String, val logo: Image = Image())

/**
 * topicId stays null when the JSON has none; the policy strings and description default to empty.
 */
@Serializable
data class Club(
    val id: Long,
    val name: String,
    val logo: Image = Image(),
    val topicId: Long? = null,
    val descriptionHtml: String = "",
    val isCensored: Boolean = false,
    val joinPolicy: String = "",
    val commentPolicy: String = "",
)

@Serializable
data class ClubImages(val originalUrl: String)
