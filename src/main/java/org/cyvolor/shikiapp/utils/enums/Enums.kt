/*
 * Enums shared by screens and navigation: which list a rate belongs to, the rate statuses with
 * their anime and manga labels, and title kinds with their labels.
 */
package org.cyvolor.shikiapp.utils.enums

import org.cyvolor.shikiapp.R

/**
 * Its entries order sets the order of the anime and manga rows in UserStats. It is also a field of
 * Screen.UserRates.
 */
enum class LinkedType { ANIME, MANGA }

/**
 * Rate statuses in tab order; value is what the API's rates carry.
 */
enum class WatchStatus(val value: String, val titleAnime: Int, val titleManga: Int) {
    PLANNED("planned", R.string.planned, R.string.planned),
    WATCHING("watching", R.string.watching, R.string.reading),
    REWATCHING("rewatching", R.string.rewatching, R.string.rereading),
    COMPLETED("completed", R.string.viewed, R.string.read),
    ON_HOLD("on_hold", R.string.holded, R.string.holded),
    DROPPED("dropped", R.string.dropped, R.string.dropped),
}

/**
 * Title kinds by their API names, matched case-insensitively; unknown kinds take the first entry.
 */
enum class Kind(val title: Int) {
    TV(R.string.kind_tv),
    MOVIE(R.string.kind_movie),
    OVA(R.string.kind_ova),
    ONA(R.string.kind_ona),
    SPECIAL(R.string.kind_special),
    MUSIC(R.string.kind_music),
    MANGA(R.string.text_manga),
    MANHWA(R.string.kind_manhwa),
    MANHUA(R.string.kind_manhua),
    LIGHT_NOVEL(R.string.kind_light_novel),
    NOVEL(R.string.kind_novel),
    ONE_SHOT(R.string.kind_one_shot),
    DOUJIN(R.string.kind_doujin),
}
