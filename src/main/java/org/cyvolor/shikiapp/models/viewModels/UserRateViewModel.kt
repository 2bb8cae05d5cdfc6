/*
 * Drive a user's anime or manga rate list, chosen by the navigation route, and its rate editor.
 * request runs an optional server action, reloads the whole list into all, and maps failures to
 * RatesResponse states. rates then shows the part of all whose status matches the chosen tab. The
 * editor state newRate is filled by editRate, changed field by field through RateEvent, and saved
 * by update, which closes the editor first. Only the stored user's own list is editable.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import io.ktor.client.plugins.ClientRequestException
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.RateEvent
import org.cyvolor.shikiapp.models.states.NewRateState
import org.cyvolor.shikiapp.models.states.RatesState
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.response.RatesResponse
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.WatchStatus
import org.cyvolor.shikiapp.utils.navigation.Screen

/**
 * A user's anime or manga list by status tab; the own list can be edited.
 */
class UserRateViewModel(handle: SavedStateHandle) : ViewModel() {
    private val route = handle.toRoute<Screen.UserRates>()
    val type = route.type
    /**
     * False when logged out, since userId is then null and never equals a route id.
     */
    val editable = route.id == Preferences.userId
    private val _response = MutableStateFlow<RatesResponse>(RatesResponse.Loading)
    val response = _response.asStateFlow()
    private val _state = MutableStateFlow(RatesState())
    val state = _state.asStateFlow()
    private val all = MutableStateFlow(emptyList<UserRate>())
    /**
     * Recomputed whenever the list or the state changes, so a rate shows only under the tab whose
     * value equals its status string. Eagerly keeps it current even before the screen collects it.
     */
    val rates = combine(all, _state) { rates, state -> rates.filter { it.status == state.tab.value } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val _newRate = MutableStateFlow(NewRateState())
    val newRate = _newRate.asStateFlow()
    /**
     * Has no replay or buffer, so a result emitted while no one collects is dropped.
     */
    private val _increment = MutableSharedFlow<Boolean>()
    val increment: Flow<Boolean> = _increment

    init {
        loadRates()
    }

    /** Runs an action, then reloads the list; 403 means the owner hides it. */
    private fun request(action: suspend () -> Unit = {}) = viewModelScope.launch {
        _response.value = try {
            action()
            // Runs only after the action succeeds; a failing action leaves all as it was.
            all.value = Api.rates(route.id, type)
            RatesResponse.Success
        } catch (e: ClientRequestException) {
            // A 403 means the owner hides the list; other client errors and all other exceptions
            // give Error.
            if (e.response.status == HttpStatusCode.Forbidden) RatesResponse.NoAccess else RatesResponse.Error
        } catch (e: Exception) {
            RatesResponse.Error
        }
    }

    fun loadRates() {
        // After a success, the shown list stays on screen during the reload; otherwise Loading
        // replaces the first or error state.
        if (response.value != RatesResponse.Success) _response.value = RatesResponse.Loading
        request()
    }

    fun setTab(tab: WatchStatus) = _state.update { it.copy(tab = tab) }

    /** Fills the editor from the rate with that id; toggleDialog opens it. */
    fun editRate(id: Long) {
        // Looks the rate up in the loaded list, and an unknown id leaves the editor unchanged.
        // statusName is the name of the WatchStatus entry whose value equals the rate's status, or
        // empty when none does. For manga, episodes stays blank so updateRate omits it, while
        // chapters 12 becomes "12".
        val rate = all.value.find { it.id == id } ?: return
        _newRate.value = NewRateState(
            id = id.toString(),
            status = rate.status,
            statusName = WatchStatus.entries.find { it.value == rate.status }?.name.orEmpty(),
            episodes = if (type == LinkedType.ANIME) rate.episodes.toString() else "",
            chapters = rate.chapters.toString(),
            volumes = rate.volumes.toString(),
            score = rate.score.toString(),
            rewatches = rate.rewatches.toString(),
            text = rate.text.orEmpty(),
        )
    }

    /**
     * Flips the editor's visibility; update and dismissRate only close it.
     */
    fun toggleDialog() = _state.update { it.copy(showEditRate = !it.showEditRate) }

    fun dismissRate() = _state.update { it.copy(showEditRate = false) }

    /**
     * Saves the current editor values to the rate with that id.
     */
    fun addRate(id: String) = update(id)

    /** Saves the editor's values to the rate, closes the editor and reloads. */
    fun update(id: String, rate: NewRateState = newRate.value) {
        // The editor closes before the request, so it is gone even if saving fails. rate defaults
        // to the editor values as they are at call time.
        dismissRate()
        request { Api.updateRate(id, rate) }
    }

    /**
     * Passes the event on to onEvent unchanged.
     */
    fun updateRate(event: RateEvent) = onEvent(event)

    /**
     * StartRateEdit fills the editor through editRate using the rate's id. Each Set event replaces
     * one text field as typed, and SetStatus stores both the API value and the entry's name.
     */
    fun onEvent(event: RateEvent) = when (event) {
        is RateEvent.StartRateEdit -> editRate(event.rate.id!!)
        is RateEvent.SetStatus -> _newRate.update { it.copy(status = event.status.value, statusName = event.status.name) }
        is RateEvent.SetEpisodes -> _newRate.update { it.copy(episodes = event.value) }
        is RateEvent.SetChapters -> _newRate.update { it.copy(chapters = event.value) }
        is RateEvent.SetVolumes -> _newRate.update { it.copy(volumes = event.value) }
        is RateEvent.SetScore -> _newRate.update { it.copy(score = event.value) }
        is RateEvent.SetRewatches -> _newRate.update { it.copy(rewatches = event.value) }
        is RateEvent.SetText -> _newRate.update { it.copy(text = event.value) }
    }

    /** One more episode (or chapter) on the server; the result goes to increment, then the list reloads. */
    fun increment(id: Long) {
        viewModelScope.launch {
            // Any failure of the request counts as false; the reload runs only after a success has
            // been emitted.
            val success = runCatching { Api.increment(id) }.isSuccess
            _increment.emit(success)
            if (success) request()
        }
    }
}
