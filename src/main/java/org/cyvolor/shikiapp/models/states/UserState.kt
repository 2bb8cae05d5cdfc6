/*
 * Hold the profile screens' UI state. This covers which menu panel is open, which dialogs and
 * panels are shown, the favourites tab, the messages screen's open conversation and draft, and the
 * rate editor's text fields. All are immutable data classes that view models replace through
 * copy().
 */
package org.cyvolor.shikiapp.models.states

enum class UserMenu { FRIENDS, CLUBS, FAVOURITE, HISTORY }

/**
 * The open menu panel (none when null) and the flags of a profile's other panels and dialogs.
 */
data class UserState(
    val menu: UserMenu? = null,
    val showDialogs: Boolean = false,
    val showComments: Boolean = false,
    val favouriteTab: Int = 0,
    val showDialogToggleFriend: Boolean = false,
)

/**
 * Because menu is a single field, at most one of these four panels is open at a time, and picking
 * one closes the previous.
 */
val UserState.showFriends get() = menu == UserMenu.FRIENDS
val UserState.showClubs get() = menu == UserMenu.CLUBS
val UserState.showFavourite get() = menu == UserMenu.FAVOURITE
val UserState.showHistory get() = menu == UserMenu.HISTORY

/**
 * dialogName is the open conversation's partner name (the list when null); toDeleteName names the
 * conversation waiting for the delete confirmation.
 */
data class UserMessagesState(
    val dialogName: String? = null,
    val text: String = "",
    val toDeleteName: String? = null,
)

/**
 * The delete dialog shows exactly while a name waits for confirmation; clearing toDeleteName
 * closes it.
 */
val UserMessagesState.showDialogDelete get() = toDeleteName != null

/**
 * The rate editor's values; statusName is the WatchStatus entry's name, status its API value.
 */
data class NewRateState(
    val id: String = "",
    val status: String? = null,
    val statusName: String = "",
    val episodes: String = "",
    val chapters: String = "",
    val volumes: String = "",
    val score: String = "",
    val rewatches: String = "",
    val text: String = "",
)
