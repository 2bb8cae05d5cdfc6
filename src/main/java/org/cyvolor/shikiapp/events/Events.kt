/*
 * Events that the profile and rate screens send to their view models. ContentDetailEvent switches
 * the profile's panels and dialogs and asks for a friend toggle. RateEvent drives the rate editor
 * held by UserRateViewModel.
 */
package org.cyvolor.shikiapp.events

import org.cyvolor.shikiapp.models.states.UserMenu
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.WatchStatus

sealed interface ContentDetailEvent {
    data object ShowComments : ContentDetailEvent

    sealed interface User : ContentDetailEvent {
        /** Opens a menu panel; without a menu, closes it. */
        data class PickMenu(val menu: UserMenu? = null) : User
        /**
         * Toggles the conversation panel each time it is sent.
         */
        data object ShowDialogs : User
        data object ShowDialogToggleFriend : User
        /**
         * Closes the friend confirmation; UserViewModel also sends the add or remove to the
         * server.
         */
        data object ToggleFriend : User
        /**
         * tab is an index into the favourites tabs, stored as is.
         */
        data class PickFavouriteTab(val tab: Int) : User
    }
}

/**
 * Starting an edit fills the editor from a rate; the others set one editor field each.
 */
sealed interface RateEvent {
    data class StartRateEdit(val rate: UserRate, val type: LinkedType) : RateEvent
    data class SetStatus(val status: WatchStatus) : RateEvent
    data class SetEpisodes(val value: String) : RateEvent
    data class SetChapters(val value: String) : RateEvent
    data class SetVolumes(val value: String) : RateEvent
    data class SetScore(val value: String) : RateEvent
    data class SetRewatches(val value: String) : RateEvent
    data class SetText(val value: String) : RateEvent
}
